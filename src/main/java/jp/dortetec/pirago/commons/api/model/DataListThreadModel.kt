/*
 * One Gson-parsed page of thread results plus its paging counters, where the unannotated total
 * maps from the JSON key named total.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class DataListThreadModel(
    @SerializedName("current_page")
    var currentPage: Int = 1,
    @SerializedName("last_page")
    var lastPage: Int = 1,
    @SerializedName("count")
    var count: Int = 0,
    var total: Int = 0,
    @SerializedName("results")
    var data: MutableList<ThreadModel> = mutableListOf(),
)
