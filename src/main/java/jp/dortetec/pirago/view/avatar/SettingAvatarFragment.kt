/*
 * Lets the user build an avatar from gender, body, skin, clothes, hair style and hair color,
 * previews it as an image loaded from the server, and saves it through the presenter. Loading runs
 * in a fixed order: initData asks for attributes, getAttributesSuccess stores per-gender defaults
 * and the starting gender and then requests all options, and getAllBodySuccess checks the matching
 * radio button and calls updateList. updateList filters the option lists by gender and limits hair
 * colors by the chosen hair style, and setBodyDefault moves each selected id onto its list and
 * reloads the preview. A pick in a popup list changes one id and reloads the preview, and saving
 * is blocked with an upgrade prompt when a non-premium user has chosen any premium option.
 */
package jp.dortetec.pirago.view.avatar

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.ListPopupWindow

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.AllAttributesModel
import jp.dortetec.pirago.commons.api.model.AttributeModel
import jp.dortetec.pirago.commons.api.model.DataAttributeModel
import jp.dortetec.pirago.commons.api.model.TypeModel
import jp.dortetec.pirago.commons.api.request.SetAvatarRequest
import jp.dortetec.pirago.commons.base.BaseFragment
import jp.dortetec.pirago.commons.extensions.alert
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.FragmentUtils
import jp.dortetec.pirago.commons.utils.ImageUtils
import jp.dortetec.pirago.view.avatar.adapter.SpinnerAdapter
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.premium.UpgradePremiumFragment

class SettingAvatarFragment : BaseFragment(), SettingAvatarContract.View {
    /**
     * Read from the arguments. Only the value 1 has an effect here, in getLeftIconId, where it
     * shows ic_none as the left icon; any other value returns 0.
     */
    private var keyFlow: Int = 0

    private var tvBodyWeight: TextView? = null
    private var tvSkinColor: TextView? = null
    private var tvHairStyle: TextView? = null
    private var tvHairColor: TextView? = null
    private var tvClothes: TextView? = null
    private var radioGroup: RadioGroup? = null
    private var rbMale: RadioButton? = null
    private var rbFemale: RadioButton? = null
    private var imgBody: ImageView? = null
    private var btnSave: Button? = null
    private var btnReset: Button? = null
    private var scrollView: ScrollView? = null

    /**
     * Attached in initializePresenter. Its results come back through getAttributesSuccess,
     * getAllBodySuccess and setAvatarSuccess.
     */
    val presenter = SettingAvatarPresenter()

    private var gender: Int = 0 // 0 là nữ, 1 là nam
    /**
     * Selected ids, matched against TypeModel.id in each list. They stay 0 until the server
     * defaults arrive, and setBodyDefault replaces any id that is not in its list with the first
     * entry's id.
     */
    private var bodyWeight: Int = 0
    private var skinColor: Int = 0
    private var hairStyle: Int = 0
    private var hairColor: Int = 0
    private var clothes: Int = 0

    /**
     * Full option set from getAllBody. The lists below are rebuilt from it by updateList and hold
     * the same TypeModel objects, so setCheck flags set through them persist in this model.
     */
    private var bodyAttributes = AllAttributesModel()

    private var listBody = mutableListOf<TypeModel>()
    private var listSkin = mutableListOf<TypeModel>()
    private var listHairStyle = mutableListOf<TypeModel>()
    private var listHairColor = mutableListOf<TypeModel>()
    private var listClothes = mutableListOf<TypeModel>()
    /**
     * All hair colors for the current gender before premium filtering; listHairColor is derived
     * from it by updateHairColor.
     */
    private var listColorDefault = mutableListOf<TypeModel>()
    /**
     * Per-gender default selections from getAttributes; setValueDefault takes the entry whose
     * gender matches.
     */
    private var listAttributes = mutableListOf<AttributeModel>()

    companion object {
        @JvmStatic
        val TAG: String = SettingAvatarFragment::class.java.simpleName
        @JvmStatic
        val KEY_FLOW = "KEY_FLOW"
        fun newInstance(keyFlow: Int): SettingAvatarFragment {
            val bundle = Bundle()
            val fragment = SettingAvatarFragment()
            // handleArguments reads this value back under the same key.
            bundle.putInt(KEY_FLOW, keyFlow)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_setting_avatar

    override fun getTitleResId(): Int = R.string.str_setting_avatar

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            // Keeps the current value (0) when the key is absent.
            keyFlow = it.getInt(KEY_FLOW, keyFlow)
        }
    }

