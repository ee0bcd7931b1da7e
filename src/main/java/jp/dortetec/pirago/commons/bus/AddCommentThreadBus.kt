package jp.dortetec.pirago.commons.bus

/**
 * Posted when a comment is added to the thread with this id.
 */
class AddCommentThreadBus(val id: Int)
