/*
 * Shows one chat room. initData gives the presenter a server key and requests the room, then
 * getRoomChat stores the room id, hands the presenter the rooms/<id>/messages Firestore reference
 * and starts live updates. Each realTimeChatData replaces the list and jumps to the newest
 * message. While resumed, chat is marked as shown and the right toolbar icon opens the FAQ.
 */
package jp.dortetec.pirago.view.chat

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.MessageModel
import jp.dortetec.pirago.commons.api.model.RoomChatModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.setUpTouchOutSideToHideKeyboard
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.chat.adapter.ChatAdapter
import jp.dortetec.pirago.view.faq.FAQFragment

class ChatFragment : BaseFragment(), ChatContract.View, OnRightClickListener {
    companion object {
        @JvmStatic
        val TAG = "ChatFragment"
        fun newInstance() = ChatFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_chat

    override fun getTitleResId(): Int = R.string.str_title_chat

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: ChatAdapter
    internal lateinit var recyclerChat: RecyclerView
    private lateinit var btnSend: ImageView
    private lateinit var editWriteMessage: EditText
    /**
     * Message count from the last realTimeChatData, read by the layout listener to avoid scrolling
     * an empty list.
     */
    internal var sizeChat = 0
    private lateinit var viewContainer: RelativeLayout
    var presenter = ChatPresenter()

    /**
     * Stays empty until getRoomChat assigns it, and the send handler refuses to send while it is
     * empty.
     */
    private var idRoom = ""
    /**
     * Built once, on first access, from idRoom's value at that moment; a later change to idRoom
     * does not rebuild it.
     */
    private val fireStoreChat by lazy {
        FirebaseFirestore.getInstance().collection("rooms").document(idRoom).collection("messages")
    }

    override fun getRightIconId(): Int {
        return R.drawable.ic_question
    }

    override fun setUpView() {
        super.setUpView()
        recyclerChat = getRootView()!!.findViewById(R.id.recyclerChat)
        btnSend = getRootView()!!.findViewById(R.id.btnSend)
        editWriteMessage = getRootView()!!.findViewById(R.id.editWriteMessage)
        viewContainer = getRootView()!!.findViewById(R.id.viewContainer)
    }

    override fun initView() {
        getMainActivity()?.let { activity ->
            activity.setUpTouchOutSideToHideKeyboard(viewContainer)
        }
        linearLayoutManager = LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false)
        recyclerChat.setHasFixedSize(true)
        recyclerChat.layoutManager = linearLayoutManager
        // When the list shrinks (e.g. keyboard shown), scroll to the last message
        recyclerChat.addOnLayoutChangeListener { _, _, _ , _ , bottom , _, _ , _ , oldBottom  ->
            if (bottom < oldBottom  ){
                // Without this guard an empty list would scroll to itemCount - 1, which is -1.
                if (sizeChat == 0) return@addOnLayoutChangeListener
                // The scroll is posted to run 100 ms later on the view's queue instead of inside
                // the layout callback.
                recyclerChat.postDelayed(Runnable {
                    recyclerChat.smoothScrollToPosition(recyclerChat.adapter!!.itemCount - 1)
                }, 100)
            }
        }
        adapter = ChatAdapter(mainActivity!!)
        recyclerChat.adapter = adapter
        // Stays disabled until the watcher below sees non-blank text.
        btnSend.isEnabled = false
        editWriteMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                // Whitespace-only input such as three spaces keeps the button grey and disabled.
                if (text.trim().isNotBlank()) {
                    btnSend.setColorFilter(resources.getColor(R.color.color_sent, null))
                    btnSend.isEnabled = true
                } else {
                    btnSend.setColorFilter(resources.getColor(R.color.colorGray, null))
                    btnSend.isEnabled = false
                }

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        btnSend.setOnClickListener {
            // The click handler re-checks the trimmed text and sends it trimmed, once the room is
            // known. The field is cleared before the send call.
            val message = editWriteMessage.text.toString().trim()
            if (message.isNotEmpty() && idRoom.isNotEmpty()) {
                editWriteMessage.setText("")
                presenter.sendMessage(message, idRoom)
            }
        }
    }

    override fun initData() {
        presenter.apply {
            // Stored with a key= prefix ahead of the string resource value.
            serverKey = "key=${resources.getString(R.string.server_key)}"
            // Requests the room; getRoomChat below is the view callback that receives it and opens
            // the message stream.
            getRoomChat()
        }
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    /**
     * The right-icon listener and the chat-shown flag are set only while resumed and are cleared
     * again in onPause.
     */
    override fun onResume() {
        getMainActivity()?.setOnRightClickListener(this)
        UserManager.setChatShow(true)
        super.onResume()
    }

    override fun onPause() {
        getMainActivity()?.setOnRightClickListener(null)
        UserManager.setChatShow(false)
        super.onPause()

    }

    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun onException(error: Exception) {

    }

    override fun onError(message: String?) {
        // The block given to alert pops the activity's back stack.
        getMainActivity()?.alert(message) {
            mainActivity?.popBackStack()
        }
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun showEmpty() {

    }

    override fun onRightPress(): Boolean {
        FragmentUtils.pushFragment(mainActivity!!, FAQFragment.newInstance())
        return true
    }

    /**
     * Replaces rather than appends: the adapter is reset, refilled with the whole list, and the
     * view jumps to the last index, so 5 messages scroll to position 4.
     */
    override fun realTimeChatData(chat: List<MessageModel>) {
        sizeChat = chat.size
        adapter.refreshData()
        adapter.loadInitialDataSet(chat)
        linearLayoutManager.scrollToPosition(chat.size - 1)
    }

    override fun getRoomChat(roomModel: RoomChatModel) {
        idRoom = roomModel.idRoom
        presenter.apply {
            // idRoom is assigned just above, so this first read builds the lazy reference for the
            // current room.
            fireStoreChat = this@ChatFragment.fireStoreChat
            addRealtimeUpdate()
        }
        adapter.setUrlAvatar(roomModel.adminAvatar)
    }

    override fun onDestroy() {
        // Presenter cleanup runs before the fragment's own destruction.
        presenter.onDestroy()
        super.onDestroy()
    }

}
