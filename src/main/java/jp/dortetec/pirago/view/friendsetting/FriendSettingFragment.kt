/*
 * Edits one friend's show flags (weight, meal, action, water, menses) and can remove that friend.
 * The PairingModel arrives in the arguments bundle built by newInstance, and its email keys every
 * presenter call. A toggle click sends one setting key, a successful set triggers a fresh fetch,
 * and the fetched flags overwrite the toggles, so the screen ends up showing the server's state.
 * Removal posts a RemoveFriendBus event and leaves the screen.
 */
package jp.dortetec.pirago.view.friendsetting

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ToggleButton

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.DataFriendSettingModel
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.bus.RemoveFriendBus
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.EventBusHelper

class FriendSettingFragment : BaseFragment(), FriendSettingContract.View {
    /**
     * The presenter lives as long as the fragment, and attachView in initializePresenter must run
     * before its callbacks can reach this view.
     */
    val presenter = FriendSettingPresenter()
    /**
     * This empty default is kept when the arguments lack a PairingModel, and presenter calls then
     * go out with the default's email.
     */
    private var pairingModel: PairingModel = PairingModel()
    private lateinit var cbSettingBody: ToggleButton
    private lateinit var cbSettingMeal: ToggleButton
    private lateinit var cbSettingMotion: ToggleButton
    private lateinit var cbSettingAmount: ToggleButton
    private lateinit var cbSettingMenstruation: ToggleButton
    private lateinit var btnRemoveFriend: Button

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)

        arguments?.let {
            pairingModel = it.getParcelable(KEY_PAIRING_MODEL) ?: pairingModel
        }
    }

    override fun setUpView() {
        super.setUpView()
        cbSettingBody = rootView!!.findViewById(R.id.cbSettingBody)
        cbSettingMeal = rootView!!.findViewById(R.id.cbSettingMeal)
        cbSettingMotion = rootView!!.findViewById(R.id.cbSettingMotion)
        cbSettingAmount = rootView!!.findViewById(R.id.cbSettingAmount)
        cbSettingMenstruation = rootView!!.findViewById(R.id.cbSettingMenstruation)
        btnRemoveFriend = rootView!!.findViewById(R.id.btnRemoveFriend)
    }

    override fun initView() {
        // Needs setUpView to have bound the views and handleArguments to have set pairingModel,
        // since both are read here.
        updateTitle(pairingModel.name)

        // Ask for confirmation before removing the friend
        btnRemoveFriend.setOnClickListener {
            getMainActivity()?.alert(
                resources.getString(R.string.msg_delete_friend),
                null,
                resources.getString(R.string.str_delete),
                { presenter.removeFriend(pairingModel.email) },
                resources.getString(R.string.cancel),
                null
            )
        }

        // The menstruation toggle appears only when the current user's gender is 0, and GONE also
        // frees its layout space.
        if (UserManager.userDetail.gender == 0)
            cbSettingMenstruation.visibility = View.VISIBLE
        else
            cbSettingMenstruation.visibility = View.GONE

        // Each click sends only a key, not the new checked state; the toggle flips locally at once
        // and is later reset from the re-fetched settings.
        cbSettingBody.setOnClickListener {
            presenter.setFriendSetting(pairingModel.email, "weight")
        }

        cbSettingMeal.setOnClickListener {
            presenter.setFriendSetting(pairingModel.email, "meal")
        }

        cbSettingMotion.setOnClickListener {
            presenter.setFriendSetting(pairingModel.email, "action")
        }

        cbSettingAmount.setOnClickListener {
            presenter.setFriendSetting(pairingModel.email, "water")
        }

        cbSettingMenstruation.setOnClickListener {
            presenter.setFriendSetting(pairingModel.email, "menses")
        }
    }

    override fun initData() {
        presenter.getFriendSetting(pairingModel.email)
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_friend_setting
    }

    override fun onError(message: String?) {
        getMainActivity()?.alert(message)
    }

    /**
     * Exceptions are dropped without notice; only onError shows an alert.
     */
    override fun onException(error: Exception) {}

    /**
     * The type argument is ignored, so every request shows the same loading state.
     */
    override fun showProgress(type: Int?) {
        initialLoadingProgress()
    }

    override fun hideProgress() {
        initialResponseHandled()
    }

    override fun showEmpty() {}

    override fun removeFriendSuccess() {
        // Send event remove friend by UID
        EventBusHelper.post(RemoveFriendBus(pairingModel.UID))
        // The event goes out before leaving the screen, so subscribers can drop the friend with
        // this UID.
        getMainActivity()?.popBackStack()
    }

    override fun getFriendSettingSuccess(data: DataFriendSettingModel) {
        cbSettingBody.isChecked = data.isShowWeight
        cbSettingMeal.isChecked = data.isShowMeal
        cbSettingMotion.isChecked = data.isShowAction
        cbSettingAmount.isChecked = data.isShowWater
        cbSettingMenstruation.isChecked = data.isShowMenses
    }

    override fun setFriendSettingSuccess() {
        // Re-fetching after each change makes getFriendSettingSuccess the one place the toggles
        // take their checked state from.
        presenter.getFriendSetting(pairingModel.email)
    }

    companion object {
        @JvmStatic
        val TAG = "FriendSettingFragment"
        @JvmStatic
        val KEY_PAIRING_MODEL = "KEY_PAIRING_MODEL"

        fun newInstance(item: PairingModel): FriendSettingFragment {
            val bundle = Bundle()
            val fragment = FriendSettingFragment()
            bundle.putParcelable(KEY_PAIRING_MODEL, item)
            fragment.arguments = bundle
            return fragment
        }
    }
}
