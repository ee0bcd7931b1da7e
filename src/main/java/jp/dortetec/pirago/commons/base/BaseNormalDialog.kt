/*
 * A base for dialog fragments. A subclass supplies a layout and three hooks, and onViewCreated
 * calls handleArgument, initView and initData in that order, after inflation.
 */
package jp.dortetec.pirago.commons.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

/**
 * A dialog showing getLayoutId(); the arguments are handled before the views are set up.
 */
abstract class BaseNormalDialog : DialogFragment() {

    /**
     * The dialog's views, once created.
     */
    val view: View
        @JvmName("requireDialogView") get() = requireView()

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun handleArgument(arguments: Bundle?)

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleArgument(arguments)
        initView()
        initData()
    }
}
