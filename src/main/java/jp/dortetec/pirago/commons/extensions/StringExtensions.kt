/*
 * Extension helpers on String, Bitmap, Throwable and Int that check for null-like text, format
 * micros prices, strip accents, convert text and images to and from Base64, parse dates and turn
 * network errors into localized messages. messageError gets its HTTP text from msError, and both
 * read string resources through PiApplication.instance, so that instance must be set up before
 * they run. The functions keep no shared state.
 */
package jp.dortetec.pirago.commons.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import jp.dortetec.pirago.PiApplication
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.constants.AppConstants
import retrofit2.HttpException
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.text.DecimalFormat
import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Chuỗi rỗng hoặc "null".
 * @receiver String
 * @return Boolean
 */
fun String.isNull(): Boolean {
    // Both an empty string and the literal text "null" count as null; whitespace-only text does
    // not.
    return this.isEmpty() || this == "null"
}

/**
 * Định dạng giá dạng micros theo mã ngôn ngữ.
 * @param language String?
 */
fun String.priceMicrosFormat(language: String?): String {
    // The value is in micros, so dropping the last six digits keeps whole units and truncates the
    // fraction. For example, "1234500000" becomes "1234", then "1,234", and for "ja" the result is
    // "1,234¥". Input of six characters or fewer gives an empty string. Any language other than ja
    // or vi gets "$", appended after the number.
    return if (length > 6) {
        var substring = this.substring(0, this.length - 6)
        // toLong throws NumberFormatException if the kept prefix is not all digits.
        substring = DecimalFormat("#,###,###").format(substring.toLong())
        when (language) {
            "ja" -> {
                "$substring¥"
            }
            "vi" -> {
                "$substring₫"
            }
            else -> {
                "$substring$"
            }
        }
    } else {
        ""
    }
}

/**
 * Bỏ dấu và chuyển thành chữ thường.
 * @receiver String
 * @return String
 */
fun String.unAccent(): String {
    // NFD splits an accented letter into its base letter plus combining marks, and the pattern
    // then removes those marks, so "Ấ" becomes "A". Đ and đ do not decompose this way, so they are
    // replaced explicitly below.
    val nfdNormalizedString = Normalizer.normalize(this, Normalizer.Form.NFD)
    val pattern =
        Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
    return pattern.matcher(nfdNormalizedString).replaceAll("")
        .replace("Đ".toRegex(), "D")
        .replace("đ".toRegex(), "d")
        .lowercase(Locale.getDefault())
}

/**
 * Chuyển đổi Base64 về String.
 * @receiver String
 * @return String
 */
fun String.decodeBase64(): String {
    // Base64.decode throws IllegalArgumentException on malformed input, and the decoded bytes are
    // read as UTF-8.
    val data = Base64.decode(this, Base64.DEFAULT)
    return try {
        String(data, Charsets.UTF_8)
    } catch (e: UnsupportedEncodingException) {
        String(data, Charsets.UTF_8)
    }
}

/**
 * Chuyển đổi dạng Bitmap về dạng Base64 String.
 * @receiver Bitmap
 * @return String
 */
fun Bitmap.encodeToBase64(compressFormat: Bitmap.CompressFormat, quality: Int): String {
    val byteArrayOutputStream = ByteArrayOutputStream()
    this.compress(compressFormat, quality, byteArrayOutputStream)
    val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
    // Sets the MIME type for the data URI prefix. Any format other than JPEG or PNG is labelled
    // webp.
    val mimeType = when (compressFormat) {
        Bitmap.CompressFormat.JPEG -> AppConstants.MIME_TYPE_IMAGE_JPEG
        Bitmap.CompressFormat.PNG -> AppConstants.IMAGE_MIME_TYPE_PNG
        else -> "image/webp"
    }
    // The result has the form "data:<mime>;base64,<payload>". With Base64.DEFAULT, the payload
    // contains line breaks.
    return "data:" + mimeType + ";base64," + Base64.encodeToString(
        byteArray,
        Base64.DEFAULT
    )
}

