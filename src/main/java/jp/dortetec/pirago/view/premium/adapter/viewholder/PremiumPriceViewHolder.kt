/*
 * Shows one billing SKU as a price row. fillData looks up the row's text views and writes the
 * listing title and the price, formatted from micros for the current UserManager language.
 */
package jp.dortetec.pirago.view.premium.adapter.viewholder

import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.TextView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.SkuModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.priceMicrosFormat
import jp.dortetec.pirago.commons.manager.UserManager

class PremiumPriceViewHolder(itemView: View) : BaseViewHolder<SkuModel>(itemView) {

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_premium_price
    }

    var tvPriceName: TextView? = null
    var tvDiscount: TextView? = null
    private var tvPrice: TextView? = null

    /**
     * The views are looked up again on every bind, so these fields stay null until the first
     * fillData call.
     */
    override fun fillData(item: SkuModel?) {
        super.fillData(item)
        tvPriceName = itemView.findViewById(R.id.tvPriceName)
        tvDiscount = itemView.findViewById(R.id.tvDiscount)
        tvPrice = itemView.findViewById(R.id.tvPrice)
        tvPriceName?.text = item?.listingItemModel?.title
        val price = item?.pricesShow?.priceMicros
        // If the SKU or its price is missing, the price text is cleared and no formatting is done.
        tvPrice?.text = if (price != null) {
            price.priceMicrosFormat(UserManager.strLanguage)
        } else null
    }

    private fun setTextStrike(textView: TextView?, value: String) {
        val sText = SpannableString(value)
        // The span runs from 0 to the string's length, so every character is struck through.
        sText.setSpan(StrikethroughSpan(), 0, sText.length, 0)
        textView?.setText(sText, TextView.BufferType.SPANNABLE)
    }
}
