/*
 * Without @SerializedName, Gson binds the "data" key through the property name itself.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.FAQsModel

data class FAQResponse(
    var data: FAQsModel = FAQsModel()
) : BaseResponse()
