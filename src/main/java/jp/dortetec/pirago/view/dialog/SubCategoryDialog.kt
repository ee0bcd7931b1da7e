/*
 * Dialog listing the sub-categories of one CategoryModel. Tapping an entry sends it to the
 * listener and closes the dialog. newInstance stores the category as a Parcelable, and
 * handleArgument restores it into item. initView titles the dialog from item, and initData fills a
 * vertical RecyclerView with item.data. handleArgument must therefore run before initView and
 * initData, or they show the empty default model.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.CategoryModel
import jp.dortetec.pirago.commons.api.model.SubCategoryModel
import jp.dortetec.pirago.commons.base.BaseNormalDialog
import jp.dortetec.pirago.commons.listener.OnRecyclerViewItemClick
import jp.dortetec.pirago.commons.listener.SubCategoryListener
import jp.dortetec.pirago.view.categories.adapter.SubCategoryAdapter

class SubCategoryDialog : BaseNormalDialog(), OnRecyclerViewItemClick<SubCategoryModel> {
    /**
     * The empty default lets the title and list code read item without null checks.
     */
    var item: CategoryModel = CategoryModel()
    var listener: SubCategoryListener? = null
    private var adapter: SubCategoryAdapter? = null


    override fun getLayoutId(): Int {
        return R.layout.dialog_sub_category
    }

    override fun handleArgument(arguments: Bundle?) {
        item = arguments?.getParcelable(DATA_CATEGORY) ?: CategoryModel()
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })
        requireView().findViewById<TextView>(R.id.tvTitle).text = item.title
    }

    override fun initData() {
        // When the dialog is not attached to an activity, no adapter is created and the list stays
        // empty.
        activity?.let { activity ->
            adapter = SubCategoryAdapter(activity)
            adapter?.setOnRecyclerViewItemClick(this)
            // The list's size does not depend on its contents, so RecyclerView can skip
            // re-measuring when items change.
            requireView().findViewById<RecyclerView>(R.id.rvSubCategory).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.rvSubCategory).layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvSubCategory).adapter = adapter
            adapter?.refreshData()
            adapter?.loadInitialDataSet(item.data)
        }
    }

    /**
     * The parameter shadows the field item. A null entry closes the dialog without notifying the
     * listener.
     */
    override fun onItemClick(v: View, item: SubCategoryModel?) {
        if (item != null) {
            listener?.onClickListener(item)
        }
        this.dismiss()
    }

    companion object {
        @JvmStatic
        val TAG = "SubCategoryDialog"
        @JvmStatic
        val DATA_CATEGORY = "DATA_CATEGORY"
        /**
         * The category travels as a Parcelable in the arguments, so it is restored when the
         * fragment is recreated.
         */
        fun newInstance(data: CategoryModel): SubCategoryDialog {
            val args = Bundle()
            val fragment = SubCategoryDialog()
            args.putParcelable(DATA_CATEGORY, data)
            fragment.arguments = args
            return fragment
        }
    }
}
