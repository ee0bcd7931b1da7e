/*
 * Row holder that writes an ExerciseModel's name into the tvExercise text view of the
 * item_exercise layout.
 */
package jp.dortetec.pirago.view.listexercise.adapter.viewholder

import android.view.View
import android.widget.TextView

import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.api.model.ExerciseModel
import jp.dortetec.pirago.commons.base.recycler.viewholder.BaseViewHolder

class ListExerciseHolder(itemView: View) : BaseViewHolder<ExerciseModel>(itemView) {
    private lateinit var tvExercise: TextView

    override fun fillData(item: ExerciseModel?) {
        super.fillData(item)
        // tvExercise is assigned only here, so reading it before the first fillData throws.
        tvExercise = itemView.findViewById(R.id.tvExercise)
        // A null item sets the text to null.
        tvExercise.text = item?.name
    }

    companion object {
        @JvmStatic
        val LAYOUT_ID = R.layout.item_exercise
    }
}
