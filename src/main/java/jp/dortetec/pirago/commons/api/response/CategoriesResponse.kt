/*
 * Reads "data" as a list of CategoryModel; the list starts out empty by default.
 */
package jp.dortetec.pirago.commons.api.response

import com.google.gson.annotations.SerializedName

import jp.dortetec.pirago.commons.api.model.CategoryModel

data class CategoriesResponse(
    @SerializedName("data") val data: List<CategoryModel> = arrayListOf()
) : BaseResponse()
