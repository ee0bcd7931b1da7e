/*
 * Holds one PricesModel under each of the keys VN, JP and US.
 */
package jp.dortetec.pirago.commons.api.model

data class PricesAllModel(
    var VN: PricesModel= PricesModel(),
    var JP: PricesModel= PricesModel(),
    var US:PricesModel= PricesModel()
)
