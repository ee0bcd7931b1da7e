/*
 * Pairs a comment string with an id that Gson serializes under the key gallery_id.
 */
package jp.dortetec.pirago.commons.api.request

import com.google.gson.annotations.SerializedName

data class AddCommentRequest (
  @SerializedName("gallery_id")
  var id: Int = 0,
  @SerializedName("comment")
  var comment: String = ""
)
