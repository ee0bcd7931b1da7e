/*
 * Shows the actions recorded for one date in a list whose rows open with a horizontal swipe, and
 * lets the user add an exercise, edit an action's time or delete an action. The date comes in
 * through the fragment arguments. Every load, delete and update goes through the presenter, and
 * its success callbacks refresh the adapter. Premium users get the exercise list screen and a time
 * picker, while other users get simpler dialogs. Every time entered in a dialog passes through
 * addOrUpdateTime, which range-checks it before building one shared request type.
 */
package jp.dortetec.pirago.view.settingaction

import android.os.Bundle
import android.widget.Button

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import atownsend.swipeopenhelper.SwipeOpenItemTouchHelper

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ActionModel
import jp.dortetec.pirago.commons.api.model.DataCalendarModel
import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.AddExerciseListener
import jp.dortetec.pirago.commons.listener.EditActionTimeListener
import jp.dortetec.pirago.commons.listener.SettingActionListener
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.dialog.AddExerciseDialog
import jp.dortetec.pirago.view.dialog.EditActionTimeDialog
import jp.dortetec.pirago.view.dialog.EditActionTimePickerDialog
import jp.dortetec.pirago.view.listexercise.ListExerciseFragment
import jp.dortetec.pirago.view.settingaction.adapter.SettingActionAdapter

class SettingActionFragment : BaseFragment(), SettingActionContract.View, SettingActionListener {

    private lateinit var rvActions: RecyclerView
    private lateinit var btnAddExercise: Button
    private lateinit var helper: SwipeOpenItemTouchHelper
    private lateinit var adapter: SettingActionAdapter
    /**
     * initializePresenter attaches this fragment as the view that the presenter's results are sent
     * to.
     */
    private var presenter = SettingActionPresenter()
    /**
     * Stays empty until handleArguments reads KEY_DATE. It is used as the title, as the date of
     * every request and as the argument for the exercise list.
     */
    private var dateSelected = ""

