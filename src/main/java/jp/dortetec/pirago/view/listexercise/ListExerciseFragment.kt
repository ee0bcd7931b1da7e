/*
 * Shows the exercises fetched by ListExercisePresenter and opens SubExerciseFragment for the
 * tapped one, passing along the date string this screen was created with. The date only travels
 * through this fragment; the list request does not take it.
 */
package jp.dortetec.pirago.view.listexercise

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ExerciseModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.view.listexercise.adapter.ListExerciseAdapter
import jp.dortetec.pirago.view.subexercise.SubExerciseFragment

/**
 * The exercises to pick from for the given day; a pick opens its sub-exercises.
 */
class ListExerciseFragment : BaseFragment(), ListExerciseContract.View, OnRecyclerViewItemClick<ExerciseModel> {

    companion object {
        @JvmStatic
        val TAG = "ListExerciseFragment"
        private const val KEY_DATE = "KEY_DATE"

        fun newInstance(date: String): ListExerciseFragment {
            val fragment = ListExerciseFragment()
            fragment.arguments = Bundle().apply { putString(KEY_DATE, date) }
            return fragment
        }
    }

    private val presenter = ListExercisePresenter()
    private lateinit var rvExercise: RecyclerView
    private lateinit var adapter: ListExerciseAdapter
    private var date = ""

    override fun getLayoutId(): Int = R.layout.fragment_list_exercise
    override fun getTitleResId(): Int = R.string.str_motion

    override fun handleArguments(arguments: Bundle?) {
        // Without arguments or without the key, date stays the empty string it started as.
        date = arguments?.getString(KEY_DATE) ?: date
    }

    override fun setUpView() {
        super.setUpView()
        rvExercise = rootView!!.findViewById(R.id.rvExercise)
    }

    override fun initView() {
        rvExercise.layoutManager = LinearLayoutManager(mainActivity!!)
    }

    override fun initData() {
        adapter = ListExerciseAdapter(mainActivity!!)
        adapter.onRecyclerViewItemClick = this
        rvExercise.adapter = adapter
        // The fetch starts only after the adapter exists, so the answer always has a list to fill.
        presenter.getListExercise()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getListExerciseSuccess(data: List<ExerciseModel>) {
        // The list is cleared before the new data goes in, so a second answer replaces the list
        // rather than appending to it.
        adapter.refreshData()
        adapter.loadInitialDataSet(data)
    }

    override fun onItemClick(view: View, item: ExerciseModel?) {
        // A null item opens nothing.
        item?.let { FragmentUtils.pushFragment(mainActivity!!, SubExerciseFragment.newInstance(it, date)) }
    }

    override fun showProgress(type: Int?) {
        // The type is ignored: every request shows the same initial progress.
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun onError(message: String?) {
        mainActivity?.alert(message)
    }

    override fun onException(error: Exception) {
    }

    override fun showEmpty() {
    }
}
