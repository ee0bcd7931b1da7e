package jp.dortetec.pirago.commons.utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.dortetec.pirago.R

/**
 * Screens are fragments in the activity's R.id.container.
 */
object FragmentUtils {

    /**
     * Opens the fragment over the current one; back returns to it.
     */
    fun pushFragment(activity: FragmentActivity, fragment: Fragment, bundle: Bundle? = null) {
        showFragment(activity, fragment, true, bundle, null, false, null)
    }

    /**
     * As pushFragment, under a back-stack name that popTagBackStack(tag) returns past.
     */
    fun pushFragmentTag(activity: FragmentActivity, fragment: Fragment, tag: String) {
        showFragment(activity, fragment, true, null, tag, false, tag)
    }

    /**
     * Puts the fragment in place of the current one without a way back to it.
     */
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, bundle: Bundle? = null) {
        showFragment(activity, fragment, false, bundle, null, false, null)
    }

    fun showFragment(
        activity: FragmentActivity,
        fragment: Fragment,
        addToBackStack: Boolean,
        bundle: Bundle?,
        tag: String?,
        allowStateLoss: Boolean,
        backStackName: String?
    ) {
        if (bundle != null) {
            fragment.arguments = bundle
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, tag)
        if (addToBackStack) {
            transaction.addToBackStack(backStackName)
        }
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    fun getCurrentFragment(activity: FragmentActivity, containerId: Int): Fragment? {
        return activity.supportFragmentManager.findFragmentById(containerId)
    }
}