/**
 * Chuyển đổi dạng chuỗi Base64 qua ảnh Bitmap.
 * @receiver String?
 * @return Bitmap?
 */
fun String?.decodeBase64ToBitmap(): Bitmap? {
    // Stays null when BitmapFactory cannot decode the bytes or when decoding runs out of memory.
    var bitmap: Bitmap? = null
    try {
        val decodedString: ByteArray = Base64.decode(this, Base64.DEFAULT)
        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    } catch (e: OutOfMemoryError) {
    }
    return bitmap
}

/**
 * Chuyển đổi thời gian dạng string thành kiểu Calendar
 * @receiver String
 * @return Calendar
 */
@Throws(ParseException::class)
fun String.toCalendar(): Calendar {
    // Parses with the default locale and time zone, and throws ParseException when the text does
    // not match the format.
    val format = SimpleDateFormat(AppConstants.DATE_FORMAT)
    val calendar = Calendar.getInstance()
    val date: Date? = format.parse(this)
    calendar.time = date
    return calendar
}

fun String.isUrl(): Boolean {
    // Returns true when either scheme appears anywhere in the text, not only at its start.
    return contains("http://") || contains("https://")
}

/**
 * Hàm xử lý hiển thị thông báo lỗi
 *
 */
fun Throwable.messageError(): String {
    val resources = PiApplication.instance.baseContext.resources
    // This generic message stays for any throwable that is neither HTTP nor IO, and also when the
    // outer catch fires.
    var errMsg = resources.getString(R.string.str_an_error_occurred)
    try {
        if (this is HttpException) {
            val response = response()
            val code = response?.code()
            // The HTTP status picks the text, so 404 gives the request-not-found string.
            errMsg = code!!.msError()
            try {
                Timber.i("FailApiUtil %s", message + " / " + javaClass)
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.i("FailApiUtil %s", e.message)
            }
        } else {
            if (this is IOException) {
                Timber.i("FailApiUtil %s", message + " / " + javaClass)
                errMsg = resources.getString(R.string.str_unable_connect_internet)
            } else {
                Timber.i("FailApiUtil %s", message + " / " + javaClass)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Timber.i("FailApiUtil %s", e.message)
    }
    return errMsg
}

fun Throwable.errorCode(): Int {
    // Returns 0 for IO errors and any other non-HTTP throwable, and the status code for HTTP
    // errors.
    var errCode = 0
    try {
        if (this is HttpException) {
            errCode = this.code()
        } else {
            if (this is IOException) {
                errCode = 0
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return errCode
}

fun Int.msError(): String {
    // Only 400, 401, 404, 500 and 503 have their own texts; every other code gets the generic
    // message.
    return when (this) {
        400 -> PiApplication.instance.baseContext.resources.getString(R.string.str_error_validation_occurred)
        401 -> PiApplication.instance.baseContext.resources.getString(R.string.str_you_do_not_access)
        404 -> PiApplication.instance.baseContext.resources.getString(R.string.str_request_not_found)
        500 -> PiApplication.instance.baseContext.resources.getString(R.string.str_internal_server_error)
        503 -> PiApplication.instance.baseContext.resources.getString(R.string.str_server_overloaded)
        else -> PiApplication.instance.baseContext.resources.getString(R.string.str_an_error_occurred)
    }
}

/**
 * Zero-Leading. Chuyển số dạng 1-9 thành 01-09.
 * @receiver Int
 * @return String
 */
fun Int.zeroLeading(): String {
    // Pads to two digits, so 5 gives "05" and 12 stays "12".
    return String.format("%02d", this)
}

fun String.removeExtensionFileName(): String {
    // Removes every case-sensitive occurrence anywhere in the text, so "a.jpg.png" becomes "a"
    // while ".JPG" is left as it is.
    var result = this.replace(".jpg", "")
    result = result.replace(".png", "")
    result = result.replace(".bmp", "")
    return result
}

fun String.isValidatePasscode(): Boolean {
    // Only the length is checked, at least six characters; the content is not.
    return (this.isNotEmpty() && this.length >= 6)
}
