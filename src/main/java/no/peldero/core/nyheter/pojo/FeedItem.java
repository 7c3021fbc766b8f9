/*
 * Holds the fields every feed item shares, with a getter and setter for each. Equality and hashing
 * rest on these four fields and the exact runtime class.
 */
package no.peldero.core.nyheter.pojo;

import java.util.Objects;

import no.peldero.core.nyheter.core.FeedItemType;
import no.peldero.core.nyheter.core.FeedItemView;

/**
 * Base of everything a feed shows. Gson fills type and view from the item's "type" and "view"
 * members; the parser sets the group flags.
 */
public class FeedItem implements Cloneable {
  private FeedItemType type;
  private FeedItemView view;
  private boolean isInGroup;
  private boolean isLastInGroup;

  public FeedItemType getType() {
    return type;
  }

  public void setType(FeedItemType type) {
    this.type = type;
  }

  public FeedItemView getView() {
    return view;
  }

  public void setView(FeedItemView view) {
    this.view = view;
  }

  public boolean isInGroup() {
    return isInGroup;
  }

  public void setInGroup(boolean inGroup) {
    isInGroup = inGroup;
  }

  public boolean isLastInGroup() {
    return isLastInGroup;
  }

  public void setLastInGroup(boolean lastInGroup) {
    isLastInGroup = lastInGroup;
  }

  /**
   * Shared by the Parcelable subclasses (QuickLinkItem, CalendarItem).
   */
  public int describeContents() {
    // 0 means the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // A shallow copy: subclass fields are copied too, but any objects they refer to are shared.
    return super.clone();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so a FeedItem never equals a subclass instance and
    // equality stays symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    FeedItem feedItem = (FeedItem) o;
    return isInGroup == feedItem.isInGroup
        && isLastInGroup == feedItem.isLastInGroup
        && getType() == feedItem.getType()
        && view == feedItem.view;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal items get equal hashes.
    return Objects.hash(getType(), view, isInGroup, isLastInGroup);
  }
}