    override fun setUpView() {
        super.setUpView()
        tvBodyWeight = rootView?.findViewById(R.id.tvBodyWeight)
        tvSkinColor = rootView?.findViewById(R.id.tvSkinColor)
        tvHairColor = rootView?.findViewById(R.id.tvHairColor)
        tvHairStyle = rootView?.findViewById(R.id.tvHairStyle)
        tvClothes = rootView?.findViewById(R.id.tvClothes)
        radioGroup = rootView?.findViewById(R.id.radioGroup)
        rbMale = rootView?.findViewById(R.id.rbMale)
        rbFemale = rootView?.findViewById(R.id.rbFemale)
        imgBody = rootView?.findViewById(R.id.imgBody)
        btnSave = rootView?.findViewById(R.id.btnSave)
        btnReset = rootView?.findViewById(R.id.btnReset)
        scrollView = rootView?.findViewById(R.id.scrollView)
    }

    override fun initView() {
        // The button is checked before the listener is attached, so this first check does not
        // reset the selections.
        radioGroup?.check(R.id.rbFemale)
        // A gender switch resets every selection to that gender's server defaults before
        // rebuilding the lists, so choices made for the other gender do not carry over. RadioGroup
        // only notifies on an actual change, so this also runs when getAllBodySuccess checks
        // rbMale.
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            when (group.checkedRadioButtonId) {
                R.id.rbMale -> {
                    gender = 1
                    setValueDefault()
                    updateList()
                }
                R.id.rbFemale -> {
                    gender = 0
                    setValueDefault()
                    updateList()
                }
            }
        }

