/*
 * Holds a list of notification models beside BaseResponse fields, defaulting empty.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.NotificationModel

data class NotificationDetailResponse(
    var data: List<NotificationModel> = arrayListOf()
): BaseResponse()
