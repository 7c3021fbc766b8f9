/*
 * Feed item display styles; only REGULAR, CARD and FEATURED have JSON names.
 */
package no.peldero.core.nyheter.core;

import com.google.gson.annotations.SerializedName;

public enum FeedItemView {
  @SerializedName("regular") REGULAR,
  @SerializedName("card") CARD,
  @SerializedName("featured") FEATURED,
  ONBOARDING_QUESTION, READ_MORE
}
