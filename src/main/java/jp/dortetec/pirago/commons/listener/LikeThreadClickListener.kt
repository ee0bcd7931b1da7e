/*
 * Callbacks for liking a thread by its id or for opening a ThreadModel item.
 */
package jp.dortetec.pirago.commons.listener

import jp.dortetec.pirago.commons.api.model.ThreadModel

interface LikeThreadClickListener {
    fun likeThreadOnClickListener(id: Int)
    fun itemOnClickListener(item: ThreadModel)

}
