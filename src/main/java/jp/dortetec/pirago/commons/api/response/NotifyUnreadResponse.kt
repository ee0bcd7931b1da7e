/*
 * Carries an unread count as an Int beside BaseResponse fields, defaulting zero.
 */
package jp.dortetec.pirago.commons.api.response

data class NotifyUnreadResponse(
    var data: Int = 0
) : BaseResponse()
