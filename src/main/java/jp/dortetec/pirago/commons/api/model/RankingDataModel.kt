/*
 * One page of RankingModel results with its paging data: current_page and last_page start at 1,
 * total at 0, and the results array fills data.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class RankingDataModel(
    @SerializedName("current_page") var currentPage: Int = 1,
    @SerializedName("last_page") var lastPage: Int = 1,
    var total: Int = 0,
    @SerializedName("results") var data: MutableList<RankingModel> = mutableListOf()
)
