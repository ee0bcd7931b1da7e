/*
 * Callback that passes a clicked VideoModel and whether it is locked.
 */
package jp.dortetec.pirago.commons.listener

import jp.dortetec.pirago.commons.api.model.VideoModel

interface ItemVideoClickListener {
    fun onClickVideoListener(video: VideoModel, isLock:Boolean)
}
