/*
 * An event payload carrying one PairingModel to its subscribers.
 */
package jp.dortetec.pirago.commons.bus

import jp.dortetec.pirago.commons.api.model.PairingModel

class SelectFriendBus(val pairingModel: PairingModel)
