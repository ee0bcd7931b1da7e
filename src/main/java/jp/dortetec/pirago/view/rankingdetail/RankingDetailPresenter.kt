/*
 * Presenter for the ranking detail screen that turns each contract call into a userRestService
 * request, runs it on ioThread and delivers results on mainThread. Each reply goes to a handler
 * that treats code 200 as success and passes the data to the matching view callback, and sends any
 * other code's msg to onError; stream errors go to handleResponseError. Only loading the detail
 * and posting a comment show and hide progress. Every subscription is also added to the shared
 * compositeDisposable.
 */
package jp.dortetec.pirago.view.rankingdetail

import io.reactivex.functions.Consumer

import jp.dortetec.pirago.commons.api.request.AddCommentRequest
import jp.dortetec.pirago.commons.api.request.LikeRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.CommentResponse
import jp.dortetec.pirago.commons.api.response.LikeResponse
import jp.dortetec.pirago.commons.api.response.RankingDetailResponse
import jp.dortetec.pirago.commons.api.response.UpdateCommentResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

/**
 * RankingDetail Presenter
 */
class RankingDetailPresenter : BasePresenter<RankingDetailContract.View>(), RankingDetailContract.Presenter {

    override fun getRankingDetail(id: Int) {
        // Progress shown here is hidden by handlerResponse once a reply arrives.
        getView()?.showProgress(0)
        // The network call runs on ioThread and both consumers run on mainThread, so the handlers
        // can touch the view directly.
        requestDisposable = userRestService
                .getRankingDetail(id)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                        Consumer { response -> handlerResponse(response) },
                        Consumer { e -> handleResponseError(e) })
        // requestDisposable is overwritten by every request, so compositeDisposable is what keeps
        // track of each earlier subscription.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun postComment(id: Int, comment: String) {
        getView()?.showProgress(0)
        val request = AddCommentRequest().apply {
            this.id = id
            this.comment = comment
        }
        requestDisposable = userRestService
                .postComment(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                        Consumer { response -> handlerResponse(response)},
                        Consumer { e -> handleResponseError(e)}
                )
        // The !! cannot fail here because requestDisposable was assigned on the line above.
        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * Unlike posting a comment, liking shows no progress, and its handler hides none.
     */
    override fun postLike(id: Int) {
        val request = LikeRequest().apply {
            this.id = id
        }
        requestDisposable = userRestService
                .postLike(request)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                        Consumer { response -> handlerLikeResponse(response)},
                        Consumer { e -> handleResponseError(e)}
                )
        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * Deletion and editing go by comment id, not ranking entry id, and show no progress either.
     */
    override fun deleteComment(commentId: Int) {
        requestDisposable = userRestService
                .deleteComment(commentId)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                        Consumer { response -> handlerDeleteResponse(response)},
                        Consumer{ e -> handleResponseError(e)}
                )
        compositeDisposable.add(requestDisposable!!)
    }

    override fun editComment(commentId: Int, comment: String) {
        requestDisposable = userRestService
                .editComment(commentId, comment)
                .subscribeOn(ioThread)
                .observeOn(mainThread)
                .subscribe(
                        Consumer { response -> handlerEditResponse(response)},
                        Consumer { e -> handleResponseError(e)}
                )
        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * On success the loaded detail goes to getDetailSuccess; e.g. code 200 passes response.data
     * on, while code 500 only sends response.msg to onError. getView()?. skips the update if no
     * view is attached when the reply comes back.
     */
    private fun handlerResponse(response: RankingDetailResponse) {
        getView()?.hideProgress()
        if (response.code == 200) {
            // Success
            getView()?.getDetailSuccess(response.data)
        } else {
            // Failed
            getView()?.onError(response.msg)
        }
    }

    /**
     * Overload picked at compile time by the response's static type: a RankingDetailResponse goes
     * to the version above, any other BaseResponse comes here and reports success with no data.
     */
    private fun handlerResponse(response: BaseResponse) {
        getView()?.hideProgress()
        if (response.code == 200) {
            // Success
            getView()?.postCommentSuccess()
        } else {
            // Failed
            getView()?.onError(response.msg)
        }
    }

    /**
     * Unlike the handlerResponse overloads, this and the two handlers below do not hide progress,
     * matching their callers, which never show it.
     */
    private fun handlerLikeResponse(response: LikeResponse) {
        if (response.code == 200) {
            // Success
            getView()?.postLikeSuccess(response.data)
        } else {
            // Failed
            getView()?.onError(response.msg)
        }
    }

    private fun handlerEditResponse(response: UpdateCommentResponse) {
        if (response.code == 200) {
            getView()?.editCommentSuccess(response.data)
        } else {
            getView()?.onError(response.msg)
        }
    }

    private fun handlerDeleteResponse(response: CommentResponse) {
        if (response.code == 200) {
            getView()?.deleteCommentSuccess(response.data)
        } else {
            getView()?.onError(response.msg)
        }
    }

}
