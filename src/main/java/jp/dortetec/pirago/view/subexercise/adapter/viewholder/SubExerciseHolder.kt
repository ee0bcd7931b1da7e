/*
 * Shows one sub-exercise row: the item's name in a TextView and a register Button that passes the
 * bound item to a SubExerciseListener on click. The views are looked up again on every fillData
 * call.
 */
package jp.dortetec.pirago.view.subexercise.adapter.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.SubExerciseModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder
import jp.dortetec.pirago.commons.listener.SubExerciseListener

class SubExerciseHolder(itemView: View) : BaseViewHolder<SubExerciseModel>(itemView) {
    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_sub_exercise
    }

    lateinit var onClickRegisterListener: SubExerciseListener

    private lateinit var tvExercise: TextView
    private lateinit var btnRegisterExercise: Button

    override fun fillData(item: SubExerciseModel?) {
        super.fillData(item)
        tvExercise = itemView.findViewById(R.id.tvExercise)
        btnRegisterExercise = itemView.findViewById(R.id.btnRegisterExercise)

        tvExercise.text = item?.name

        // The lambda reads onClickRegisterListener when clicked, not when bound, so the adapter
        // can assign it after fillData; a null item makes the click do nothing.
        btnRegisterExercise.setOnClickListener {
            item?.let { onClickRegisterListener.onClickRegisterListener(it) }
        }
    }
}
