/*
 * Binds "data" by property name into a list of SkuModel, empty by default.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.SkuModel

data class ListBillingResponse(
    var data: List<SkuModel> = arrayListOf()
) : BaseResponse()
