/*
 * Pairing screen that switches between a friends list and a friend-request list inside a
 * non-swipeable ViewPager. setUpView finds the two buttons and the pager, initView ties each
 * button to a page index, and initData fills the pager. The page order from initData must match
 * the button indices and the page listener: FriendsFragment is 0 and FriendsRequestFragment is 1.
 * Page scrolling restyles the buttons so the current page's button looks active. While the
 * fragment is attached, it listens on the event bus for friend and request counts and writes them
 * into the button labels.
 */
package jp.dortetec.pirago.view.pairing

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.base.recycler.adapter.FragmentViewPagerAdapter
import jp.dortetec.pirago.commons.bus.CountFriendsBus
import jp.dortetec.pirago.commons.bus.CountFriendsRequestBus
import jp.dortetec.pirago.commons.customview.NonSwipeableViewPager
import jp.dortetec.pirago.commons.utils.EventBusHelper
import jp.dortetec.pirago.view.friends.FriendsFragment
import jp.dortetec.pirago.view.friendsrequest.FriendsRequestFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PairingFragment : BaseFragment(), PairingContract.View {
    /**
     * Created with the fragment and bound to it in initializePresenter.
     */
    val presenter: PairingPresenter = PairingPresenter()

    private lateinit var btnFriendsRequest: Button

    private lateinit var btnFriends: Button

    private lateinit var viewPager: NonSwipeableViewPager
    private lateinit var adapter: FragmentViewPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_pairing
    }

    override fun getTitleResId(): Int {
        return R.string.str_pairing
    }

    override fun setUpView() {
        super.setUpView()

        // The lateinit fields are set only here, so initView, initData and the bus handlers depend
        // on this having run first; rootView must already be inflated.
        btnFriendsRequest = rootView!!.findViewById(R.id.btnFriendsRequest)
        btnFriends = rootView!!.findViewById(R.id.btnFriends)
        viewPager = rootView!!.findViewById(R.id.viewPager)
    }

    override fun initView() {
        btnFriends.setOnClickListener {
            // Index 0 is FriendsFragment, the first page added in initData.
            viewPager.currentItem = 0
        }

        btnFriendsRequest.setOnClickListener {
            viewPager.currentItem = 1
        }
    }

    override fun initData() {
        val listFragment: MutableList<Fragment> = mutableListOf()
        listFragment.add(FriendsFragment.newInstance())
        listFragment.add(FriendsRequestFragment.newInstance())

        // childFragmentManager makes the two pages child fragments of this one.
        adapter = FragmentViewPagerAdapter(childFragmentManager)
        adapter.addListFragment(listFragment)

        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            // position is the page at the left edge. While the user drags from page 0 toward page
            // 1 it stays 0, so the friends button stays active until page 1 settles.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position == 0) {
                    setStateOn(btnFriends)
                    setStateOff(btnFriendsRequest)
                } else {
                    setStateOn(btnFriendsRequest)
                    setStateOff(btnFriends)
                }
            }

            override fun onPageSelected(position: Int) {}
        })
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (view != null) {
            // removeAllViews clears every child of the parent container, not only this fragment's
            // view.
            val parent = view!!.parent as ViewGroup?
            parent?.removeAllViews()
        }
    }

    override fun onDestroyView() {
        if (view != null) {
            val parent = view!!.parent as ViewGroup?
            parent?.removeAllViews()
        }
        super.onDestroyView()
    }

    private fun setStateOn(button: Button?) {
        // resources needs the fragment to be attached.
        button?.setTextColor(resources.getColor(R.color.white, null))
        button?.background = resources.getDrawable(R.drawable.bg_button_pager_on, null)
    }

    private fun setStateOff(button: Button?) {
        button?.setTextColor(resources.getColor(R.color.text_default, null))
        button?.background = resources.getDrawable(R.drawable.bg_button_pager_off, null)
    }

    override fun showProgress(type: Int?) {}

    override fun hideProgress() {}

    override fun onException(error: Exception) {}

    override fun showEmpty() {}

    override fun onError(message: String?) {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration follows attachment and is undone in onDetach, so counts are received only
        // while the fragment is attached.
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFriends(countFriendsBus: CountFriendsBus) {
        // The handler runs on the main thread; a count of 3 gives the label "<str_friends> (3)".
        btnFriends.text =
            resources.getString(R.string.str_friends) + " (" + countFriendsBus.numberFriends + ")"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRequest(countFriendsBus: CountFriendsRequestBus) {
        // The label is built the same way, from the invitation string and the request count.
        btnFriendsRequest.text =
            resources.getString(R.string.str_invitation) + " (" + countFriendsBus.numberFriends + ")"
    }

    companion object {
        @JvmStatic
        val TAG = "PairingFragment"
        fun newInstance(): PairingFragment {
            return PairingFragment()
        }
    }
}
