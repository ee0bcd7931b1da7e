/*
 * An event payload pairing a thread id with its like data.
 */
package jp.dortetec.pirago.commons.bus

import jp.dortetec.pirago.commons.api.model.LikeDataModel

class LikeThreadBus(val id: Int, val data: LikeDataModel)
