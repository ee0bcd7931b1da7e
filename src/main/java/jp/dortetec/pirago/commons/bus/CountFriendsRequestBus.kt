/*
 * Carries a count too, but subscribers tell it from CountFriendsBus by class.
 */
package jp.dortetec.pirago.commons.bus

class CountFriendsRequestBus(val numberFriends: Int)
