/*
 * Declares the ranking detail screen's MVP contract: the presenter side takes an entry id to load,
 * comment on or like, or a comment id to delete or edit, and the view side gets one success
 * callback per request, with failures going through MVPView.
 */
package jp.dortetec.pirago.view.rankingdetail

import jp.dortetec.pirago.commons.api.model.CommentDataModel
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.api.model.LikeDataModel
import jp.dortetec.pirago.commons.api.model.RankingDetailDataModel
import jp.dortetec.pirago.commons.base.mvp.MVPView

/**
 * RankingDetail Contract
 */
interface RankingDetailContract {
    interface Presenter {
        fun getRankingDetail(id: Int)
        fun postComment(id: Int, comment: String)
        fun postLike(id: Int)
        fun deleteComment(commentId: Int)
        fun editComment(commentId: Int, comment: String)
    }

    interface View : MVPView {
        fun getDetailSuccess(data: RankingDetailDataModel)
        fun postCommentSuccess()
        fun postLikeSuccess(data: LikeDataModel)
        fun deleteCommentSuccess(data: CommentDataModel)
        fun editCommentSuccess(data: CommentModel)
    }
}
