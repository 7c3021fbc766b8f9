package no.peldero.core.nyheter.core;

import com.google.gson.annotations.SerializedName;

/**
 * What a side menu entry or deep link opens: a feed, a pager of feeds, a web page or the city pulse
 * dashboard.
 */
public enum MenuItemType {
  @SerializedName("feed") FEED,
  @SerializedName("pager") PAGER,
  @SerializedName("url") URL,
  @SerializedName("city_pulse") CITY_PULSE
}
