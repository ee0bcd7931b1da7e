/*
 * Declares both sides of the thread detail screen: the requests the presenter accepts and the view
 * callbacks it answers with.
 */
package jp.dortetec.pirago.view.threaddetail

import jp.dortetec.pirago.commons.api.model.CommentDataModel
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.api.model.LikeDataModel
import jp.dortetec.pirago.commons.api.model.ThreadModel
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface ThreadDetailContract {
    interface Presenter {
        fun getThreadDetail(id: Int)
        fun postComment(id: Int, comment: String)
        fun postLike(id: Int)
        fun deleteComment(commentId: Int)
        fun editComment(commentId: Int, comment: String)
        fun deleteThread(id: Int)
    }

    /**
     * Each success callback matches one Presenter request, such as postLike with postLikeSuccess;
     * non-200 replies go to onError, which comes from MVPView along with showProgress and
     * hideProgress.
     */
    interface View: MVPView {
        fun getDetailSuccess(data: ThreadModel)
        fun deleteCommentSuccess(data: CommentDataModel)
        fun editCommentSuccess(data: CommentModel)
        fun postLikeSuccess(data: LikeDataModel)
        fun postCommentSuccess()
        fun deleteThreadSuccess()
    }
}
