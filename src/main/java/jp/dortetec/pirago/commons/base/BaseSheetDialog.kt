/*
 * Provides a base for bottom-sheet dialogs: it inflates the subclass layout and makes the sheet
 * cancelable, including by a tap outside. Once the view exists, it runs handleArgument, initView
 * and initData in that order.
 */
package jp.dortetec.pirago.commons.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseSheetDialog: BottomSheetDialogFragment() {

    /**
     * The sheet's views, once created.
     */
    val view: View
        /**
         * requireView throws IllegalStateException before onCreateView returns or after the view
         * is destroyed; the renamed getter avoids a clash with Fragment.getView.
         */
        @JvmName("requireSheetView") get() = requireView()

    /**
     * return layout id.
     *
     * @return id.
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setCancelable(true)
        val view = inflater.inflate(getLayoutId(), container,false)
        dialog?.setCanceledOnTouchOutside(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleArgument()
        initView()
        initData()
    }

    abstract fun handleArgument()

    /**
     * init view and data.
     */
    abstract fun initView()

    abstract fun initData()
}
