/*
 * Holds app-wide constants: string keys whose values mostly equal their own names, two
 * header-style names beginning with "X-", one timeout in milliseconds and two limits for status
 * text.
 */
package no.peldero.core.nyheter.core;

public interface CoreConstants {
  /**
   * Twenty minutes in milliseconds: 20 * 60 * 1000 = 1,200,000, which fits in int before it is
   * widened to long.
   */
  long HOT_APP_TIMEOUT = 20 * 60 * 1000;

  String LAST_UPDATE = "LAST_UPDATE";
  String NEWSPAPER_TOKEN = "X-Newspaper-Token";
  String DEVICE_IDENTIFIER = "X-Device-Identifier";
  String NEWS_ITEM_ID = "news_item_id";
  String NEWS_OBJECT = "NEWS_OBJECT";
  String PUSH_NOTIFICATION_ID = "push_notification_id";
  String CITY_PULSE_WIDGET_TYPE = "CITY_PULSE_WIDGET_TYPE";
  String CITY_PULSE_PUSH = "CITY_PULSE_PUSH";
  String TRACKABLE = "TRACKABLE";

  String TITLE = "TITLE";
  String URL = "URL";
  String INFO = "INFO";
  String BACKSTACK = "BACKSTACK";
  String IO_THREAD = "IO_THREAD";
  String UI_THREAD = "UI_THREAD";
  String MARKERS = "MARKERS";
  /**
   * The value is "MARKER", not the constant's own name, so a search by value finds it under
   * MARKER.
   */
  String SELECTED_MARKER = "MARKER";
  String IN_PAGER = "IN_PAGER";
  String CALENDAR_ITEM = "CALENDAR_ITEM";
  String BOUNDS = "BOUNDS";
  String CP_ITEM = "CP_ITEM";
  String CP_SUBITEM = "CP_SUBITEM";
  String INITIATOR = "INITIATOR";
  String FEED_OBJ = "FEED_OBJ";
  String FEED_NAME = "FEED_NAME";
  String SEARCH_QUERY = "SEARCH_QUERY";
  String ASSOCIATION_ITEM_ID = "ASSOCIATION_ITEM_ID";
  String ASSOCIATION_ITEM_NAME = "ASSOCIATION_ITEM_NAME";

  // My status stuff
  int MAX_STATUS_CHARS = 200;
  int STATUS_MIN_LINES = 4;

  String SPID_STATE = "SPID_STATE";
  String APP_SETTINGS = "APP_SETTINGS";

  String MENU_ITEM_EXTRA = "menu_item";
}
