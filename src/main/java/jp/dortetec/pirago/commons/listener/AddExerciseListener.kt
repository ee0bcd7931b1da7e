/*
 * Callback that receives an exercise name and a time, both as strings.
 */
package jp.dortetec.pirago.commons.listener

interface AddExerciseListener {
    fun addExerciseListener (name:String,time:String)
}
