/*
 * Two access levels that Gson reads from, and writes as, the JSON strings "free" and "subscriber".
 */
package no.peldero.core.nyheter.core;

import com.google.gson.annotations.SerializedName;

public enum AccessType {
  @SerializedName("free") FREE,
  @SerializedName("subscriber") SUBSCRIBER
}
