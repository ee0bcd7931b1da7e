/*
 * Callback that passes the SubExerciseModel whose register button was clicked.
 */
package jp.dortetec.pirago.commons.listener

import jp.dortetec.pirago.commons.api.model.SubExerciseModel

interface SubExerciseListener {
    fun onClickRegisterListener(item: SubExerciseModel)
}
