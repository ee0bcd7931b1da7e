/*
 * An event payload carrying a single flag, isPost, for subscribers.
 */
package jp.dortetec.pirago.commons.bus

class PostThreadBus(val isPost: Boolean)
