/*
 * Shows one discussion thread with its comments, and lets the user like it, comment on it, copy,
 * edit or delete comments, and edit or delete the thread when they own it. The thread id arrives
 * in the argument bundle built by newInstance. Every reload (on resume, on pull-to-refresh, after
 * posting a comment) goes through presenter.getThreadDetail, and the presenter answers through the
 * View callbacks such as getDetailSuccess, which fill the views. dataThread keeps the last loaded
 * thread, and the menu and the comment long-press handler later read it for ownership and for the
 * edit screen. A successful like, new comment or thread deletion is also posted on EventBusHelper
 * with the thread id.
 */
package jp.dortetec.pirago.view.threaddetail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CommentDataModel
import jp.dortetec.pirago.commons.api.model.CommentModel
import jp.dortetec.pirago.commons.api.model.LikeDataModel
import jp.dortetec.pirago.commons.api.model.ThreadModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.AddCommentThreadBus
import jp.dortetec.pirago.commons.bus.DeleteThreadBus
import jp.dortetec.pirago.commons.bus.LikeThreadBus
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.clear
import jp.dortetec.pirago.commons.extensions.secondsToDate
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.extensions.setUpTouchOutSideToHideKeyboard
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.listener.ActionCommentListener
import jp.dortetec.pirago.commons.listener.ActionOpenMenuListener
import jp.dortetec.pirago.commons.listener.EditCommentListener
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemLongClick
import jp.dortetec.pirago.commons.listener.UserClickListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.addthread.AddThreadFragment
import jp.dortetec.pirago.view.dialog.ActionCommentDialog
import jp.dortetec.pirago.view.dialog.EditCommentDialog
import jp.dortetec.pirago.view.dialog.OpenMenuDialog
import jp.dortetec.pirago.view.rankingdetail.adapter.CommentAdapter

/**
 * Acts as the presenter's View and as the comment adapter's avatar click listener, so both
 * thread-level and row-level avatar taps open the same user info screen.
 */
class ThreadDetailFragment : BaseFragment(), ThreadDetailContract.View, UserClickListener {

    private lateinit var imgAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvLikeCount: TextView
    private lateinit var tvCommentCount: TextView
    private lateinit var ivMenu: ImageView
    private lateinit var ivSend: ImageView
    private lateinit var ivLike: ImageView
    /**
     * Stays 0 when no KEY_ID argument is supplied, and every presenter request is then made for id
     * 0.
     */
    private var idThread = 0
    private lateinit var tvContent: TextView
    private lateinit var ivPhoto: ImageView
    private lateinit var rvComment: RecyclerView
    private lateinit var edtComment: EditText
    private lateinit var scrollView: NestedScrollView
    private lateinit var ivComment: ImageView
    private lateinit var viewComment: LinearLayout
    private lateinit var viewContent: LinearLayout
    private lateinit var swipeRefresh: SwipeRefreshLayout

