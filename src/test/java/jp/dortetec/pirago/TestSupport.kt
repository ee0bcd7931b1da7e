package jp.dortetec.pirago

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.dortetec.pirago.commons.api.UserRestService
import jp.dortetec.pirago.commons.api.model.LoginDataModel
import jp.dortetec.pirago.commons.api.request.LoginRequest
import jp.dortetec.pirago.commons.api.request.OTPRequest
import jp.dortetec.pirago.commons.api.request.RegisterRequest
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.commons.utils.SharedPreUtils
import jp.dortetec.pirago.view.main.MainActivity
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.PhoneHost
import java.util.concurrent.atomic.AtomicInteger

/**
 * Robolectric gives every test a new application, while SharedPreUtils keeps the editor of the
 * first one in a static field (a phone runs one application per process). Point it at this test's
 * preferences before the test runs.
 */
fun usePreferencesOfThisTest() {
    val editor = PiApplication.instance.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
    SharedPreUtils::class.java.getDeclaredField("editor").apply { isAccessible = true }.set(null, editor)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper run until the condition holds, as answers come from the backend's threads. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // the phone's clock goes on as well, for what the app posts with a delay
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(10)
    }
}

val MainActivity.screen: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.container)

inline fun <reified T : Fragment> MainActivity.waitFor(): T {
    waitUntil(T::class.java.simpleName) { screen is T }
    return screen as T
}

fun <T : View> MainActivity.find(id: Int): T = findViewById(id)

fun MainActivity.type(id: Int, text: String) = find<EditText>(id).setText(text)

fun MainActivity.click(id: Int) {
    find<View>(id).performClick()
    idle()
}

/** The message of the dialog shown last, if it is still showing. */
fun shownMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

private val accounts = AtomicInteger()

fun newEmail(name: String) = "${name.filter(Char::isLetterOrDigit)}.${accounts.incrementAndGet()}.${System.nanoTime()}@example.com"

/**
 * A verified account on the backend, made through the app's own service; returns its e-mail.
 */
fun signUp(name: String, password: String = "secret12"): String {
    val backend = PhoneHost.backend()
    val email = newEmail(name.lowercase())
    val service = UserRestService.getRestService()
    check(service.register(RegisterRequest(name, email, password)).blockingFirst().code == 200)
    check(service.verifyCode(OTPRequest(email, backend.lastCode(email))).blockingFirst().code == 200)
    return email
}

/** Signs up and stores the login as the app does after logging in. */
fun signIn(name: String, password: String = "secret12"): String {
    val email = signUp(name, password)
    val login = UserRestService.getRestService().login(LoginRequest(email, password)).blockingFirst()
    UserManager.loginData = login.data as LoginDataModel
    UserManager.setStrLanguage("en")
    return email
}

fun startApp(): MainActivity = PhoneHost.launch().get()

/** The app's own service, against the backend stand-in. */
fun service(): UserRestService {
    PhoneHost.backend()
    return UserRestService.getRestService()
}

/** Runs block with the app's service logged in as another user, then gives the login back. */
fun <T> actingAs(email: String, block: (UserRestService) -> T): T {
    val saved = UserManager.loginData
    UserManager.loginData = service().login(LoginRequest(email, "secret12")).blockingFirst().data
    try {
        return block(service())
    } finally {
        UserManager.loginData = saved
    }
}

/** The backend's record of this user, for what only the stand-in's own state can show or set. */
fun backendUser(email: String) = PhoneHost.backend().users.first { it.email == email }

/** The phone's back key. */
fun MainActivity.pressBack() {
    dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
    dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
    idle()
}

/** The views of the dialog fragment shown under this tag. */
fun MainActivity.dialogView(tag: String): View {
    idle()
    return (supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment).requireView()
}

/** Opens Home with the stored login, once the profile has arrived. */
fun openHome(name: String): MainActivity {
    val activity = startApp()
    activity.waitFor<jp.dortetec.pirago.view.home.HomeFragment>()
    waitUntil("the profile") { activity.find<TextView>(R.id.tvName).text == name }
    return activity
}

/** Makes two users friends through the app's own service: the first asks, the second accepts. */
fun befriend(asking: String, accepting: String) {
    actingAs(asking) { it.sendFriendRequest(jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest(accepting)).blockingFirst() }
    actingAs(accepting) { it.confirmRequest(jp.dortetec.pirago.commons.api.request.ConfirmFriendRequest(asking, "1")).blockingFirst() }
}

/** Lays a list out on a tall screen and gives its rows. */
fun MainActivity.rowsOf(list: Int): List<View> {
    val recycler = find<androidx.recyclerview.widget.RecyclerView>(list)
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    recycler.layout(0, 0, 1080, 1920)
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }
}

/** The text of one view in each row of a list. */
fun MainActivity.rowTexts(list: Int, field: Int): List<String> =
    rowsOf(list).mapNotNull { it.findViewById<TextView>(field)?.text?.toString() }

/** Taps the button of the dialog shown last that carries this text. */
fun clickDialogButton(text: String) {
    val dialog = ShadowDialog.getLatestDialog()
    val buttons = listOf(android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE)
        .mapNotNull { (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(it) ?: (dialog as? android.app.AlertDialog)?.getButton(it) }
    buttons.first { it.text.toString() == text && it.visibility == View.VISIBLE }.performClick()
    idle()
}

/** Posts a photo to a ranking through the app's own service, as the logged-in user. */
fun postRankingPhoto(type: String, content: String, days: Int? = null) {
    val text = { value: String -> jp.dortetec.pirago.commons.utils.MultiPartUtils.createQueryRequestBody(value) }
    val fields = hashMapOf("type" to text(type), "content" to text(content))
    if (days != null) fields["days"] = text(days.toString())
    val photo = okhttp3.MultipartBody.Part.createFormData("file", "photo.jpg",
        okhttp3.RequestBody.Companion.run { DevicePhotos.jpeg(android.graphics.Color.BLUE).toRequestBody(okhttp3.MediaType.Companion.run { "image/jpeg".toMediaType() }) })
    check(service().postPhoto(photo, fields).blockingFirst().code == 200)
}

/** The text last copied to the clipboard. */
fun clipboardText(): String =
    (PiApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

/**
 * The comment menu of a post's only comment, as its author uses it: copy it, edit it, delete it.
 */
fun MainActivity.copyEditAndDeleteTheComment(comment: String) {
    fun menu(id: Int) {
        rowsOf(R.id.rvComment)[0].performLongClick()
        dialogView(jp.dortetec.pirago.view.dialog.ActionCommentDialog.TAG).findViewById<View>(id).performClick()
        idle()
    }
    menu(R.id.tvCopy)
    org.junit.Assert.assertEquals(comment, clipboardText())
    menu(R.id.tvEdit)
    val edit = dialogView(jp.dortetec.pirago.view.dialog.EditCommentDialog.TAG)
    edit.findViewById<EditText>(R.id.edtComment).setText("$comment!")
    edit.findViewById<android.widget.Button>(R.id.btnEdit).performClick()
    waitUntil("the edit") { rowTexts(R.id.rvComment, R.id.tvComment) == listOf("$comment!") }
    menu(R.id.tvDelete)
    clickDialogButton(getString(R.string.str_delete))
    waitUntil("no comment") { rowsOf(R.id.rvComment).isEmpty() && find<TextView>(R.id.tvCommentCount).text == "0" }
}

/** Taps a button and waits for the screen it opens. */
inline fun <reified T : Fragment> MainActivity.open(button: Int): T {
    click(button)
    return waitFor<T>()
}
