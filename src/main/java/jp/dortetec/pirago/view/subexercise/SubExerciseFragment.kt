/*
 * Lists the sub-exercises of one ExerciseModel for a chosen date and lets the user register one as
 * an action through SubExercisePresenter. Arguments from newInstance supply the exercise and date,
 * setUpView finds the views, initView sets the title and buttons, and initData fills the adapter.
 * The steps must run in that order, because each reads lateinit fields set by the one before it.
 * Registering a row builds an UpdateActionRequest and leaves the network call and response checks
 * to the presenter.
 */
package jp.dortetec.pirago.view.subexercise

import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ExerciseModel
import jp.dortetec.pirago.commons.api.model.SubExerciseModel
import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.DeleteAllActionBus
import jp.dortetec.pirago.commons.extensions.toast
import jp.dortetec.pirago.commons.listener.SubExerciseListener
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.view.calendar.CalendarFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.settingaction.SettingActionFragment
import jp.dortetec.pirago.view.subexercise.adapter.SubExerciseAdapter

class SubExerciseFragment : BaseFragment(), SubExerciseContract.View, SubExerciseListener {
    private lateinit var rvSubExercise: RecyclerView
    private lateinit var btnConfirmRegistration: Button
    private lateinit var btnClearAllExercise: Button
    private lateinit var adapter: SubExerciseAdapter
    private lateinit var exerciseModel: ExerciseModel
    private val presenter = SubExercisePresenter()
    /**
     * Stays empty when the arguments carry no date, and that empty string is then sent as the
     * request date.
     */
    private var dateSelected: String = ""

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        // With no arguments, exerciseModel stays unset and the later initView call would throw
        // when reading it.
        arguments ?: return
        // The fallback only works if exerciseModel was already set. On a first call with no
        // parcel, it reads the unset lateinit field and throws.
        exerciseModel = arguments.getParcelable(KEY_DATA_EXERCISE) ?: exerciseModel
        dateSelected = arguments.getString(KEY_DATE, dateSelected)
    }

    override fun setUpView() {
        super.setUpView()
        // Needs the root view to be inflated already, since the non-null assertion throws
        // otherwise.
        rvSubExercise = getRootView()!!.findViewById(R.id.rvSubExercise)
        btnConfirmRegistration = getRootView()!!.findViewById(R.id.btnConfirmRegistration)
        btnClearAllExercise = getRootView()!!.findViewById(R.id.btnClearAllExercise)
    }

    override fun initView() {
        updateTitle(exerciseModel.name)
        rvSubExercise.setHasFixedSize(true)
        rvSubExercise.layoutManager = LinearLayoutManager(getMainActivity()!!)
        btnConfirmRegistration.setOnClickListener {
            // Confirming pops the back stack to the setting-action screen by its tag.
            getMainActivity()?.popTagBackStack(
                SettingActionFragment.TAG
            )
        }
        btnClearAllExercise.setOnClickListener {
            // The delete-all event is posted before leaving, so listeners get it while the
            // calendar screen comes back into view.
            EventBusHelper.post(DeleteAllActionBus(true))
            getMainActivity()?.popTagBackStack(
                CalendarFragment.TAG
            )
        }
    }

    override fun initData() {
        adapter = SubExerciseAdapter(getMainActivity()!!)
        // Row register taps come back to onClickRegisterListener on this fragment.
        adapter.onClickRegisterListener = this
        rvSubExercise.adapter = adapter
        // The adapter gets the sub-exercise list carried inside the exercise passed through the
        // arguments.
        adapter.loadInitialDataSet(exerciseModel.data)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sub_exercise
    }

    override fun initializePresenter() {
        // Attaching lets the presenter call back into this fragment for progress, errors and
        // success.
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        getMainActivity()?.toast(message)
    }

    override fun onException(error: Exception) {
    }

    override fun showEmpty() {
    }

    override fun onClickRegisterListener(item: SubExerciseModel) {
        val request = UpdateActionRequest()
        request.date = dateSelected
        request.name = item.name
        // The value is always the fixed string "10", whichever row was tapped.
        request.value = "10"
        presenter.addAction(request)
    }

    override fun addActionSuccess() {
    }

    companion object {
        @JvmStatic
        val KEY_DATA_EXERCISE = "KEY_DATA_EXERCISE"
        @JvmStatic
        val KEY_DATE = "KEY_DATE"
        @JvmStatic
        val TAG = "SubExerciseFragment"
        /**
         * Builds the fragment with the exercise and date stored under the same keys that
         * handleArguments reads back.
         */
        fun newInstance(exercise: ExerciseModel, date: String): SubExerciseFragment {
            val args = Bundle()
            val fragment = SubExerciseFragment()
            args.putParcelable(KEY_DATA_EXERCISE, exercise)
            args.putString(KEY_DATE, date)
            fragment.arguments = args
            return fragment
        }
    }
}
