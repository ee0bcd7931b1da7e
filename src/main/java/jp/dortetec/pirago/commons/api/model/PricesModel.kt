/*
 * Pairs a currency with its priceMicros value, both kept as strings.
 */
package jp.dortetec.pirago.commons.api.model

data class PricesModel(
    var currency:String="",
    var priceMicros: String=""
)
