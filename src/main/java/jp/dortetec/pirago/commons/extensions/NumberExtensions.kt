/*
 * Rounds to the nearest 0.5: 2.3 doubles to 4.6, rounds to 5, giving 2.5.
 */
package jp.dortetec.pirago.commons.extensions

import kotlin.math.roundToInt

fun Float.roundToHalf(): Float{
    return (this * 2).roundToInt() / 2f
}
