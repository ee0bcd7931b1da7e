/*
 * Callback that passes the CommentModel chosen for editing.
 */
package jp.dortetec.pirago.commons.listener

import jp.dortetec.pirago.commons.api.model.CommentModel

interface EditCommentListener {
    fun onClickEditListener(item: CommentModel)
}
