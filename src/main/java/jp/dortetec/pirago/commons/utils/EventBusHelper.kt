package jp.dortetec.pirago.commons.utils

import org.greenrobot.eventbus.EventBus

/**
 * The app's one event bus; a subscriber registered twice is kept once.
 */
object EventBusHelper {
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
