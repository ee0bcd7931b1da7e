/*
 * Ties the exercise list screen to its presenter: the presenter fetches the exercises and the view
 * receives them.
 */
package jp.dortetec.pirago.view.listexercise

import jp.dortetec.pirago.commons.api.model.ExerciseModel
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface ListExerciseContract {
    interface View : MVPView {
        fun getListExerciseSuccess(data: List<ExerciseModel>)
    }

    interface Presenter {
        fun getListExercise()
    }
}
