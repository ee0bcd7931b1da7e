/*
 * Holds the text of one listing: title, description and benefits.
 */
package jp.dortetec.pirago.commons.api.model

data class ListingItemModel(
        var benefits: String = "",
        var description: String = "",
        var title: String = ""
)
