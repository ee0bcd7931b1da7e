/*
 * Holds a language's code, display name and checked state, all mutable.
 */
package jp.dortetec.pirago.commons.model

data class LanguageModel (
    var codeName: String? = null,
    var name: String? = null,
    var isCheck: Boolean = false
)
