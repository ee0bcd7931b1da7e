/*
 * Binds one FAQ row by setting its question TextView to the question label string followed by the
 * item's question text.
 */
package jp.dortetec.pirago.view.faq.adapter.viewholder

import android.view.View
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.FAQModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder

class FAQViewHolder(itemView: View) : BaseViewHolder<FAQModel>(itemView) {
    companion object {
        @JvmStatic
        val LAYOUT_ID: Int = R.layout.item_faq
    }

    var tvQuestion: TextView? = null

    override fun fillData(item: FAQModel?) {
        super.fillData(item)
        // The view is looked up again on every bind instead of being kept from construction.
        tvQuestion = itemView.findViewById(R.id.tvQuestion)
        tvQuestion?.apply {
            text = StringBuilder().run {
                append(itemView.resources.getString(R.string.txtQuestionId))
                // If item or strQuestion is null, the literal text "null" is appended after the
                // label.
                append(item?.strQuestion).toString()
            }
        }
    }
}