    /**
     * getInt is given the current value as its default, so a bundle without KEY_ID leaves idThread
     * unchanged.
     */
    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            idThread = it.getInt(KEY_ID, idThread)
        }
    }

    /**
     * The presenter field is created when the fragment is constructed, so it already exists when
     * this attaches the fragment as its view.
     */
    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getTitleResId(): Int {
        return R.string.str_chat_everyone
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_thread_detail
    }

    /**
     * Assigns every lateinit view field; reading any of them before this has run throws
     * UninitializedPropertyAccessException.
     */
    override fun setUpView() {
        super.setUpView()
        tvDate = rootView!!.findViewById(R.id.tvDate)
        tvName = rootView!!.findViewById(R.id.tvName)
        ivMenu = rootView!!.findViewById(R.id.ivMenu)
        ivSend = rootView!!.findViewById(R.id.ivSend)
        ivLike = rootView!!.findViewById(R.id.ivLike)
        ivPhoto = rootView!!.findViewById(R.id.ivPhoto)
        imgAvatar = rootView!!.findViewById(R.id.imgAvatar)
        ivComment = rootView!!.findViewById(R.id.ivComment)
        tvContent = rootView!!.findViewById(R.id.tvContent)
        rvComment = rootView!!.findViewById(R.id.rvComment)
        edtComment = rootView!!.findViewById(R.id.edtComment)
        scrollView = rootView!!.findViewById(R.id.scrollView)
        tvLikeCount = rootView!!.findViewById(R.id.tvLikeCount)
        viewContent = rootView!!.findViewById(R.id.viewContent)
        viewComment = rootView!!.findViewById(R.id.viewComment)
        swipeRefresh = rootView!!.findViewById(R.id.swipeRefresh)
        tvCommentCount = rootView!!.findViewById(R.id.tvCommentCount)
    }

    override fun initView() {
        mainActivity?.setUpTouchOutSideToHideKeyboard(viewContent)
        // The adapter is kept in a nullable field, so later callbacks use safe calls and do
        // nothing if it was never created.
        adapterComment = CommentAdapter(activity!!)
        adapterComment?.userClickListener = this
        adapterComment?.setOnRecyclerViewItemLongClick(onRecyclerViewItemLongClick)
        rvComment.apply {
            this.setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mainActivity!!)
            this.adapter = adapterComment
        }
        // Send starts disabled, and only the watcher below enables it: "  " trims to blank and
        // keeps it grey and disabled, while " hi " turns it to color_sent and enables it.
        ivSend.isEnabled = false
        edtComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val str: String = p0.toString()
                if (str.trim().isNotBlank()) {
                    ivSend.setColorFilter(this@ThreadDetailFragment.resources.getColor(R.color.color_sent, null))
                    ivSend.isEnabled = true
                } else {
                    ivSend.setColorFilter(this@ThreadDetailFragment.resources.getColor(R.color.colorGray, null))
                    ivSend.isEnabled = false
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // Returning false leaves the touch unconsumed, so the EditText still handles focus and
        // cursor placement as usual.
        edtComment.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                return false
            }

        })
        // Posts the trimmed text; the input is cleared only in postCommentSuccess, so a failed
        // post keeps what the user typed.
        ivSend.setOnClickListener {
            val text = edtComment.text.toString()
            presenter.postComment(idThread, text.trim())

        }
        swipeRefresh.setOnRefreshListener {
            // The spinner is turned off again in getDetailSuccess or onError.
            swipeRefresh.isRefreshing = true
            presenter.getThreadDetail(idThread)
        }
        ivMenu.setOnClickListener {
            val dialog = OpenMenuDialog.newInstance()
            dialog.listener = object : ActionOpenMenuListener {
                override fun onClickListener(type: Int) {
                    // 0: edit the thread, 1: delete it
                    if (type == 0) {
                        val bundle = Bundle()
                        // Hands the last loaded thread to the edit screen; onResume reloads it
                        // when this fragment is shown again.
                        bundle.putParcelable(AddThreadFragment.KEY_DATA_THREAD, dataThread)
                        FragmentUtils.pushFragment(mainActivity!!, AddThreadFragment.newInstance(1), bundle)
                    } else if (type == 1) {
                        deleteThread()
                    }
                }

            }
            dialog.show(mainActivity?.supportFragmentManager!!, OpenMenuDialog.TAG)
        }
    }

    /**
     * The like button sends only the thread id; the new state and count come back in
     * postLikeSuccess.
     */
    override fun initData() {
        ivLike.setOnClickListener { presenter.postLike(idThread) }
    }

    /**
     * The type argument is ignored; every call shows the same loading state.
     */
    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun showEmpty() {

    }

    /**
     * Stops the refresh spinner so the user can pull to retry after the alert.
     */
    override fun onError(message: String?) {
        mainActivity?.alert(message)
        swipeRefresh.isRefreshing = false
    }

    override fun onException(error: Exception) {

    }

    private val presenter: ThreadDetailPresenter = ThreadDetailPresenter()
    private var adapterComment: CommentAdapter? = null
    /**
     * Starts as an empty ThreadModel until the first getDetailSuccess, and it is replaced on each
     * successful reload.
     */
    var dataThread: ThreadModel = ThreadModel()

    /**
     * Reloads on every resume, including a return from the thread edit screen, so the shown data
     * follows changes made there.
     */
    override fun onResume() {
        super.onResume()
        presenter.getThreadDetail(idThread)

    }

    /**
     * The adapter is refreshed before anything else, and loadInitialDataSet runs only when
     * commentData is non-null and non-empty.
     */
    override fun getDetailSuccess(data: ThreadModel) {
        dataThread = data
        adapterComment?.refreshData()
        viewContent.visibility = View.VISIBLE
        viewComment.visibility = View.VISIBLE
        swipeRefresh.isRefreshing = false
        tvDate.text = data.updatedAt.secondsToDate()
        tvName.text = data.userName
        tvLikeCount.text = data.likesCount.toString()
        tvCommentCount.text = data.commentsCount.toString()
        imgAvatar.setImage(data.urlAvatar)
        imgAvatar.setOnClickListener {
            mainActivity?.showInfoUser(data.UID, data.urlAvatar, data.userName)
        }
        // A blank or null content leaves tvContent showing whatever text it had before.
        if (!data.content.isNullOrBlank()) {
            tvContent.text = data.content.toString()
        }
        // The photo view is cleared and hidden when there is no URL, so a reload after the photo
        // is removed shows nothing.
        if (!data.urlPhoto.isNullOrBlank()) {
            ivPhoto.setImage(data.urlPhoto!!)
            ivPhoto.visibility = View.VISIBLE
        } else {
            ivPhoto.clear()
            ivPhoto.visibility = View.GONE
        }
        if (data.commentData != null && data.commentData!!.isNotEmpty()) {
            adapterComment?.loadInitialDataSet(data.commentData!!)
        }
        // The edit and delete menu is shown only when the thread's userId matches the logged-in
        // user's id.
        if (data.userId == UserManager.userDetail.id)ivMenu.visibility = View.VISIBLE else ivMenu.visibility = View.GONE
        scrollView.isEnabled = false
        checkIconLike(data.hasLike)
    }

    /**
     * Clearing the text fires the watcher, which greys out and disables send again; the reload
     * then shows the new comment and count.
     */
    override fun postCommentSuccess() {
        edtComment.setText("")
        presenter.getThreadDetail(idThread)
        EventBusHelper.post(AddCommentThreadBus(idThread))
    }

    /**
     * Uses the server's hasLike and likeCount instead of toggling locally, so repeated taps cannot
     * drift from the stored state.
     */
    override fun postLikeSuccess(data: LikeDataModel) {
        checkIconLike(data.hasLike)
        tvLikeCount.text = data.likeCount.toString()
        EventBusHelper.post(LikeThreadBus(idThread, data))
    }

    /**
     * If no loaded comment matches commentId, nothing is removed and only the count label is
     * updated.
     */
    override fun deleteCommentSuccess(data: CommentDataModel) {
        val item = adapterComment?.dataSet?.find { it.id == data.commentId }
        item?.run { adapterComment?.removeItem(this) }
        tvCommentCount.text = data.commentCount.toString()
    }

    /**
     * The matching comment object is changed in place, and notifyDataSetChanged redraws every row,
     * since the changed position is not looked up.
     */
    override fun editCommentSuccess(data: CommentModel) {
        val item = adapterComment?.dataSet?.find { it.id == data.id }
        item?.run { comment = data.comment
            updatedAt = data.updatedAt
        }
        adapterComment?.notifyDataSetChanged()
    }

    /**
     * The bus event is posted before popping, while this fragment and idThread are still
     * available.
     */
    override fun deleteThreadSuccess() {
        EventBusHelper.post(DeleteThreadBus(idThread))
        mainActivity?.popBackStack()
    }

    /**
     * Only two drawables are used: ic_liked for true and ic_unlike for false.
     */
    private fun checkIconLike(isCheck: Boolean) {
        if (isCheck) {
            ivLike.setImageResource(R.drawable.ic_liked)
        } else {
            ivLike.setImageResource(R.drawable.ic_unlike)
        }
    }

    /**
     * Called by the comment adapter when a commenter's avatar is tapped.
     */
    override fun avatarOnClickListener(idUser: String, urlAvatar: String, userName: String) {
        mainActivity?.showInfoUser(idUser, urlAvatar, userName)
    }

    /**
     * No dialog is built when the long-pressed item is null; otherwise the dialog gets the comment
     * and whether the current user owns the thread.
     */
    private val onRecyclerViewItemLongClick = object : OnRecyclerViewItemLongClick<CommentModel> {
        override fun onItemLongClick(view: View, item: CommentModel?) {
            val isThreadOwner = dataThread.userId == UserManager.userDetail.id
            val dialog = item?.let { ActionCommentDialog.newInstance(it, isThreadOwner) }
            dialog?.commentListener = object : ActionCommentListener {
                override fun onClickListener(type: Int) {
                    // 0: copy, 1: edit, 2: delete
                    when (type) {
                        0 -> item?.comment?.let { copyComment(it) }
                        1 -> item?.let { showDialogEdit(it) }
                        2 ->   item?.let { deleteComment(it) }
                    }
                }
            }
            dialog?.show(mainActivity?.supportFragmentManager!!, ActionCommentDialog.TAG)

        }
    }

    /**
     * Asks for confirmation first; the presenter is called only from the delete button, and cancel
     * does nothing.
     */
    fun deleteComment(item: CommentModel) {
        mainActivity?.alert(resources.getString(R.string.str_confirm_delete_comment),
                null,
                resources.getString(R.string.str_delete),
                {
                    presenter.deleteComment(item.id)

                },
                resources.getString(R.string.cancel),
                null)
    }


    /**
     * The listener receives the item back from the dialog and sends its id and comment text to the
     * presenter; the list changes only in editCommentSuccess.
     */
    fun showDialogEdit(item: CommentModel) {
        val dialog = EditCommentDialog.newInstance(item)
        dialog.editListener = object : EditCommentListener {
            override fun onClickEditListener(item: CommentModel) {
                presenter.editComment(item.id, item.comment)
            }

        }
        dialog.show(mainActivity?.supportFragmentManager!!, EditCommentDialog.TAG)
    }


    /**
     * The comment text is used as both the clip label and its content; if the clipboard service is
     * null nothing is copied, but the toast still appears.
     */
    fun copyComment(comment: String) {
        val clipboard = PiApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(comment, comment)
        clipboard?.setPrimaryClip(clip)
        mainActivity?.toast(resources.getString(R.string.str_copied_clipboard))
    }

    /**
     * Deletion needs confirmation; after the presenter succeeds, deleteThreadSuccess posts the
     * event and leaves the screen.
     */
    fun deleteThread() {
        mainActivity?.alert(resources.getString(R.string.msg_delete_thread),
                null,
                resources.getString(R.string.str_delete),
                { presenter.deleteThread(idThread) },
                resources.getString(R.string.cancel),
                null)
    }

    companion object {
        @JvmStatic
        val TAG: String = "ThreadDetailFragment"
        @JvmStatic
        var KEY_ID = "KEY_ID"
        /**
         * Puts the id under KEY_ID, which handleArguments reads back when the fragment is set up.
         */
        fun newInstance(id: Int): ThreadDetailFragment {
            val bundle = Bundle()
            val frg = ThreadDetailFragment()
            bundle.putInt(KEY_ID, id)
            frg.arguments = bundle
            return frg
        }
    }
}
