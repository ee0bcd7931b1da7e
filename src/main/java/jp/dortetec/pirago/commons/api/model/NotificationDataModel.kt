/*
 * One page of notifications: the paging counters and the page's items under results. total has no
 * annotation, so its JSON key is simply total.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class NotificationDataModel(
    @SerializedName("current_page")
    var currentPage: Int = 1,
    @SerializedName("last_page")
    var lastPage: Int = 1,
    @SerializedName("count")
    var count: Int = 0,
    var total: Int = 0,
    @SerializedName("results")
    var data: MutableList<NotificationModel> = mutableListOf(),
)
