/*
 * An event payload with a single flag, isDelete, for subscribers.
 */
package jp.dortetec.pirago.commons.bus

class DeleteAllActionBus(val isDelete: Boolean)