        tvBodyWeight?.setOnClickListener {
            if (listBody.isNotEmpty()) {
                // The key chooses both the scroll offset and the id that setValueBody updates: 0
                // body, 1 skin, 2 hair color, 3 hair style, 4 clothes.
                createDialogSpinner(listBody, tvBodyWeight, 0)
            }
        }
        tvSkinColor?.setOnClickListener {
            if (listSkin.isNotEmpty()) {
                createDialogSpinner(listSkin, tvSkinColor, 1)
            }
        }
        tvHairStyle?.setOnClickListener {
            if (listHairStyle.isNotEmpty()) {
                createDialogSpinner(listHairStyle, tvHairStyle, 3)
            }
        }
        tvHairColor?.setOnClickListener {
            if (listHairStyle.isNotEmpty()) {
                val item = listHairStyle.first { it.id == hairStyle }
                // Premium hair colors are offered only with a premium hair style
                val list =
                    if (item.isPremium) listHairColor
                    else listHairColor.filter { !it.isPremium } as MutableList<TypeModel>
                createDialogSpinner(list, tvHairColor, 2)
            }
        }
        tvClothes?.setOnClickListener {
            if (listClothes.isNotEmpty()) {
                createDialogSpinner(listClothes, tvClothes, 4)
            }
        }
        // Premium users save at once. Other users save only if isHasPremium finds no premium
        // option selected.
        btnSave?.setOnClickListener {
            if (!UserManager.userDetail.isPremium) {
                if (isHasPremium()) {
                    saveAvatar()
                }
            } else saveAvatar()
        }
        // Reset restores the server defaults for the current gender, not the first list entries,
        // and updateList then applies them.
        btnReset?.setOnClickListener {
            setValueDefault()
            updateList()
        }
    }

    override fun initData() {
        presenter.getAttributes()
    }

    override fun initializePresenter() {
        presenter.attachView(this)
    }

    override fun showProgress(type: Int?) {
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

    override fun getLeftIconId(): Int {
        return if (keyFlow == 1) R.drawable.ic_none else 0
    }

    /**
     * Looks up each selected id in its list and uses a fresh TypeModel when the id is not found.
     * If any selected item is premium, it shows the upgrade prompt and returns false; its OK
     * button pushes UpgradePremiumFragment with argument 1.
     */
    private fun isHasPremium(): Boolean {
        val bodyItem = listBody.firstOrNull { it.id == bodyWeight } ?: TypeModel()
        val skinItem = listSkin.firstOrNull { it.id == skinColor } ?: TypeModel()
        val clothesItem = listClothes.firstOrNull { it.id == clothes } ?: TypeModel()
        val hairStyleItem = listHairStyle.firstOrNull { it.id == hairStyle } ?: TypeModel()
        val hairItem = listHairColor.firstOrNull { it.id == hairColor } ?: TypeModel()
        if (bodyItem.isPremium ||
            skinItem.isPremium ||
            clothesItem.isPremium ||
            hairStyleItem.isPremium ||
            hairItem.isPremium
        ) {
            mainActivity?.alert(
                resources.getString(R.string.msg_only_premium_user),
                positiveButton = resources.getString(R.string.ok),
                positivePress = {
                    FragmentUtils.pushFragment(mainActivity!!, UpgradePremiumFragment.newInstance(1))
                }
            )
            return false
        } else
            return true
    }

    private fun createDialogSpinner(
        list: MutableList<TypeModel>,
        tv: TextView?,
        key: Int
    ) {
        // Scrolls to (key + 1) times the 50dp size in pixels. For example, at a size of 100 px,
        // key 3 (hair style) scrolls to 400 px.
        val size = resources.getDimension(R.dimen.dimen_50dp).toInt()
        when(key) {
            0 -> scrollView?.smoothScrollTo(0, size)
            1 -> scrollView?.smoothScrollTo(0, size * 2)
            2 -> scrollView?.smoothScrollTo(0, size * 3)
            3 -> scrollView?.smoothScrollTo(0, size * 4)
            4 -> scrollView?.smoothScrollTo(0, size * 5)
        }
        // Popup height is 40dp per row for one to three items and a fixed 140dp for four or more.
        // For example, three items give 120dp, and an empty list keeps the single 40dp row height.
        var height = resources.getDimension(R.dimen.dimen_40dp).toInt()
        when (list.size) {
            1 -> {
                height *=1
            }
            2 -> {
                height *= 2
            }
            3 -> {
                height *= 3
            }
            else -> {
                if (list.size >= 4)
                    height = resources.getDimension(R.dimen.dimen_140dp).toInt()
            }
        }
        val adapter = SpinnerAdapter(mainActivity!!, list)
        val popupWindow = ListPopupWindow(mainActivity!!)
        popupWindow.setAdapter(adapter)
        popupWindow.anchorView = tv
        popupWindow.width = ListPopupWindow.WRAP_CONTENT
        popupWindow.height = height
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.color.white, null))
        // A modal popup captures touches while it is shown instead of passing them to the views
        // beneath.
        popupWindow.isModal = true
        // The id is stored before the check flags move. For a hair style pick, setValueBody
        // rebuilds listHairColor, so the color text and flags are already updated when the popup
        // closes.
        popupWindow.setOnItemClickListener { _, _, position: Int, _ ->
            tv?.text = list[position].name
            setValueBody(key, list[position])
            for (item in list) {
                item.setCheck(false)
            }
            list[position].setCheck(true)
            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    /**
     * A hair style change also calls updateHairColor, because the allowed colors depend on whether
     * the style is premium. For example, moving from a premium style to a free one drops the
     * premium colors, and a premium hairColor falls back to the first free color.
     */
    private fun setValueBody(key: Int, item: TypeModel) {
        when (key) {
            0 -> bodyWeight = item.id
            1 -> skinColor = item.id
            2 -> hairColor = item.id
            3 -> {
                hairStyle = item.id

                updateHairColor()
            }
            4 -> clothes = item.id
        }
        getUrlBody()
    }

    /**
     * Body and skin lists are shared by both genders and are not filtered. sortByDescending {
     * !it.isPremium } puts free items (true) before premium ones, and because the sort is stable
     * each group keeps its server order.
     */
    private fun updateList() {
        listBody = bodyAttributes.body
        listSkin = bodyAttributes.skin
        listHairStyle = bodyAttributes.hairStyle.filter { it.gender == gender } as MutableList<TypeModel>
        listClothes = bodyAttributes.clothes.filter { it.gender == gender } as MutableList<TypeModel>
        updateHairColor()
        if (listClothes.size > 1) {
            listClothes.sortByDescending { !it.isPremium }
        }
        if (listHairColor.size > 1) {
            listHairColor.sortByDescending { !it.isPremium }
        }
        if (listHairStyle.size > 1) {
            listHairStyle.sortByDescending { !it.isPremium }
        }
        setBodyDefault()
    }

    /**
     * Rebuilds the gender's hair colors and keeps premium colors only when the selected style, or
     * the first style as a fallback, is premium. It then keeps hairColor if it is still listed or
     * resets it to the first color, and updates the text and check flags. If listHairStyle is
     * empty, listHairColor is left unchanged.
     */
    private fun updateHairColor() {
        listColorDefault = bodyAttributes.hairColor.filter { it.gender == gender } as MutableList<TypeModel>
        if (listHairStyle.isNotEmpty()) {
            // Called by updateList before setBodyDefault normalizes hairStyle, so a hairStyle that
            // is not in the gender-filtered list falls back to the first style here as well.
            val item = listHairStyle.firstOrNull { it.id == hairStyle } ?: listHairStyle.first()
            listHairColor =
                if (item.isPremium) listColorDefault
                else listColorDefault.filter { !it.isPremium } as MutableList<TypeModel>
            if (listHairColor.isNotEmpty()) {
                val itemColor = listHairColor.firstOrNull { it.id == hairColor } ?: listHairColor.first()
                tvHairColor?.text = itemColor.name
                hairColor = itemColor.id
                for (color in listHairColor) {
                    color.setCheck(color == itemColor)
                }
            }
        }
    }

    /**
     * Each block moves one id onto its list. For example, a clothes id taken from the other gender
     * becomes the first clothes entry, which is a free item after updateList sorts the list. The
     * final getUrlBody call makes the preview match the normalized ids.
     */
    private fun setBodyDefault() {
        if (listBody.isNotEmpty()) {
            // Keeps the current id if it is still listed, otherwise falls back to the first entry.
            val item = listBody.firstOrNull { it.id == bodyWeight } ?: listBody.first()
            tvBodyWeight?.text = item.name
            bodyWeight = item.id
            for (body in listBody) {
                body.setCheck(body == item)
            }
        }
        if (listSkin.isNotEmpty()) {
            val item = listSkin.firstOrNull { it.id == skinColor } ?: listSkin.first()
            tvSkinColor?.text = item.name
            skinColor = item.id
            for (skin in listSkin) {
                skin.setCheck(skin == item)
            }
        }
        if (listClothes.isNotEmpty()) {
            val item = listClothes.firstOrNull { it.id == clothes } ?: listClothes.first()
            tvClothes?.text = item.name
            clothes = item.id
            for (cloth in listClothes) {
                cloth.setCheck(cloth == item)
            }
        }
        if (listHairStyle.isNotEmpty()) {
            val item = listHairStyle.firstOrNull { it.id == hairStyle } ?: listHairStyle.first()
            tvHairStyle?.text = item.name
                hairStyle = item.id
            for (style in listHairStyle) {
                style.setCheck(style == item)
            }
        }
        if (listHairColor.isNotEmpty()) {
            val item = listHairColor.firstOrNull { it.id == hairColor } ?: listHairColor.first()
            tvHairColor?.text = item.name
            hairColor = item.id
            for (color in listHairColor) {
                color.setCheck(color == item)
            }
        }
        getUrlBody()
    }

    /**
     * For example, gender 0, body 2, skin 1, clothes 5, hair style 3 and hair color 4 give the
     * path user/avatar/0_2_1_5_3_4 after api_base_url.
     */
    private fun getUrlBody() {
        kotlin.run {
            // Avatar image is addressed by gender_body_skin_clothes_hairStyle_hairColor
            val params = "$gender" + "_" +
                    "$bodyWeight" + "_" +
                    "$skinColor" + "_" +
                    "$clothes" + "_" +
                    "$hairStyle" + "_" +
                    "$hairColor"

            val url = resources.getString(R.string.api_base_url) + "user/avatar/$params"
            imgBody?.let { ImageUtils.loadImageUrl(url, it) }
        }
    }

    /**
     * The this@ qualifiers are needed because the request has properties with the same names, and
     * unqualified names inside apply refer to the request.
     */
    private fun saveAvatar() {
        val request = SetAvatarRequest().apply {
            gender = this@SettingAvatarFragment.gender
            body = bodyWeight
            skin = skinColor
            clothes = this@SettingAvatarFragment.clothes
            hairStyle = this@SettingAvatarFragment.hairStyle
            hairColor = this@SettingAvatarFragment.hairColor
        }
        presenter.setAvatar(request)
    }

    /**
     * gender is set before setValueDefault so the defaults match that gender. The option lists
     * stay empty until getAllBodySuccess, so the option taps do nothing until then.
     */
    override fun getAttributesSuccess(response: DataAttributeModel) {
        listAttributes = response.attributes
        gender = response.genderDefault
        setValueDefault()
        presenter.getAllBody()
    }

    /**
     * Does nothing before the attributes load. Otherwise it takes the first default entry for the
     * current gender, and updateList later checks those ids against the lists.
     */
    private fun setValueDefault() {
        if (listAttributes.isNotEmpty()) {
            val selectorItem = listAttributes.first { it.gender == gender }
            bodyWeight = selectorItem.body
            skinColor = selectorItem.skin
            hairColor = selectorItem.hairColor
            hairStyle = selectorItem.hairStyle
            clothes = selectorItem.clothes
        }
    }

    /**
     * Checking the radio button makes the UI show the server's gender. When it is 1, the listener
     * has already run setValueDefault and updateList before the updateList call below.
     */
    override fun getAllBodySuccess(response: AllAttributesModel) {
        bodyAttributes = response
        if (gender == 1)
            radioGroup?.check(R.id.rbMale)
        else
            radioGroup?.check(R.id.rbFemale)
        updateList()
    }

    /**
     * The back stack is cleared before HomeFragment replaces this screen, so Back does not return
     * to avatar setup.
     */
    override fun setAvatarSuccess() {
        mainActivity?.popEntireFragmentBackStack()
        FragmentUtils.replaceFragment(mainActivity!!, HomeFragment.newInstance())
    }
}
