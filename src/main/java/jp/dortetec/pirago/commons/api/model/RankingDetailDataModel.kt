/*
 * Adds the comments array to a ranking entry; generated equality covers only commentData.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class RankingDetailDataModel(
    @SerializedName("comments") var commentData: MutableList<CommentModel> = mutableListOf()
) : RankingModel()
