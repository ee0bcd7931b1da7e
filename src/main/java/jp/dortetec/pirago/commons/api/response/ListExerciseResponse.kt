/*
 * Wraps the "data" list of exercise models returned with BaseResponse fields; defaults to empty.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName
import jp.dortetec.pirago.commons.api.model.ExerciseModel

data class ListExerciseResponse (
    @SerializedName("data")
    val data: List<ExerciseModel> = arrayListOf()
): BaseResponse()
