/*
 * Holds ranking detail data beside BaseResponse fields, defaulting to a new model.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.RankingDetailDataModel

data class RankingDetailResponse (
    var data: RankingDetailDataModel = RankingDetailDataModel()
) : BaseResponse()
