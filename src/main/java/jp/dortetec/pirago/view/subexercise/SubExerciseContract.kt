/*
 * View and presenter pair for adding a sub-exercise action, with a callback reporting success.
 */
package jp.dortetec.pirago.view.subexercise

import jp.dortetec.pirago.commons.api.request.UpdateActionRequest
import jp.dortetec.pirago.commons.base.mvp.MVPView

interface SubExerciseContract {
    interface View : MVPView {
        fun addActionSuccess()
    }

    interface Presenter {
        fun addAction(request: UpdateActionRequest)
    }
}
