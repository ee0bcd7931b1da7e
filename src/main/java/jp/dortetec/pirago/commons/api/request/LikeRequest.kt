/*
 * Carries only an id, which Gson serializes under the key gallery_id.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class LikeRequest (
  @SerializedName("gallery_id")
  var id: Int = 0
)
