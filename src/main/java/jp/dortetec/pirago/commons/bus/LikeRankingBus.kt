/*
 * An event payload: an id, its like data and a type string.
 */
package jp.dortetec.pirago.commons.bus

import jp.dortetec.pirago.commons.api.model.LikeDataModel

class LikeRankingBus(val id: Int, val data: LikeDataModel, val type: String)
