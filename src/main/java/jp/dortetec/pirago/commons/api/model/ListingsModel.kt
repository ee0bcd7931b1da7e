/*
 * Groups listing text by language. Gson maps the ja-JP and en-GB keys, while vi uses the property
 * name.
 */
package jp.dortetec.pirago.commons.api.model

import com.google.gson.annotations.SerializedName

data class ListingsModel(
        var vi: ListingItemModel = ListingItemModel(),
        @SerializedName("ja-JP")
        var jp: ListingItemModel = ListingItemModel(),
        @SerializedName("en-GB")
        var en: ListingItemModel = ListingItemModel()
)
