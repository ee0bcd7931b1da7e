/*
 * Holds ranking data beside BaseResponse fields, defaulting to a new model.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.RankingDataModel

data class RankingResponse (
    var data: RankingDataModel = RankingDataModel()
) : BaseResponse()
