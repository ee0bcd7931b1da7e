/*
 * Runs the thread detail screen's network requests: loading a thread, posting, editing or deleting
 * a comment, liking, and deleting the thread. Each request method starts a call on
 * userRestService, subscribes, and stores the disposable. A private handler for each response type
 * then checks the code and passes either the payload to the matching view callback or the message
 * to onError. Only loading and posting a comment show progress, and their handlerResponse
 * overloads hide it again. When view is null, the safe calls skip the update.
 */
package jp.dortetec.pirago.view.threaddetail

import jp.dortetec.pirago.commons.api.request.AddCommentRequest
import jp.dortetec.pirago.commons.api.request.LikeRequest
import jp.dortetec.pirago.commons.api.response.BaseResponse
import jp.dortetec.pirago.commons.api.response.CommentResponse
import jp.dortetec.pirago.commons.api.response.LikeResponse
import jp.dortetec.pirago.commons.api.response.ThreadDetailResponse
import jp.dortetec.pirago.commons.api.response.UpdateCommentResponse
import jp.dortetec.pirago.commons.base.mvp.BasePresenter

class ThreadDetailPresenter: BasePresenter<ThreadDetailContract.View>() , ThreadDetailContract.Presenter {

    /**
     * Every call here subscribes on ioThread, delivers on mainThread and adds its disposable to
     * compositeDisposable. requestDisposable keeps only the latest one.
     */
    override fun getThreadDetail(id: Int) {
        // On a reply, handlerResponse hides this progress; errors go to handleResponseError
        // instead.
        view?.showProgress(0)
        // The stream's ThreadDetailResponse item type selects the first handlerResponse overload
        // at compile time.
        requestDisposable = userRestService.getThreadDetail(id)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                {
                    handlerResponse(it)
                },
                {
                    handleResponseError(it)
                }
            )

        // The !! cannot fail, since requestDisposable was assigned just above. Adding it to
        // compositeDisposable keeps the call disposable after a later request overwrites the
        // field.
        compositeDisposable.add(requestDisposable!!)
    }

    override fun postComment(id: Int, comment: String) {
        view?.showProgress(0)
        val request = AddCommentRequest()
        request.id = id
        request.comment = comment
        requestDisposable = userRestService.postComment(request)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                {
                    // postComment's stream yields a BaseResponse, so this resolves to the second
                    // overload, which reports postCommentSuccess without a payload.
                    handlerResponse(it)
                },
                {
                    handleResponseError(it)
                }
            )

        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * A like shows no progress, so handlerLikeResponse has nothing to hide.
     */
    override fun postLike(id: Int) {
        val request = LikeRequest()
        request.id = id
        requestDisposable = userRestService.postLike(request)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                {
                    handlerLikeResponse(it)
                },
                {
                    handleResponseError(it)
                }
            )

        compositeDisposable.add(requestDisposable!!)
    }

    override fun deleteComment(commentId: Int) {
        requestDisposable = userRestService.deleteComment(commentId)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                {
                    handlerDeleteResponse(it)
                },
                {
                    handleResponseError(it)
                }
            )

        compositeDisposable.add(requestDisposable!!)
    }

    override fun editComment(commentId: Int, comment: String) {
        requestDisposable = userRestService.editComment(commentId, comment)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                {
                    handlerEditResponse(it)
                },
                {
                    handleResponseError(it)
                }
            )

        compositeDisposable.add(requestDisposable!!)
    }

    override fun deleteThread(id: Int) {
        requestDisposable = userRestService.deleteThread(id)
            .subscribeOn(ioThread)
            .observeOn(mainThread)
            .subscribe(
                {
                    handlerDeleteThreadResponse(it)
                },
                {
                    handleResponseError(it)
                }
            )

        compositeDisposable.add(requestDisposable!!)
    }

    /**
     * Only code 200 counts as success; any other code, e.g. 404, sends response.msg to onError and
     * skips getDetailSuccess.
     */
    private fun handlerResponse(response: ThreadDetailResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.getDetailSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerResponse(response: BaseResponse) {
        view?.hideProgress()
        if (response.code == 200) {
            view?.postCommentSuccess()
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerLikeResponse(response: LikeResponse) {
        if (response.code == 200) {
            view?.postLikeSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerEditResponse(response: UpdateCommentResponse) {
        if (response.code == 200) {
            view?.editCommentSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    private fun handlerDeleteResponse(response: CommentResponse) {
        if (response.code == 200) {
            view?.deleteCommentSuccess(response.data)
        } else {
            view?.onError(response.msg)
        }
    }

    /**
     * Takes BaseResponse like postComment's handler but does not call hideProgress, because
     * deleteThread never shows progress.
     */
    private fun handlerDeleteThreadResponse(response: BaseResponse) {
        if (response.code == 200) {
            view?.deleteThreadSuccess()
        } else {
            view?.onError(response.msg)
        }
    }
}
