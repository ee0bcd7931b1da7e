/*
 * Callback that passes the clicked SubCategoryModel.
 */
package jp.dortetec.pirago.commons.listener

import jp.dortetec.pirago.commons.api.model.SubCategoryModel

interface SubCategoryListener {
    fun onClickListener(item: SubCategoryModel)
}