    companion object {
        /**
         * Stores the date under KEY_DATE so that handleArguments can read it back when the
         * fragment is set up.
         */
        fun newInstance(date: String): SettingActionFragment {
            val args = Bundle()
            val fragment = SettingActionFragment()
            args.putString(KEY_DATE, date)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        val TAG = "SettingActionFragment"
        @JvmStatic
        val KEY_DATE = "KEY_DATE"
    }

    override fun setUpView() {
        super.setUpView()
        // rootView must already be inflated here, because the !! throws if it is null.
        btnAddExercise = rootView!!.findViewById(R.id.btnAddExercise)
        rvActions = rootView!!.findViewById(R.id.rvActions)
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        if (arguments != null)
            // dateSelected is passed as the default, so a missing key leaves the date as it was
            // (empty at first).
            dateSelected = arguments.getString(KEY_DATE, dateSelected)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting_action
    }

    override fun initView() {
        updateTitle("$dateSelected ${resources.getString(R.string.str_motion)}")
        rvActions.setHasFixedSize(true)
        rvActions.layoutManager = LinearLayoutManager(mainActivity!!)
        // Swiping is allowed in both horizontal directions. The helper is only attached to the
        // list in initData, after the adapter is set.
        val callback = SwipeOpenItemTouchHelper.SimpleCallback(ItemTouchHelper.START or ItemTouchHelper.END)
        this.helper = SwipeOpenItemTouchHelper(callback)
        btnAddExercise.setOnClickListener {
            // Premium users pick from the full exercise list screen, and this fragment is pushed
            // under TAG. Other users type a name and time in a dialog instead.
            if (UserManager.getUserDetail().isPremium)
                FragmentUtils.pushFragmentTag(mainActivity!!, ListExerciseFragment.newInstance(dateSelected), tag = TAG)
            else
                showDialogAddExercise()
        }
    }

    override fun initData() {
        adapter = SettingActionAdapter(mainActivity!!)
        adapter.settingActionListener = this
        rvActions.adapter = adapter
        helper.attachToRecyclerView(rvActions)
        helper.setCloseOnAction(true)
        // onResume requests the same date again, so the list also reloads each time the fragment
        // comes back to the foreground.
        presenter.getCalendar(dateSelected)
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getTitleResCustom(): String {
        return dateSelected
    }

    override fun showProgress(type: Int?) {
        // The type argument is ignored, and every request shows the same loading indicator.
        initialLoadingProgress()
    }

    override fun showEmpty() {

    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
    }

    override fun onResume() {
        super.onResume()
        presenter.getCalendar(dateSelected)
    }

    override fun getCalendarSuccess(data: DataCalendarModel) {
        // This runs after every successful load, including the reload that follows a time update.
        // refreshData is called before the day's action list is handed to the adapter.
        adapter.refreshData()
        adapter.loadInitialDataSet(data.action)
    }

    override fun deleteActionSuccess(actionId: Int) {
        // Only the row whose id matches is removed. If no row matches, the list stays as it is and
        // nothing is reloaded.
        adapter.dataSet.find {
            it.id == actionId
        }?.let {
            adapter.removeItem(it)
        }
    }

    override fun updateActionTimeSuccess() {
        // The whole day is fetched again instead of editing one row locally, so the list shows the
        // times that the server returns.
        presenter.getCalendar(dateSelected)
    }

    override fun onException(error: Exception) {

    }

    override fun onClickEditTime(item: ActionModel) {
        // Premium users get the picker dialog, and other users get the basic edit dialog. Both
        // report back through addOrUpdateTime.
        if (UserManager.getUserDetail().isPremium)
            showEditTimePicker(item)
        else
            showEditTimeBasic(item)
    }

    override fun onClickDeleteAction(item: ActionModel) {
        // The row stays visible until the server answers with code 200, and then
        // deleteActionSuccess removes it.
        presenter.deleteAction(dateSelected, item.id)
    }

    private fun showDialogAddExercise() {
        val dialog = AddExerciseDialog.newInstance()
        dialog.listener = object : AddExerciseListener {
            override fun addExerciseListener(name: String, time: String) {
                // A name with a null actionId makes the request add a new action on dateSelected.
                addOrUpdateTime(name, null, time)
            }
        }
        dialog.show(mainActivity?.supportFragmentManager!!, AddExerciseDialog.TAG)
    }

    private fun showEditTimePicker(item: ActionModel) {
        // The current time is passed to the dialog as a string to use as its starting value.
        val dialog = EditActionTimePickerDialog.newInstance(item.time.toString())
        dialog.listener = object : EditActionTimeListener {
            override fun onClickEditListener(time: String) {
                // An actionId with a null name makes the request change the time of the existing
                // action.
                addOrUpdateTime(null, item.id.toString(), time)
            }
        }
        dialog.show(mainActivity?.supportFragmentManager!!, EditActionTimePickerDialog.TAG)
    }

    private fun showEditTimeBasic(item: ActionModel) {
        val dialog = EditActionTimeDialog.newInstance(item.time.toString())
        dialog.listener = object : EditActionTimeListener {
            override fun onClickEditListener(time: String) {
                addOrUpdateTime(null, item.id.toString(), time)
            }
        }
        dialog.show(mainActivity?.supportFragmentManager!!, EditActionTimeDialog.TAG)
    }

    private fun addOrUpdateTime(name: String?, actionId: String?, time: String) {
        // toInt throws on text that is not an integer. Only values from 1 to 1439 are sent. 0 or
        // less, or anything above 1439, shows the alert, and no request is made.
        if (time.toInt() <= 0 || time.toInt() > 1439)
            mainActivity?.alert(resources.getString(R.string.msg_over_body_weight))
        else {
            // Only the non-null one of name and actionId is set, so the same request serves both
            // adding and editing.
            val request = UpdateActionRequest()
            request.date = dateSelected
            // The string is sent exactly as typed, not the parsed number. For example, "090"
            // passes the check as 90 but is still sent as "090".
            request.value = time
            if (name != null)
                request.name = name
            if (actionId != null)
                request.actionId = actionId
            presenter.updateActionTime(request)
        }
    }
}
