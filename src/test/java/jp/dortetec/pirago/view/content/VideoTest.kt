/*
 * Robolectric tests of video categories, the sub-category dialog, the paged video list and
 * FullVideoActivity. A free user is blocked from a premium item and offered the upgrade; a premium
 * user sees an image item, and a missing network is reported when playback starts. Robolectric
 * records started activities instead of launching them, so play() rebuilds FullVideoActivity from
 * the recorded intent. Category rows are chosen by position after openCategories confirms their
 * three titles.
 */
package jp.dortetec.pirago.view.content

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.youtube.player.YouTubePlayerView
import jp.dortetec.pirago.R
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.clickDialogButton
import jp.dortetec.pirago.commons.base.recycler.adapter.NormalAdapter
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.pressBack
import jp.dortetec.pirago.rowTexts
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.categories.CategoriesFragment
import jp.dortetec.pirago.view.dialog.SubCategoryDialog
import jp.dortetec.pirago.view.fullvideo.FullVideoActivity
import jp.dortetec.pirago.view.listvideo.ListVideoFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.view.premium.UpgradePremiumFragment
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Ari")
    }

    private fun openCategories(): MainActivity {
        val activity = openHome("Ari")
        activity.open<CategoriesFragment>(R.id.llCategories)
        waitUntil("the categories") { activity.rowTexts(R.id.rvCategories, R.id.tvTitleCategory) == listOf("Workouts", "Recipes", "Stretching") }
        return activity
    }

    /**
     * The adapter's data size is counted, not the laid-out rows, so paging can be checked after
     * scrolling.
     */
    private fun MainActivity.videos() = (find<RecyclerView>(R.id.rvVideo).adapter as NormalAdapter<*>).dataSet.size

    /** Opens the video list row at this place and gives the activity it starts. */
    private fun MainActivity.play(row: Int): FullVideoActivity {
        rowsOf(R.id.rvVideo)[row].performClick()
        // Each call takes the next recorded intent, so every play() call has to follow exactly one
        // tap that starts an activity.
        val started = shadowOf(this).nextStartedActivity
        return Robolectric.buildActivity(FullVideoActivity::class.java, started).setup().get()
    }

    @Test
    fun aSubCategoryIsChosenItsListPagesAndAVideoIsCued() {
        val activity = openCategories()
        activity.rowsOf(R.id.rvCategories)[0].performClick()
        val choice = activity.dialogView(SubCategoryDialog.TAG)
        val subs = choice.findViewById<RecyclerView>(R.id.rvSubCategory)
        // The dialog's list is measured and laid out by hand so that it creates its row views;
        // without this there is no child to click.
        subs.measure(0, 0); subs.layout(0, 0, 800, 800)
        subs.getChildAt(0).performClick()
        activity.waitFor<ListVideoFragment>()
        // A page holds 20 videos, and scrolling far down loads 1 more, giving 21.
        waitUntil("a page") { activity.videos() == 20 }
        activity.rowsOf(R.id.rvVideo)
        activity.find<RecyclerView>(R.id.rvVideo).scrollBy(0, 100_000)
        waitUntil("the next page") { activity.videos() == 21 }

        // Row 0 has to be laid out again before play(0) can click it.
        activity.find<RecyclerView>(R.id.rvVideo).scrollToPosition(0)
        val video = activity.play(0)
        assertEquals("beg001", video.findViewById<YouTubePlayerView>(R.id.youtubeWebView).cuedVideoId)
        assertEquals("Beginner workout 1", video.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun aPremiumVideoIsLockedForAFreeUserAndOffersTheUpgrade() {
        val activity = openCategories()
        activity.rowsOf(R.id.rvCategories)[1].performClick()
        activity.waitFor<ListVideoFragment>()
        waitUntil("the recipes") { activity.rowTexts(R.id.rvVideo, R.id.tvTitle) == listOf("Breakfast bowls", "Low-salt dinners") }
        // The second recipe carries a lock for a free user; tapping it gives the premium-only
        // message, and its OK opens the upgrade screen.
        assertEquals(View.VISIBLE, activity.rowsOf(R.id.rvVideo)[1].findViewById<View>(R.id.ivLock).visibility)
        activity.rowsOf(R.id.rvVideo)[1].performClick()
        assertEquals(activity.getString(R.string.msg_only_premium_user), shownMessage())
        clickDialogButton(activity.getString(R.string.ok))
        activity.waitFor<UpgradePremiumFragment>()
    }

    @Test
    fun aPremiumUserSeesAnImageItemAndNoNetworkIsReported() {
        backendUser(email).isPremium = true
        val activity = openCategories()
        activity.rowsOf(R.id.rvCategories)[1].performClick()
        activity.waitFor<ListVideoFragment>()
        waitUntil("the recipes") { activity.videos() == 2 }
        assertEquals(View.GONE, activity.rowsOf(R.id.rvVideo)[1].findViewById<View>(R.id.ivLock).visibility)
        val images = activity.play(1)
        // The item shows two children in its container and hides the YouTube view.
        assertEquals(2, images.findViewById<LinearLayout>(R.id.llContain).childCount)
        assertEquals(View.GONE, images.findViewById<View>(R.id.youtubeWebView).visibility)

        activity.pressBack()
        activity.waitFor<CategoriesFragment>()
        activity.rowsOf(R.id.rvCategories)[2].performClick()
        activity.waitFor<ListVideoFragment>()
        waitUntil("the stretches") { activity.videos() == 2 }
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, opening a video reports the connection message and cues nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = activity.play(0)
        idle()
        assertEquals(activity.getString(R.string.str_unable_connect_internet), shownMessage())
        assertEquals(null, offline.findViewById<YouTubePlayerView>(R.id.youtubeWebView).cuedVideoId)
    }
}
