/*
 * Gson sends content and type under their own names; both start empty.
 */
package jp.dortetec.pirago.commons.api.request

class SetPremiumRequest {
    var content: String = ""
    var type: String = ""
}
