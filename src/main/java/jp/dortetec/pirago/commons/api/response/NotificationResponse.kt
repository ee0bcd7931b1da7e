/*
 * Holds notification data beside BaseResponse fields, defaulting to a new model.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.NotificationDataModel

data class NotificationResponse(
    var data: NotificationDataModel = NotificationDataModel()
) : BaseResponse()
