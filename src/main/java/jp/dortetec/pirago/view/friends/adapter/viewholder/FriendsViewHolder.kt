/*
 * Shows one friend row, with avatar image, name and UID, filled from a PairingModel on each bind.
 */
package jp.dortetec.pirago.view.friends.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.PairingModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.extensions.setImage

class FriendsViewHolder(itemView: View) : BaseViewHolder<PairingModel>(itemView) {
    private lateinit var imgAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvUserID: TextView

    override fun fillData(item: PairingModel?) {
        super.fillData(item)

        // The views are looked up on every bind, so the lateinit fields are set before the apply
        // block below reads them.
        tvUserID = itemView.findViewById(R.id.tvUserID)
        tvName = itemView.findViewById(R.id.tvName)
        imgAvatar = itemView.findViewById(R.id.imgAvatar)

        // A null item leaves the row showing whatever the previous bind wrote.
        item?.apply {
            imgAvatar.setImage(urlAvatar)
            tvName.text = name
            tvUserID.text = UID
        }
    }

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_friends
    }
}
