/*
 * Kinds of feed entries. Constants that carry @SerializedName are read by Gson from the given JSON
 * string, such as "city_pulse_extended" for CITY_PULSE_WIDGET. The rest, for example
 * SOCIAL_SEPARATOR or LOADING, match only their own constant names.
 */
package no.peldero.core.nyheter.core;

import com.google.gson.annotations.SerializedName;

public enum FeedItemType {
  @SerializedName("external") EXTERNAL,
  @SerializedName("group") GROUP,
  @SerializedName("calendar") CALENDAR,
  @SerializedName("community") COMMUNITY,
  SOCIAL_SEPARATOR,
  INTERESTS,
  DISTRICTS,
  ORGANISERS,
  ASSOCIATIONS,
  REFERRAL,
  @SerializedName("ads") ADS,
  @SerializedName("city_pulse") CITY_PULSE,
  @SerializedName("city_pulse_extended") CITY_PULSE_WIDGET,
  @SerializedName("alerts") ALERTS,
  @SerializedName("traffic_alert") TRAFFIC_ALERT,
  CITY_PULSE_WIDGET_ROW,
  @SerializedName("water_temperature") WATER_TEMPERATURE,
  @SerializedName("snowplow") SNOWPLOW,
  @SerializedName("sea_level") SEA_LEVEL,
  @SerializedName("footer") FOOTER,
  @SerializedName("quick_links") QUICK_LINKS,
  @SerializedName("quick_link") QUICK_LINK,
  QUICK_LINK_GRID_ROW,
  @SerializedName("deals_widget") LOCAL_OFFERS_GROUP,
  LOCAL_OFFER, LOADING, TRY_AGAIN;

  /**
   * Lowercases the constant name and uppercases only its first letter, so CITY_PULSE gives
   * "City_pulse"; underscores stay, and later words stay lowercase.
   */
  public String getCapitalizedName() {
    String lower = this.toString().toLowerCase();
    return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
  }


}
