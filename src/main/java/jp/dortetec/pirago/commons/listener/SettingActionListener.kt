/*
 * Callbacks for editing the time of an ActionModel or deleting it.
 */
package jp.dortetec.pirago.commons.listener

import jp.dortetec.pirago.commons.api.model.ActionModel

interface SettingActionListener {
    fun onClickEditTime(item: ActionModel)
    fun onClickDeleteAction(item: ActionModel)
}
