package no.peldero.core.nyheter.pojo;

import java.util.List;

/**
 * Header of a group ("group", "quick_links", "city_pulse_extended"). arrangement is "vertical" or
 * "horizontal". items is not read from JSON: FeedParser parses the children and sets them.
 */
public class GroupNewsItem extends FeedItem {
  private String title;
  private String link;
  private String arrangement;
  private boolean showHeader;
  private transient List<FeedItem> items;

  public String getTitle() {
    return title;
  }

  public String getLink() {
    return link;
  }

  public String getArrangement() {
    return arrangement;
  }

  public boolean isShowHeader() {
    return showHeader;
  }

  public List<FeedItem> getItems() {
    return items;
  }

  public void setItems(List<FeedItem> items) {
    this.items = items;
  }
}
