/*
 * Holds a chat room model beside BaseResponse fields, defaulting to new.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.RoomChatModel

data class RoomChatResponse(
    var data: RoomChatModel = RoomChatModel()
): BaseResponse()
