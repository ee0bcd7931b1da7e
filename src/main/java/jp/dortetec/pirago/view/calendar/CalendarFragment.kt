/*
 * Shows one day's record (weight, water, meals, menses and actions) for the signed-in user or for
 * a selected friend, and sends single-field edits for the user's own days. setUpView binds the
 * views, initView wires the calendar, app bar and edit buttons, and initData sets the date and
 * makes the first presenter.getCalendar call. Each result arrives in getCalendarSuccess, which
 * redraws every section and rebinds the listeners. Every edit goes through setNormalRequest to
 * presenter.setNormalCalendar, and its success callback reloads the day. dateSelected and
 * emailRequest key every fetch, and an emailRequest that differs from the user's own email
 * switches the screen to read-only friend mode.
 */
package jp.dortetec.pirago.view.calendar

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataCalendarModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.api.request.datarequest.NormalCalendarRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.DeleteAllActionBus
import jp.dortetec.pirago.commons.bus.SelectFriendBus
import jp.dortetec.pirago.commons.constants.AppConstants
import jp.dortetec.pirago.commons.customview.ViewLineOfWater
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.extensions.getDayOfMonth
import jp.dortetec.pirago.commons.extensions.roundToHalf
import jp.dortetec.pirago.commons.extensions.setAnimFadeIn
import jp.dortetec.pirago.commons.extensions.setAnimFadeOut
import jp.dortetec.pirago.commons.extensions.setDrawableEnd
import jp.dortetec.pirago.commons.extensions.toDateLong
import jp.dortetec.pirago.commons.listener.EditBodyWeightListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.calendar.adapter.ListActionAdapter
import jp.dortetec.pirago.view.dialog.EditBodyWeightDialog
import jp.dortetec.pirago.view.selectfriend.SelectFriendFragment
import jp.dortetec.pirago.view.settingaction.SettingActionFragment
import kotlin.math.roundToInt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements CalendarContract.View, so the presenter reports results back through
 * getCalendarSuccess, setNormalCalendarSuccess, deleteAllActionSuccess, onError and the progress
 * hooks.
 */
class CalendarFragment : BaseFragment(), CalendarContract.View {

    /**
     * All network work goes through this presenter, which is attached in initializePresenter.
     */
    private var presenter = CalendarPresenter()
    /**
     * One request object is reused for every edit, and setNormalRequest overwrites its date, type
     * and value before each send.
     */
    private var normalCalendarRequest = NormalCalendarRequest()
    /**
     * Read from UserManager when the fragment is constructed and replaced by selectFriend;
     * comparing it with the user's own email decides friend mode in getCalendarSuccess and
     * checkStatusMeals.
     */
    private var emailRequest = UserManager.userDetail.email
    /**
     * The last loaded day. The weight and water dialogs take their starting values from it, so
     * before the first load they get the model's defaults.
     */
    private var dataCalendar = DataCalendarModel()
    /**
     * Only its name is read here, as the friend-mode label on tvSelectFriend.
     */
    private var friendModel = PairingModel()
    /**
     * The water amount of the loaded day. showAmountOfWater draws two lines per unit, and a tap on
     * the glass steps it by 0.5.
     */
    private var amountValue = 0f
    private lateinit var calendarView: CalendarView
    private lateinit var adapter: ListActionAdapter
    private lateinit var mAppBar: AppBarLayout
    // Init view
    private lateinit var tvDaySelect: TextView
    private lateinit var tvTotalTime: TextView
    private lateinit var tvEditAction: TextView
    private lateinit var rvActions: RecyclerView
    private lateinit var tvNoAction: TextView
    private lateinit var viewLineNoAction: View
    private lateinit var tvWeight: TextView
    private lateinit var tvWater: TextView
    private lateinit var tvEditWeight: TextView
    private lateinit var tvEditWater: TextView
    private lateinit var cbMenses: CheckBox
    private lateinit var viewMenses: LinearLayout
    private lateinit var tvSelectFriend: TextView
    private lateinit var tvStatusBreakfast: TextView
    private lateinit var btnBreakfastY: TextView
    private lateinit var btnBreakfastN: TextView
    private lateinit var tvStatusLunch: TextView
    private lateinit var btnLunchY: TextView
    private lateinit var btnLunchN: TextView
    private lateinit var tvStatusDinner: TextView
    private lateinit var btnDinnerY: TextView
    private lateinit var btnDinnerN: TextView
    private lateinit var tvStatusSideMeal: TextView
    private lateinit var btnSideMealY: TextView
    private lateinit var btnSideMealN: TextView
    private lateinit var btnNoAction: TextView
    private lateinit var viewBodyWeight: LinearLayout
    private lateinit var viewAction: LinearLayout
    private lateinit var viewMeal: LinearLayout
    private lateinit var viewAmountWater: LinearLayout
    private lateinit var viewControllerAction: LinearLayout
    private lateinit var llContainWater: LinearLayout
    private lateinit var viewGlassOfWater: RelativeLayout

