/*
 * Status fields that most responses here inherit; Gson matches each by its exact property name.
 */
package jp.dortetec.pirago.commons.api.response

open class BaseResponse(
    var code: Int = 0,
    var msg: String = "",
    var error_messages: String = ""
)
