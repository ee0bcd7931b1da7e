package jp.dortetec.pirago.commons.utils

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object MultiPartUtils {
    /**
     * A plain-text form field of a multipart request.
     */
    fun createQueryRequestBody(value: String): RequestBody {
        return value.toRequestBody("text/plain".toMediaType())
    }
}
