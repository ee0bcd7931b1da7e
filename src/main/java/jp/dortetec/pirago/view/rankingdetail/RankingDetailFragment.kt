/*
 * Shows one ranking post, picked by id, with its photo, author, like count and comment list, and
 * lets the user like it and post, copy, edit or delete comments. newInstance puts the id into the
 * arguments, and handleArguments copies it into idPhoto. setUpView binds the views, and initView
 * and initData wire listeners onto them, so those two must run after it. Each user action goes to
 * the presenter, which answers through the contract callbacks such as getDetailSuccess,
 * postLikeSuccess and deleteCommentSuccess. rankingModel holds the last loaded detail, which the
 * like event and the long-press menu read later.
 */
package jp.dortetec.pirago.view.rankingdetail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CommentDataModel
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.api.model.LikeDataModel
import jp.dortetec.pirago.commons.api.model.RankingDetailDataModel
import jp.dortetec.pirago.commons.api.model.RankingModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.LikeRankingBus
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.secondsToDate
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.extensions.setUpTouchOutSideToHideKeyboard
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.listener.ActionCommentListener
import jp.dortetec.pirago.commons.listener.EditCommentListener
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemLongClick
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.view.dialog.ActionCommentDialog
import jp.dortetec.pirago.view.dialog.EditCommentDialog
import jp.dortetec.pirago.view.rankingdetail.adapter.CommentAdapter

class RankingDetailFragment : BaseFragment(), RankingDetailContract.View, UserClickListener {
    private var ivSend: ImageView? = null
    private var edtComment: EditText? = null
    private var tvDays: TextView? = null
    private var tvName: TextView? = null
    private var tvDate: TextView? = null
    private var tvContent: TextView? = null
    private var ivPhoto: ImageView? = null
    private var imgAvatar: ImageView? = null
    private var ivLike: ImageView? = null
    private var tvLikeCount: TextView? = null
    private var ivComment: ImageView? = null
    private var tvCommentCount: TextView? = null
    private var scrollView: NestedScrollView? = null
    private var viewComment: LinearLayout? = null
    private var viewContent: LinearLayout? = null
    var presenter = RankingDetailPresenter()
    private var swipeRefresh: SwipeRefreshLayout? = null
    internal var rankingModel = RankingModel()
    private var rvComment: RecyclerView? = null
    private var adapterComment: CommentAdapter? = null

