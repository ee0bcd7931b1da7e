/*
 * An event payload naming one friend by its uid string.
 */
package jp.dortetec.pirago.commons.bus

class RemoveFriendBus(val uid: String)
