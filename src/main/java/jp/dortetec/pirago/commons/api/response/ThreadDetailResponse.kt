/*
 * Response body carrying one ThreadModel alongside the inherited BaseResponse fields.
 */
package jp.dortetec.pirago.commons.api.response

import jp.dortetec.pirago.commons.api.model.ThreadModel

data class ThreadDetailResponse(var data: ThreadModel = ThreadModel()) : BaseResponse()