    /**
     * Stays 0 when no id argument is given, and every request is then made for id 0.
     */
    private var idPhoto: Int = 0

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.apply {
            // The current value is the fallback, so a bundle without KEY_ID leaves idPhoto at 0.
            idPhoto = getInt(KEY_ID, idPhoto)
        }
    }

    override fun setUpView() {
        super.setUpView()
        tvDays = rootView?.findViewById(R.id.tvDays)
        tvDate = rootView?.findViewById(R.id.tvDate)
        tvName = rootView?.findViewById(R.id.tvName)
        ivSend = rootView?.findViewById(R.id.ivSend)
        ivLike = rootView?.findViewById(R.id.ivLike)
        ivPhoto = rootView?.findViewById(R.id.ivPhoto)
        imgAvatar = rootView?.findViewById(R.id.imgAvatar)
        ivComment = rootView?.findViewById(R.id.ivComment)
        rvComment = rootView?.findViewById(R.id.rvComment)
        edtComment = rootView?.findViewById(R.id.edtComment)
        scrollView = rootView?.findViewById(R.id.scrollView)
        tvLikeCount = rootView?.findViewById(R.id.tvLikeCount)
        viewComment = rootView?.findViewById(R.id.viewComment)
        swipeRefresh = rootView?.findViewById(R.id.swipeRefresh)
        tvCommentCount = rootView?.findViewById(R.id.tvCommentCount)
        viewContent = rootView?.findViewById(R.id.viewContent)
        tvContent = rootView?.findViewById(R.id.tvContent)
        viewContent = rootView!!.findViewById(R.id.viewContent)

    }

    override fun initView() {
        mainActivity?.setUpTouchOutSideToHideKeyboard(viewContent)
        // Throws if the fragment is not attached to an activity when this runs.
        adapterComment = CommentAdapter(activity!!).also {
            it.userClickListener = this
        }
        rvComment?.setHasFixedSize(true)
        rvComment?.layoutManager = LinearLayoutManager(mainActivity!!)

        rvComment?.adapter = adapterComment
        // Send starts disabled and is turned on only by the text watcher below.
        ivSend?.isEnabled = false

        edtComment?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Whitespace-only input counts as empty: "   " greys and disables send, while "
                // hi" tints it and enables it.
                if (!p0.toString().trim().isBlank()) {
                    ivSend?.setColorFilter(resources.getColor(R.color.color_sent, null))
                    ivSend?.isEnabled = true
                } else {
                    ivSend?.setColorFilter(resources.getColor(R.color.colorGray, null))
                    ivSend?.isEnabled = false
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // Returning false leaves the touch to the EditText's own handling.
        edtComment?.setOnTouchListener { _, _ ->
            false
        }

        ivSend?.setOnClickListener {
            // The text is trimmed before posting, so " hi " is sent as "hi"; the field is cleared
            // only in postCommentSuccess.
            presenter.postComment(idPhoto, edtComment?.text.toString().trim())
        }

        swipeRefresh?.setOnRefreshListener {
            // The spinner stays on until getDetailSuccess or onError turns it off.
            swipeRefresh?.isRefreshing = true
            presenter.getRankingDetail(id = idPhoto)
        }
    }

    override fun initData() {
        // Starts the first load; the long-press handler and the like button are wired here rather
        // than in initView.
        presenter.getRankingDetail(id = idPhoto)
        adapterComment?.setOnRecyclerViewItemLongClick(onRecyclerViewItemLongClick)
        ivLike?.setOnClickListener {
            presenter.postLike(idPhoto)
        }
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getTitleResId(): Int = R.string.str_title_ranking

    override fun getLayoutId(): Int = R.layout.fragment_ranking_detail

    /**
     * The progress type is ignored; every request shows the same loading state.
     */
    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
        // Stops the pull-to-refresh spinner so a failed refresh does not leave it spinning.
        swipeRefresh?.isRefreshing = false
    }

    override fun onException(error: Exception) {

    }

    override fun showEmpty() {

    }

    /**
     * Fills every header view from the response, then rebuilds the comment list and sets the like
     * icon.
     */
    override fun getDetailSuccess(data: RankingDetailDataModel) {
        // It is kept because the like event reads its type and the long-press menu compares its
        // owner id.
        rankingModel = data

        viewContent?.isVisible = true
        viewComment?.isVisible = true
        swipeRefresh?.isRefreshing = false
        tvDate?.text = data.createdAt.secondsToDate()
        tvName?.text = data.userName
        tvContent?.text = data.content
        // Only "before_after" posts set tvDays; for other types it keeps whatever text it already
        // had.
        if (data.type == "before_after")
            tvDays?.text = "${data.days} ${resources.getString(R.string.str_days)}"
        tvLikeCount?.text = data.likesCount.toString()
        tvCommentCount?.text = data.commentsCount.toString()
        ivPhoto?.setImage(data.urlPhoto)
        imgAvatar?.setImage(data.urlAvatar)
        imgAvatar?.setOnClickListener {
            mainActivity?.showInfoUser(data.UID, data.urlAvatar, data.userName)
        }
        // refreshData runs on every load, and loadInitialDataSet is skipped when commentData is
        // null or empty.
        adapterComment?.refreshData()
        if (!data.commentData.isNullOrEmpty()) {
            adapterComment?.loadInitialDataSet(data.commentData)
        }

        scrollView?.isEnabled = false

        checkIconLike(data.hasLike)
    }

    override fun postCommentSuccess() {
        // The input is cleared and the whole detail is reloaded, so the new comment and the new
        // counts come from the server.
        edtComment?.setText("")
        presenter.getRankingDetail(idPhoto)
    }

    /**
     * The icon and count come from the server's response rather than a local toggle.
     */
    override fun postLikeSuccess(data: LikeDataModel) {
        checkIconLike(data.hasLike)
        tvLikeCount?.text = data.likeCount.toString()
        // The type comes from the last loaded detail, so a like sent before any detail arrives
        // carries the default RankingModel's type.
        EventBusHelper.post(LikeRankingBus(idPhoto, data, rankingModel.type))
    }

    override fun deleteCommentSuccess(data: CommentDataModel) {
        // The comment is matched by commentId; when no row matches, only the count is updated.
        val commentModel = adapterComment?.dataSet?.find { it.id == data.commentId }
        if (commentModel != null) adapterComment?.removeItem(commentModel)
        tvCommentCount?.text = data.commentCount.toString()
    }

    override fun editCommentSuccess(data: CommentModel) {
        // The matching row is changed in place, and notifyDataSetChanged then redraws all rows
        // even if nothing matched.
        val commentModel = adapterComment?.dataSet?.find { it.id == data.id }
        if (commentModel != null) {
            commentModel.comment = data.comment
            commentModel.updatedAt = data.updatedAt
        }
        adapterComment?.notifyDataSetChanged()
    }

    /**
     * Opens the copy/edit/delete dialog for a long-pressed comment and sends the chosen action to
     * the helpers below.
     */
    private val onRecyclerViewItemLongClick: OnRecyclerViewItemLongClick<CommentModel> =
        object : OnRecyclerViewItemLongClick<CommentModel> {
            override fun onItemLongClick(view: View, item: CommentModel?) {
                // Ownership is judged by the ranking post's owner and the current user, not by the
                // comment's author.
                val isMyPost = rankingModel.userId == UserManager.userDetail.id
                // A null item means no dialog is created, and every later step is skipped through
                // the safe calls.
                val actionCommentDialog = item?.let { ActionCommentDialog.newInstance(data = it, isOwner = isMyPost)}
                actionCommentDialog?.commentListener = object : ActionCommentListener {
                    override fun onClickListener(type: Int) {
                        // 0: copy, 1: edit, 2: delete
                        when (type) {
                            0 -> {
                                item?.comment?.apply { copyComment(this) }
                            }
                            1 -> {
                                item?.apply { showDialogEdit(this) }
                            }
                            2 -> {
                                item?.apply { deleteComment(this) }
                            }
                        }
                    }

                }
                // Throws if mainActivity is null at the moment of the long press.
                actionCommentDialog?.show(mainActivity?.supportFragmentManager!!, ActionCommentDialog.TAG)

            }
        }

    /**
     * Shows the liked or the unliked drawable; it is called after both a detail load and a like
     * response.
     */
    private fun checkIconLike(isCheck: Boolean) {
        if (isCheck)
            ivLike?.setImageResource(R.drawable.ic_liked)
        else
            ivLike?.setImageResource(R.drawable.ic_unlike)
    }

    /**
     * Deletes nothing directly: the presenter is called only from the confirm button, and the row
     * is removed later in deleteCommentSuccess.
     */
    internal fun deleteComment(item: CommentModel) {
        mainActivity?.alert(resources.getString(R.string.str_confirm_delete_comment),
            positiveButton = resources.getString(R.string.str_delete), negativeButton = resources.getString(
                R.string.cancel),
            positivePress = {
               presenter.deleteComment(item.id)
            })
    }


    internal fun showDialogEdit(item: CommentModel) {
        // The dialog hands back the edited item, and its id and text go to the presenter; the list
        // changes only in editCommentSuccess.
        val editCommentDialog = EditCommentDialog.newInstance(item)
        editCommentDialog.editListener = object : EditCommentListener {
            override fun onClickEditListener(item: CommentModel) {
                presenter.editComment(item.id, item.comment)
            }
        }
        editCommentDialog.show(mainActivity?.supportFragmentManager!!, EditCommentDialog.TAG)
    }

    internal fun copyComment(comment: String) {
        // The clipboard is taken from the application instance, and if that cast gives null the
        // copy is skipped but the toast is still shown.
        val clipboard =
            PiApplication.instance
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(comment, comment)
        clipboard?.setPrimaryClip(clip)
        mainActivity?.toast(resources.getString(R.string.str_copied_clipboard))
    }

    /**
     * Avatar taps in comment rows open the same user info screen as the header avatar in
     * getDetailSuccess.
     */
    override fun avatarOnClickListener(idUser: String, urlAvatar: String, userName: String) {
        mainActivity?.showInfoUser(idUser, urlAvatar, userName)
    }

    companion object {
        @JvmStatic
        var TAG = "RankingDetailFragment"
        @JvmStatic
        var KEY_ID = "KEY_ID"

        /**
         * Stores the id under KEY_ID, the same key handleArguments reads back into idPhoto.
         */
        fun newInstance(id: Int) = RankingDetailFragment().apply {
            val args = Bundle()
            args.putInt(KEY_ID, id)
            arguments = args
        }
    }
}
