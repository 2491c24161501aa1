/*
 * Robolectric end-to-end tests of MainActivity's tabs, settings pages, metered uses, pay screen
 * and image pick-and-segment flow. Helpers act through real views, then idle the main looper so
 * navigation and activity results are applied before any assertion. waitFor polls for work that
 * finishes on other threads. The init block sends the JVM's HTTP and HTTPS traffic to
 * SegmentStandIn on loopback, and the @After method sets PayService back to unpaid so a paid
 * answer does not carry over into later tests.
 */
package com.gallabex.zhengjianzhao

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.navigation.findNavController
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.SegmentStandIn
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    /**
     * JUnit makes a new instance for each test method, so every test builds and sets up its own
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A getter, so each read fetches the stored value again. The default -1 tells an unwritten
     * count apart from 0.
     */
    private val usageCount get() = activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).getInt("usageCount", -1)

    /**
     * The id of the current destination, read from the activity's NavController.
     */
    private fun at() = activity.findNavController(R.id.nav_host_fragment_activity_main).currentDestination!!.id

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openTab() {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_notifications
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses the home button and answers the picker's intent with what [answer] gives for it. */
    private fun pick(answer: (Intent) -> Pair<Int, Intent?>) {
        click(R.id.yourButton)
        // Takes the intent the home screen launched for a result. If nothing was launched this
        // throws a NullPointerException.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val (resultCode, data) = answer(request)
        shadowOf(activity).receiveResult(request, resultCode, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the picker on the request, with [file] as the user's choice in the system's gallery. */
    private fun throughPicker(file: File) = { request: Intent ->
        val picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity::class.java, request).setup().get())
        picker.receiveResult(picker.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        picker.resultCode to picker.resultIntent
    }

    private fun portrait() = File.createTempFile("portrait", ".png").apply { ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", this) }

    /**
     * Has a .png name but text content, so decoding it fails.
     */
    private fun noImage() = File.createTempFile("notes", ".png").apply { writeText("no picture") }

    private fun waitFor(condition: () -> Boolean) {
        // 300 tries with 50 ms sleeps give a timeout of about 15 s, plus the time spent idling.
        for (i in 1..300) {
            if (condition()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("timed out")
    }

    /**
     * Reading SegmentStandIn.port initializes that object, which starts its HTTP and HTTPS servers
     * and its proxy thread before any request is made.
     */
    init {
        // The SDK's requests go to the segmentation stand-in on this machine.
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "localhost")
            System.setProperty("$scheme.proxyPort", SegmentStandIn.port.toString())
        }
    }

    /**
     * PayService is a process-wide object, so a true answerPaid would otherwise leak into later
     * tests.
     */
    @After
    fun unpaid() {
        PayService.answerPaid = false
    }

    @Test
    fun startsHomeWithBarAndTabOpensMeteredScreen() {
        assertEquals(R.id.navigation_home, at())
        assertTrue(activity.isShowing())
        openTab()
        assertEquals(R.id.navigation_notifications, at())
        assertTrue(activity.isShowing())
    }

    @Test
    fun settingsCardsOpenTheirPagesAndCloseButtonsGoBack() {
        openTab()
        click(R.id.button_setting)
        assertEquals(R.id.settingFragment, at())
        assertFalse(activity.isShowing())
        // All three cards lead to the same yinsiFragment destination. Only the loaded asset file
        // differs.
        for ((card, page) in listOf(R.id.yinsi_card to "yinsi", R.id.xieyi_card to "xieyi", R.id.fankui_card to "fankui")) {
            click(card)
            assertEquals(R.id.yinsiFragment, at())
            assertFalse(activity.isShowing())
            val webView = activity.findViewById<WebView>(R.id.third_webview)
            assertEquals("file:///android_asset/json/$page.html", shadowOf(webView).lastLoadedUrl)
            click(R.id.third_close_button)
            assertEquals(R.id.settingFragment, at())
        }
        // The settings page's own close button returns to the metered tab, which shows the bar
        // again.
        click(R.id.third_close_button2)
        assertEquals(R.id.navigation_notifications, at())
        assertTrue(activity.isShowing())
    }

    @Test
    fun unpaidUsesRunOutAndOnlyAPaidAnswerTopsUp() {
        openTab()
        click(R.id.yourButton3)
        click(R.id.yourButton3)
        assertEquals(0, usageCount)
        assertEquals(R.id.navigation_notifications, at())
        click(R.id.yourButton3)
        assertEquals(R.id.payFragment, at())
        assertFalse(activity.isShowing())

        click(R.id.pay_button)
        assertEquals(R.id.payFragment, at())
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast())
        assertEquals(null, SharePayed.getString("payed", activity))

        PayService.answerPaid = true
        click(R.id.pay_button)
        assertEquals(R.id.navigation_notifications, at())
        assertEquals("1", SharePayed.getString("payed", activity))
        assertEquals(100, usageCount)
    }

    @Test
    fun paidUserWhoUsedTheLastUseIsResetAndSentToPay() {
        SharePayed.putString("payed", "1", activity)
        activity.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("usageCount", 1).apply()
        openTab()
        click(R.id.yourButton3)
        assertEquals(0, usageCount)
        assertEquals(R.id.navigation_notifications, at())
        click(R.id.yourButton3)
        assertEquals("0", SharePayed.getString("payed", activity))
        assertEquals(R.id.payFragment, at())
    }

    @Test
    fun pickedPortraitIsSegmentedAndShownOnTheResultScreen() {
        pick(throughPicker(portrait()))
        // The upload and segmentation run off the main thread, so the test polls until navigation
        // reaches the result screen.
        waitFor { at() == R.id.shangseFragment }

        val arguments = activity.findNavController(R.id.nav_host_fragment_activity_main).currentBackStackEntry!!.arguments!!
        val url = arguments.getString("new")!!
        val copy = File(Uri.parse(arguments.getString("old")).path!!)
        assertArrayEquals(copy.readBytes(), SegmentStandIn.files[url.substringAfterLast('/')])
        assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.new_webview)).lastLoadedUrl)
        assertFalse(activity.isShowing())
    }

    @Test
    fun screenRebuiltDuringTheUploadDoesNotCrash() {
        var crash: Throwable? = null
        // Catches exceptions thrown on background threads that would otherwise go unseen by the
        // test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        pick(throughPicker(portrait()))
        // Rebuilds the activity while the upload is in flight, then waits for the "shangse" log
        // and idles so late callbacks reach the old screen.
        activity.recreate()
        waitFor { ShadowLog.getLogsForTag("shangse").isNotEmpty() }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        assertEquals(null, crash)
    }

    @Test
    fun pickedFileThatIsNoImageIsRefusedByTheServiceAndStaysHome() {
        // Skips the picker so the text file reaches the service, which answers 400, and the home
        // screen stays.
        pick { Activity.RESULT_OK to Intent().setData(Uri.fromFile(noImage())) }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("图片不符合要求，请选择有人像的jpg、png图片", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.navigation_home, at())
    }

    @Test
    fun cancelledAndFailedPicksShowTheirToasts() {
        pick { Activity.RESULT_CANCELED to null }
        assertEquals("Task Cancelled", ShadowToast.getTextOfLatestToast())

        // Through the picker, decoding fails before any upload and the picker's error message is
        // shown as a toast.
        pick(throughPicker(noImage()))
        assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.navigation_home, at())
    }
}
