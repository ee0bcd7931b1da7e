/*
 * Reports whether an EditText holds no text, treating null text as empty.
 */
package jp.dortetec.pirago.commons.extensions

import android.widget.EditText

fun EditText.isEmptyText() = this.text.isNullOrEmpty()
