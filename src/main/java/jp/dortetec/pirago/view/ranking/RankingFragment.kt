/*
 * Shows the ranking screen as two pages: a meal ranking and a before/after ranking, held in a
 * ViewPager. setUpView binds the buttons and pager from the root view. initView makes each button
 * jump to its page. initData fills the pager and restyles the buttons as pages scroll. The views
 * are nullable and used through safe calls, so a missing view turns a step into a no-op rather
 * than a crash.
 */
package jp.dortetec.pirago.view.ranking

import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.base.recycler.adapter.FragmentViewPagerAdapter
import jp.dortetec.pirago.commons.customview.NonSwipeableViewPager
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.view.rankingbeforeafter.RankingBeforeAfterFragment
import jp.dortetec.pirago.view.rankingmeal.RankingMealFragment

class RankingFragment : BaseFragment(), RankingContract.View {

    /**
     * Created with the fragment; initializePresenter attaches this view to it.
     */
    var presenter: RankingPresenter = RankingPresenter()

    private var btnMeal: Button? = null
    private var btnBeforeAfter: Button? = null
    private var viewPager: NonSwipeableViewPager? = null
    private var adapter: FragmentViewPagerAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_ranking
    }

    override fun getTitleResId(): Int {
        return R.string.str_title_ranking
    }

    override fun setUpView() {
        super.setUpView()
        btnMeal = rootView?.findViewById(R.id.btnMeal)
        btnBeforeAfter = rootView?.findViewById(R.id.btnBeforeAfter)
        viewPager = rootView?.findViewById(R.id.viewPager)
    }

    override fun initView() {

        // Page indexes follow the order of listFragment in initData: 0 is the meal ranking, 1 the
        // before/after ranking.
        btnMeal?.setOnClickListener { viewPager?.currentItem = 0 }
        btnBeforeAfter?.setOnClickListener { viewPager?.currentItem = 1 }

    }

    override fun initData() {

        // This order fixes the indexes used by the button listeners and by onPageScrolled.
        val listFragment = mutableListOf<Fragment>(
                RankingMealFragment.newInstance(),
                RankingBeforeAfterFragment.newInstance()
        )

        // childFragmentManager makes the page fragments children of this fragment rather than of
        // the activity.
        adapter = FragmentViewPagerAdapter(childFragmentManager)
        adapter?.addListFragment(listFragment)
        viewPager?.adapter = adapter

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // ViewPager reports the leftmost visible page as position. Dragging from 0 toward 1
            // keeps position at 0 until page 1 settles, so the meal button stays highlighted until
            // then. Going back from 1, position drops to 0 as soon as page 0 shows.
            override fun onPageScrolled(position: Int, pOffset: Float, pOffsetPixels: Int) {
                if (position == 0) {
                    setStateOn(btnMeal)
                    setStateOff(btnBeforeAfter)
                } else {
                    setStateOn(btnBeforeAfter)
                    setStateOff(btnMeal)
                }
            }

            override fun onPageSelected(position: Int) {

            }
        })

    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {

    }

    override fun showEmpty() {

    }

    override fun hideProgress() {

    }

    /**
     * Errors are shown as an alert on the host activity; nothing is shown when mainActivity is
     * null.
     */
    override fun onError(message: String?) {
        mainActivity?.alert(message)
    }

    override fun onException(error: Exception) {

    }

    override fun onDestroy() {
        super.onDestroy()
        if (view != null) {
            val parentView: ViewGroup? = view!!.parent as ViewGroup?
            parentView?.removeAllViews()
        }
    }

    override fun onDestroyView() {
        // Clears every child of the container holding this fragment's root view, before the base
        // teardown runs; onDestroy repeats this if a view still exists then.
        if (view != null) {
            val parentView: ViewGroup? = view!!.parent as ViewGroup?
            parentView?.removeAllViews()
        }
        super.onDestroyView()
    }

    /**
     * Highlighted tab style. setStateOff applies the default text colour and background. Both do
     * nothing for a null button.
     */
    private fun setStateOn(button: Button?) {
        button?.setTextColor(resources.getColor(R.color.white, null))
        button?.background = resources.getDrawable(R.drawable.bg_button_pager_on, null)
    }

    private fun setStateOff(button: Button?) {
        button?.setTextColor(resources.getColor(R.color.text_default, null))
        button?.background = resources.getDrawable(R.drawable.bg_button_pager_off, null)
    }

    companion object {
        @JvmStatic
        val TAG = "RankingFragment"

        fun newInstance(): RankingFragment {
            return RankingFragment()
        }
    }
}
