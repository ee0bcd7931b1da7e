/*
 * Home screen that shows the user's body image, name and crown, and routes taps to other screens
 * through FragmentUtils. setUpView binds the views, and initView attaches click handlers. The
 * pairing and album buttons wait for a passcode dialog when the matching user setting is on, and
 * instructor chat requires premium. initData builds a seven-day strip whose day taps open the
 * calendar for that date. On every resume the fragment becomes the toolbar's left and right
 * listener and asks the presenter for the profile; a successful result triggers an
 * unread-notification request and refreshes the header. onPause clears the toolbar listeners
 * again.
 */
package jp.dortetec.pirago.view.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.UserDetailModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.customview.DayOfWeekView
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.setImage
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.listener.CheckPasswordListener
import jp.dortetec.pirago.commons.listener.DayOfWeekClickListener
import jp.dortetec.pirago.commons.listener.OnLeftClickListener
import jp.dortetec.pirago.commons.listener.OnRightClickListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.DateUtils
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.calendar.CalendarFragment
import jp.dortetec.pirago.view.categories.CategoriesFragment
import jp.dortetec.pirago.view.chat.ChatFragment
import jp.dortetec.pirago.view.dialog.CheckPasswordDialog
import jp.dortetec.pirago.view.gallery.GalleryFragment
import jp.dortetec.pirago.view.listthread.ListThreadFragment
import jp.dortetec.pirago.view.pairing.PairingFragment
import jp.dortetec.pirago.view.premium.UpgradePremiumFragment
import jp.dortetec.pirago.view.ranking.RankingFragment
import jp.dortetec.pirago.view.setting.SettingFragment
import jp.dortetec.pirago.view.avatar.SettingAvatarFragment

