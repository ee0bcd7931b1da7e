/*
 * An event payload holding one count, numberFriends, for subscribers.
 */
package jp.dortetec.pirago.commons.bus

class CountFriendsBus(val numberFriends: Int)