    /**
     * A missing argument or a null date string leaves dateSelected unchanged.
     */
    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            dateSelected = it.getString(KEY_DATE_DEFAULT) ?: dateSelected
        }
    }

    /**
     * Held as year/MM/dd when the calendar listener builds it; newInstance passes a
     * caller-supplied string in here as well.
     */
    private var dateSelected: String = ""

    override fun getLayoutId(): Int = R.layout.fragment_calendar

    /**
     * Every lateinit view must be bound here before initView or initData touch it, or Kotlin
     * throws UninitializedPropertyAccessException.
     */
    override fun setUpView() {
        super.setUpView()
        calendarView = getRootView()!!.findViewById(R.id.calendarView)
        mAppBar = getRootView()!!.findViewById(R.id.mAppBar)
        // Init view
        tvWater = getRootView()!!.findViewById(R.id.tvWater)
        viewMeal = getRootView()!!.findViewById(R.id.viewMeal)
        cbMenses = getRootView()!!.findViewById(R.id.cbMenses)
        tvWeight = getRootView()!!.findViewById(R.id.tvWeight)
        rvActions = getRootView()!!.findViewById(R.id.rvActions)
        btnLunchY = getRootView()!!.findViewById(R.id.btnLunchY)
        btnLunchN = getRootView()!!.findViewById(R.id.btnLunchN)
        viewAction = getRootView()!!.findViewById(R.id.viewAction)
        viewMenses = getRootView()!!.findViewById(R.id.viewMenses)
        tvNoAction = getRootView()!!.findViewById(R.id.tvNoAction)
        btnDinnerY = getRootView()!!.findViewById(R.id.btnDinnerY)
        btnDinnerN = getRootView()!!.findViewById(R.id.btnDinnerN)
        tvEditWater = getRootView()!!.findViewById(R.id.tvEditWater)
        btnNoAction = getRootView()!!.findViewById(R.id.btnNoAction)
        tvTotalTime = getRootView()!!.findViewById(R.id.tvTotalTime)
        tvDaySelect = getRootView()!!.findViewById(R.id.tvDaySelect)
        tvEditAction = getRootView()!!.findViewById(R.id.tvEditAction)
        btnSideMealY = getRootView()!!.findViewById(R.id.btnSideMealY)
        btnSideMealN = getRootView()!!.findViewById(R.id.btnSideMealN)
        tvEditWeight = getRootView()!!.findViewById(R.id.tvEditWeight)
        tvStatusLunch = getRootView()!!.findViewById(R.id.tvStatusLunch)
        btnBreakfastY = getRootView()!!.findViewById(R.id.btnBreakfastY)
        btnBreakfastN = getRootView()!!.findViewById(R.id.btnBreakfastN)
        tvSelectFriend = getRootView()!!.findViewById(R.id.tvSelectFriend)
        viewBodyWeight = getRootView()!!.findViewById(R.id.viewBodyWeight)
        tvStatusDinner = getRootView()!!.findViewById(R.id.tvStatusDinner)
        viewAmountWater = getRootView()!!.findViewById(R.id.viewAmountWater)
        viewLineNoAction = getRootView()!!.findViewById(R.id.viewLineNoAction)
        tvStatusSideMeal = getRootView()!!.findViewById(R.id.tvStatusSideMeal)
        tvStatusBreakfast = getRootView()!!.findViewById(R.id.tvStatusBreakfast)
        viewControllerAction = getRootView()!!.findViewById(R.id.viewControllerAction)
        llContainWater = getRootView()!!.findViewById(R.id.llContainWater)
        viewGlassOfWater = getRootView()!!.findViewById(R.id.viewGlassOfWater)
    }

    /**
     * Wires only the listeners that never change. The listeners that depend on the loaded day are
     * rebound in getCalendarSuccess.
     */
    override fun initView() {
        rvActions.setHasFixedSize(true)
        rvActions.layoutManager = LinearLayoutManager(mainActivity!!)
        // Recolors the month header by reading CalendarView's private mMonthName field through
        // reflection. If a platform's CalendarView has no such field, or its value can't be read,
        // the exception is printed and the header keeps its default color.
        try {
            val mMonthName = calendarView.javaClass.getDeclaredField("mMonthName")
            mMonthName.isAccessible = true
            try {
                (mMonthName.get(calendarView) as TextView).setTextColor(resources.getColor(R.color.color_sent, null))
            }catch (f: IllegalArgumentException) {
                f.printStackTrace()
            } catch (f: IllegalAccessException) {
                f.printStackTrace()
            }
        } catch (f: NoSuchFieldException) {
            f.printStackTrace()
        }

        calendarView.setOnDateChangeListener(object : CalendarView.OnDateChangeListener {
            override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
                // CalendarView gives a zero-based month, so months 0 to 8 get a leading zero after
                // adding one: month 2 becomes "03" and month 10 becomes "11".
                val monString = if (month < 9) {
                    "0" + (month + 1)
                } else {
                    (month + 1).toString() + ""
                }
                // Pads single-digit days, so 5 becomes "05" and 12 stays "12".
                val dayString = if (dayOfMonth < 10) {
                    "0$dayOfMonth"
                } else {
                    dayOfMonth.toString() + ""
                }
                dateSelected = "$year/$monString/$dayString"
                tvDaySelect.text = dayOfMonth.toString()
                // Refetches with the current emailRequest, so a selected friend stays selected
                // while the user moves between dates.
                presenter.getCalendar(dateSelected, emailRequest)
            }
        })

        mAppBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The result is zero only when the bar is fully collapsed (|offset| equals
                // totalScrollRange); only then does the day number fade in, and any other offset
                // hides it at once.
                val seekPosition: Int = Math.abs(verticalOffset) - appBarLayout.totalScrollRange
                if (seekPosition == 0) {
                    tvDaySelect.visibility = View.VISIBLE
                    tvDaySelect.setAnimFadeIn(500)
                } else {
                    tvDaySelect.visibility = View.INVISIBLE
                    tvDaySelect.setAnimFadeOut(0)
                }
            }
        })

        tvSelectFriend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FragmentUtils.pushFragment(
                        mainActivity!!,
                        SelectFriendFragment.newInstance())
            }
        })

        // The dialog opens with the weight from the last load, and its result is saved under type
        // "weight".
        tvEditWeight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialogEditWeight(dataCalendar.weight, "weight")
            }
        })

        tvEditWater.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialogEditWeight(dataCalendar.water, "water")
            }
        })


    }

    /**
     * type serves both as the dialog's mode and as the request type. The entered value goes
     * straight to setNormalRequest, and setNormalCalendarSuccess then reloads the day.
     */
    private fun showDialogEditWeight(amount: String?, type: String) {
        val dialog = EditBodyWeightDialog.newInstance(amount, type)
        dialog.editWeightListener = object : EditBodyWeightListener {
            override fun onClickEditListener(dataWeight: String) {
                setNormalRequest(type, dataWeight )
            }
        }
        // Needs an attached activity; a null mainActivity throws here.
        dialog.show(mainActivity?.supportFragmentManager!!, EditBodyWeightDialog.TAG)
    }

    override fun initData() {
        adapter = ListActionAdapter(mainActivity!!)
        rvActions.adapter = adapter
        // Caps maxDate at the calendar's current date before moving to dateSelected, so days after
        // it can't be picked. CalendarView starts on the current time by default.
        calendarView.maxDate = calendarView.date
        calendarView.date = dateSelected.toDateLong()
        // Shows the day number without a leading zero, since it goes through toInt().
        tvDaySelect.text = dateSelected.getDayOfMonth().toInt().toString()
        // The first fetch. onResume also fetches, so a newly shown fragment can load twice.
        presenter.getCalendar(dateSelected, emailRequest)
    }

    override fun showEmpty() {
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    /**
     * Ignores type; every progress request shows the same loader.
     */
    override fun showProgress(type: Int?) {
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

    /**
     * Refetching on resume picks up changes made on pushed screens, such as edited actions or a
     * friend chosen in SelectFriendFragment.
     */
    override fun onResume() {
        super.onResume()
        presenter.getCalendar(dateSelected, emailRequest)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering in onAttach and unregistering in onDetach keeps the subscriptions alive
        // while another fragment is pushed on top, so events posted there arrive before this
        // fragment resumes.
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    /**
     * Acts only when isDelete is true, and always deletes for dateSelected. deleteAllActionSuccess
     * then reloads the day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteAllAction(bus: DeleteAllActionBus) {
        if (bus.isDelete) {
            presenter.deleteAllAction(dateSelected)
        }
    }

    /**
     * Only stores the friend; it makes no fetch here. The next getCalendar call, typically from
     * onResume, uses the new email.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectFriend(bus: SelectFriendBus) {
        this.friendModel = bus.pairingModel
        emailRequest = friendModel.email
    }

    /**
     * Redraws the whole day on every load. The listeners bound here capture this load's data, so
     * for example the menses toggle compares against the value that was loaded, not the checkbox
     * state.
     */
    override fun getCalendarSuccess(data: DataCalendarModel) {
        dataCalendar = data
        if (!data.weight.isNullOrBlank()) {
            tvWeight.visibility = View.VISIBLE
            tvWeight.text = "${data.weight} ${AppConstants.WEIGHT_UNIT}"
        } else {
            tvWeight.visibility = View.GONE
        }
        checkStatusMeals(data.meal.breakfast, btnBreakfastY, btnBreakfastN, tvStatusBreakfast, "breakfast")
        checkStatusMeals(data.meal.lunch, btnLunchY, btnLunchN, tvStatusLunch, "lunch")
        checkStatusMeals(data.meal.dinner, btnDinnerY, btnDinnerN, tvStatusDinner, "dinner")
        checkStatusMeals(data.meal.sideMeal, btnSideMealY, btnSideMealN, tvStatusSideMeal, "side_meals")

        val water = data.water
        // Water shows only when it is non-blank and not zero; "0" hides it and resets amountValue,
        // so no glass lines are drawn.
        if (!water.isNullOrBlank() && water?.toFloat() != 0f) {
            tvWater.visibility = View.VISIBLE
            tvWater.text = "${data.water} ${AppConstants.WATER_UNIT}"
            amountValue = water?.toFloat() ?: 0f
        } else {
            tvWater.visibility = View.GONE
            amountValue = 0f
        }
        // Must run after amountValue has been set for this load, because it draws from that field.
        showAmountOfWater()
        // Premium users get the tappable glass instead of the edit text. In friend mode
        // tvEditWater is hidden again further down.
        if (UserManager.userDetail.isPremium) {
            tvEditWater.visibility = View.GONE
            viewGlassOfWater.visibility = View.VISIBLE
        } else {
            tvEditWater.visibility = View.VISIBLE
            viewGlassOfWater.visibility = View.GONE
        }

        // A gender value of 1 hides the menses row and leaves the checkbox state untouched.
        if (data.gender == 1) {
            viewMenses.visibility = View.GONE
        } else {
            viewMenses.visibility = View.VISIBLE
            cbMenses.isChecked = (data.menses == 1)
        }
        // Sends the opposite of the loaded value: a menses of 1 sends "0", and any other value
        // sends "1".
        cbMenses.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (data.menses == 1) {
                    setNormalRequest("menses", "0")
                } else {
                    setNormalRequest("menses", "1")
                }
            }
        })
        adapter.refreshData()
        adapter.loadInitialDataSet(data.action)

        // With no actions, a noAction of 1 shows the "no action" label and line and hides the
        // button; any other value offers the button instead.
        if (data.action.isNullOrEmpty()) {
            tvEditAction.visibility = View.VISIBLE
            tvTotalTime.visibility = View.GONE
            if (data.noAction != 1) {
                tvNoAction.visibility = View.GONE
                viewLineNoAction.visibility = View.GONE
                btnNoAction.visibility = View.VISIBLE
            } else {
                tvNoAction.visibility = View.VISIBLE
                viewLineNoAction.visibility = View.VISIBLE
                btnNoAction.visibility = View.GONE
            }
        } else {
            btnNoAction.visibility = View.GONE
            tvNoAction.visibility = View.GONE
            viewLineNoAction.visibility = View.GONE
            tvEditAction.visibility = View.GONE
            tvTotalTime.visibility = View.VISIBLE
            // The total is the plain sum of each action's time, so times of 30 and 15 display as
            // "45" followed by the minutes string.
            var sumTime = 0
            data.action.forEach {
                sumTime+= it.time
            }
            tvTotalTime.text = "$sumTime ${resources.getString(R.string.str_minutes)}"
        }
        btnNoAction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Marks the day as having no action; after the reload, tvNoAction shows instead of
                // this button.
                setNormalRequest("action", "1")
            }
        })
        tvEditAction.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens action settings for the current date, tagged with this fragment's TAG.
                FragmentUtils.pushFragmentTag(
                        mainActivity!!,
                        SettingActionFragment.newInstance(dateSelected),
                        tag = TAG)

            }
        })

        // Setting friend
        if (emailRequest != UserManager.userDetail.email) {
            // Friend mode hides or disables every edit control. These views persist between loads,
            // so the own-mode branch below must switch each one back.
            tvSelectFriend.text = friendModel.name
            tvEditWeight.visibility = View.GONE
            tvEditWater.visibility = View.GONE
            cbMenses.isEnabled = false
            viewControllerAction.visibility = View.GONE
            tvTotalTime.setDrawableEnd(0)
            // Replaces the own-mode listeners with no-ops so tapping the total or the glass does
            // nothing for a friend.
            tvTotalTime.setOnClickListener { }
            viewGlassOfWater.setOnClickListener { }
            // Each section follows the friend's sharing flag for it.
            checkFriendSetting(data.isShowWeight, viewBodyWeight)
            checkFriendSetting(data.isShowMeal, viewMeal)
            checkFriendSetting(data.isShowAction, viewAction)
            checkFriendSetting(data.isShowWater, viewAmountWater)
            // Shared or not, a man's day has no menses row, as in own mode.
            checkFriendSetting(data.isShowMenses && data.gender != 1, viewMenses)

        } else {
            // Restores what friend mode turned off. tvEditWater is left to the premium check
            // above, which already ran on this load.
            tvSelectFriend.text = resources.getString(R.string.str_friends)
            tvEditWeight.visibility = View.VISIBLE
            cbMenses.isEnabled = true
            viewControllerAction.visibility = View.VISIBLE
            tvTotalTime.setDrawableEnd(R.drawable.ic_pencil)
            tvTotalTime.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping the total behaves exactly like tapping tvEditAction.
                    tvEditAction.performClick()
                }
            })
            // Each tap adds half a unit; once the container holds 8 lines the amount resets to 0
            viewGlassOfWater.setOnClickListener {
                // Example: an amount of 1.5 draws 3 lines, so the tap sends 2.0. An amount of 4
                // draws 8 lines, so the tap sends 0.
                val roundedAmount = amountValue.roundToHalf()
                val newAmount = if (llContainWater.childCount < 8) {
                    roundedAmount + 0.5f
                } else {
                    0f
                }
                setNormalRequest("water", newAmount.toString())
            }
        }
    }

    /**
     * Reloads after every saved edit, so the screen always shows the server's state, not a local
     * guess.
     */
    override fun setNormalCalendarSuccess() {
        presenter.getCalendar(dateSelected, emailRequest)
    }

    override fun deleteAllActionSuccess() {
        presenter.getCalendar(dateSelected, emailRequest)
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden sections take no space.
     */
    private fun checkFriendSetting(isShowSetting: Boolean, viewMain: View) {
        if (isShowSetting) {
            viewMain.visibility = View.VISIBLE
        } else {
            viewMain.visibility = View.GONE
        }
    }

    /**
     * A null status means the meal is unanswered and shows the Y/N buttons; 1 shows "eaten", and
     * any other value shows "not eaten".
     */
    private fun checkStatusMeals(status: Int?, btnY: TextView, btnN: TextView, tvStatus: TextView, typeMeal: String ) {
        if (status == null) {
            btnN.visibility = View.VISIBLE
            btnY.visibility = View.VISIBLE
            tvStatus.visibility = View.GONE
        } else {
            btnN.visibility = View.GONE
            btnY.visibility = View.GONE
            tvStatus.visibility = View.VISIBLE
            if (status == 1) {
                tvStatus.text = resources.getString(R.string.str_eaten)
            } else {
                tvStatus.text = resources.getString(R.string.str_no_eat)
            }
        }
        // Setting friend
        if (emailRequest != UserManager.userDetail.email) {
            // In friend mode the buttons stay hidden even for an unanswered meal, so neither the
            // buttons nor the status text shows.
            btnN.visibility = View.GONE
            btnY.visibility = View.GONE
            tvStatus.setDrawableEnd(0)
            tvStatus.setOnClickListener { }
        } else {
            tvStatus.setDrawableEnd(R.drawable.ic_pencil)
            // In own mode, tapping an answered status brings the Y/N buttons back so the answer
            // can be changed.
            tvStatus.setOnClickListener {
                btnN.visibility = View.VISIBLE
                btnY.visibility = View.VISIBLE
                tvStatus.visibility = View.GONE
            }
        }
        // Both buttons are rebound on every load. They send under typeMeal, the request type for
        // this meal.
        btnY.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setNormalRequest(typeMeal, "1")
            }
        })
        btnN.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setNormalRequest(typeMeal, "0")
            }
        })

    }

    /**
     * The request always uses dateSelected at send time, so an edit applies to whichever day is
     * showing.
     */
    private fun setNormalRequest(type: String, value: String) {
        normalCalendarRequest.date = dateSelected
        normalCalendarRequest.type = type
        normalCalendarRequest.value = value
        presenter.setNormalCalendar(normalCalendarRequest)
    }

    private fun showAmountOfWater() {
        // Clearing first keeps repeated loads from stacking lines on top of the earlier ones.
        llContainWater.removeAllViewsInLayout()
        if (amountValue > 0) {
            // Draws amount×2 rounded lines: 1.5 gives 3 and 1.2 gives 2. An amount of 0.2 rounds
            // to 0, which makes the range 0..-1 empty, so no lines are drawn.
            for (index in 0..(amountValue * 2).roundToInt() - 1) {
                val waterLine = ViewLineOfWater(mainActivity!!)
                llContainWater.addView(waterLine)
            }
        }
    }

    companion object {
        @JvmStatic
        val TAG = "CalendarFragment"
        @JvmStatic
        val KEY_DATE_DEFAULT = "KEY_DATE_DEFAULT"
        /**
         * The date string becomes dateSelected, and initData parses it with toDateLong and
         * getDayOfMonth.
         */
        fun newInstance(date: String): CalendarFragment {
            val bundle = Bundle()
            bundle.putString(KEY_DATE_DEFAULT, date)
            val fragment = CalendarFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