class HomeFragment : BaseFragment(), HomeContract.View,
  OnLeftClickListener, OnRightClickListener, DayOfWeekClickListener {
  /**
   * Attached in initializePresenter; getProfileDetail is called on it in every onResume.
   */
  val presenter = HomePresenter()
  private lateinit var btnPairing: LinearLayout
  private lateinit var imgBody: ImageView
  private lateinit var imgPremium: ImageView
  private lateinit var imgEditAvatar: ImageView
  private lateinit var tvName: TextView
  private lateinit var btnRanking: LinearLayout
  private lateinit var llCategories: LinearLayout
  private lateinit var llAlbumView: LinearLayout
  private lateinit var viewCalendar: LinearLayout
  private lateinit var btnChatWithInstructor: LinearLayout
  private lateinit var btnChatWithEveryone: LinearLayout
  private lateinit var checkPasscodeDialog: CheckPasswordDialog
  /**
   * Until getProfileDetailSuccess replaces it, the instructor-chat premium check and fillData read
   * whatever this default instance holds.
   */
  var userModel = UserDetailModel()
  override fun getLayoutId(): Int {
    return R.layout.fragment_home
  }

  /**
   * initView reads these lateinit fields, so they must be bound before it runs; touching an
   * unassigned one throws UninitializedPropertyAccessException.
   */
  override fun setUpView() {
    super.setUpView()
    btnPairing = rootView!!.findViewById(R.id.btnPairing)
    imgBody = rootView!!.findViewById(R.id.imgBody)
    imgPremium = rootView!!.findViewById(R.id.imgPremium)
    imgEditAvatar = rootView!!.findViewById(R.id.imgEditAvatar)
    tvName = rootView!!.findViewById(R.id.tvName)
    btnRanking = rootView!!.findViewById(R.id.btnRanking)
    llAlbumView = rootView!!.findViewById(R.id.llAlbumView)
    llCategories = rootView!!.findViewById(R.id.llCategories)
    viewCalendar = rootView!!.findViewById(R.id.viewCalendar)
    btnChatWithInstructor = rootView!!.findViewById(R.id.btnChatWithInstructor)
    btnChatWithEveryone = rootView!!.findViewById(R.id.btnChatWithEveryone)
  }

  override fun getTitleResId(): Int {
    return R.string.str_title_home
  }

  override fun getLeftIconId(): Int {
    return R.drawable.ic_bell
  }

  override fun getRightIconId(): Int {
    return R.drawable.ic_setting
  }

  override fun initView() {
    // One dialog instance is reused for both protected buttons; checkPassword swaps its listener
    // on each tap, so the success action always matches the last button pressed.
    checkPasscodeDialog = CheckPasswordDialog.newInstance()
    btnPairing.setOnClickListener {
      // With the pairing passcode setting on, navigation is deferred to the dialog's success
      // callback; otherwise the pairing screen is pushed at once.
      if (UserManager.getSetting().isPassPairing) {
        checkPassword(R.id.btnPairing)
      } else FragmentUtils.pushFragment(mainActivity!!, PairingFragment.newInstance())
    }

    imgPremium.setOnClickListener {
      FragmentUtils.pushFragment(mainActivity!!, UpgradePremiumFragment.newInstance(1))
    }

    imgEditAvatar.setOnClickListener {
      FragmentUtils.pushFragment(mainActivity!!, SettingAvatarFragment.newInstance(0))
    }

    btnRanking.setOnClickListener {
      FragmentUtils.pushFragment(mainActivity!!, RankingFragment.newInstance())
    }

    llAlbumView.setOnClickListener {
      // Same gate as pairing, driven by the album passcode setting instead.
      if (UserManager.getSetting().isPassAlbum) {
        checkPassword(R.id.llAlbumView)
      } else FragmentUtils.pushFragment(mainActivity!!, GalleryFragment.newInstance())
    }

    llCategories.setOnClickListener {
      FragmentUtils.pushFragment(mainActivity!!, CategoriesFragment.newInstance())
    }

    btnChatWithEveryone.setOnClickListener {
      FragmentUtils.pushFragment(mainActivity!!, ListThreadFragment.newInstance())
    }

    btnChatWithInstructor.setOnClickListener {
      // Premium users go straight to chat, and the labelled return skips the alert. Everyone else
      // gets an alert whose OK button opens the upgrade screen with the same argument the crown
      // tap uses.
      if (userModel.isPremium) {
        FragmentUtils.pushFragment(mainActivity!!, ChatFragment.newInstance())
        return@setOnClickListener
      }
      mainActivity?.alert(
        resources.getString(R.string.msg_only_premium_user),
        positiveButton = resources.getString(R.string.ok), positivePress = {
          FragmentUtils.pushFragment(mainActivity!!, UpgradePremiumFragment.newInstance(1))
        })
    }
  }

  override fun initData() {
    getCalendar()
  }

  // Adds one day view per day for the last seven days, ending with today
  private fun getCalendar() {
    // Counting i down from 6 adds the i = 6 view first and the i = 0 view last, so the view marked
    // as today is the last child of viewCalendar. Each call appends without clearing, so a second
    // call would double the strip.
    for (i in 6 downTo 0) {
      val itemView = DayOfWeekView(mainActivity!!)
      if (i == 0) itemView.setToday()
      itemView.fillData(DateUtils.getPreviousDate(i))
      itemView.onClickDayListener = this
      viewCalendar.addView(itemView)
    }
  }

  override fun initializePresenter() {
    presenter.attachView(this)
  }

  override fun onResume() {
    // These are set on every resume and cleared in onPause, so toolbar presses only reach this
    // fragment while it is in the foreground.
    mainActivity?.setOnLeftClickListener(this)
    mainActivity?.setOnRightClickListener(this)
    super.onResume()
    // The profile is refetched on each resume, not only once, so the header shows current data
    // after returning from another screen.
    presenter.getProfileDetail()
  }

  override fun onPause() {
    mainActivity?.setOnLeftClickListener(null)
    mainActivity?.setOnRightClickListener(null)
    super.onPause()
  }

  override fun showEmpty() {
  }

  override fun showProgress(actionType: Int?) {
    // actionType is ignored; every request shows the same loading state.
    initialLoadingProgress()
  }

  override fun hideProgress() {
    initialResponseHandled()
  }

  override fun onException(error: Exception) {
  }

  override fun onError(message: String?) {
    mainActivity?.alert(message)
  }

  override fun getProfileDetailSuccess(data: UserDetailModel) {
    // The unread count is requested only after a successful profile load, so a failed profile
    // request also leaves the badge unrefreshed.
    presenter.getNotifyUnread()
    // Must be assigned before fillData, which reads only this field.
    userModel = data

    fillData()
  }

  override fun getNotifyUnread(data: Int) {
    showNumberNotify(data)
  }

  private fun fillData() {
    imgBody.setImage(userModel.urlBody)

    tvName.text = userModel.name
    // Both branches make the crown visible; only the drawable differs between premium and normal
    // users.
    if (userModel.isPremium) {
      imgPremium.visibility = View.VISIBLE
      imgPremium.setBackgroundResource(R.drawable.ic_premium_crown)
    } else {
      imgPremium.visibility = View.VISIBLE
      imgPremium.setBackgroundResource(R.drawable.ic_normal_crown)
    }
  }

  override fun onRightPress(): Boolean {
    FragmentUtils.pushFragment(mainActivity!!, SettingFragment.newInstance())
    return true
  }

  /**
   * actionId picks the screen pushed on success; any id other than the two handled ones does
   * nothing. A wrong passcode only shows a toast, and cancelling does nothing.
   */
  private fun checkPassword(actionId: Int) {
    checkPasscodeDialog.listener = object : CheckPasswordListener {
      override fun onCheckPasswordSuccess() {
        when(actionId) {
          R.id.btnPairing -> {FragmentUtils.pushFragment(mainActivity!!, PairingFragment.newInstance())}
          R.id.llAlbumView -> {FragmentUtils.pushFragment(mainActivity!!, GalleryFragment.newInstance())}
        }
      }

      override fun onPasswordNotMatch() {
        mainActivity?.toast(resources.getString(R.string.str_incorrect_passcode))
      }

      override fun onCancelPressed() {
      }
    }
    // The non-null assertion throws if the fragment has no main activity when the dialog is shown.
    checkPasscodeDialog.show(mainActivity?.supportFragmentManager!!, CheckPasswordDialog.TAG)
  }

  override fun onLeftPress(): Int {
    return 0
  }

  override fun onClickDayListener(date: String) {
    // The date string from the tapped day view is passed unchanged to the calendar screen.
    FragmentUtils.pushFragment(mainActivity!!, CalendarFragment.newInstance(date))
  }

  companion object {
    @JvmStatic
    val TAG = "HomeFragment"
    fun newInstance(): HomeFragment {
      return HomeFragment()
    }
  }
}
