/*
 * An event payload naming one thread by its id, idThread.
 */
package jp.dortetec.pirago.commons.bus

class DeleteThreadBus(val idThread: Int)
