package jp.dortetec.pirago.commons.constants

import jp.dortetec.pirago.commons.model.LanguageModel

object AppConstants {
    const val DEFAULT_PAGE = 1
    const val DEFAULT_LIMIT = 20
    const val DEFAULT_LIMIT_RANKING = 10
    const val DEFAULT_LIMIT_PHOTO_FROM_GALLERY = 10

    /**
     * Used in photo file names and parsed back from them, so it holds no "/" or ":".
     */
    const val DATE_FORMAT = "yyyyMMdd_HHmmss"
    /**
     * Parses FileTime.toString(), which is ISO 8601 in UTC.
     */
    const val DATE_FORMAT_WITH_TIME_ZONE = "yyyy-MM-dd'T'HH:mm:ss"
    const val DATE_FORMAT_YYYY_MM_DD = "yyyy/MM/dd"

    /** Units shown after the body weight and the amount of water. */
    const val WEIGHT_UNIT = "kg"
    const val WATER_UNIT = "L"

    const val IMAGE_EXTENSION_JPG = ".jpg"
    const val IMAGE_MIME_TYPE_JPG = "image/jpg"
    const val IMAGE_MIME_TYPE_JPEG = "image/jpeg"
    const val IMAGE_MIME_TYPE_PNG = "image/png"
    const val IMAGE_MIME_TYPE_BMP = "image/bmp"
    const val MIME_TYPE_IMAGE_JPEG = "image/jpeg"

    const val PHOTO_NAME_LEADING = "PIRAGO"

    const val LANGUAGE_DEFAULT = "en"

    /**
     * One shared list: the language screens tick their choice on these very entries.
     */
    val LANGUAGE_ARRAY: MutableList<LanguageModel> = mutableListOf(
        LanguageModel("en", "English"),
        LanguageModel("ja", "日本語"),
        LanguageModel("vi", "Tiếng Việt")
    )
}
