/*
 * The app's start, as Android does it: the Application named in the manifest, then the LAUNCHER
 * activity, with the site stand-in (stubs/site) as the site. Prints the texts the first screen shows
 * and the page its WebView loads, and saves a PNG of it as target/app-start.png. The README's start
 * command runs this class alone.
 */
package org.obdelix.eksiengelplus

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.obdelix.eksiengelplus.network.di.BaseUrlHolder
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.site.SiteStandIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherOpensTheBrowser() {
        val site = SiteStandIn().start()
        System.setProperty(BaseUrlHolder.PROPERTY, site.url)
        val app = ApplicationProvider.getApplicationContext<EksiEngelPlusApp>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            scenario.onActivity { activity ->
                assertTrue(activity is BrowserActivity)
                val root = activity.window.decorView
                println("== ${activity.javaClass.simpleName}")
                texts(root).forEach { println(it) }
                val page = shadowOf(activity.findViewById<WebView>(R.id.web)).lastLoadedUrl
                println("WebView: $page")
                assertEquals(site.url, page)
                val image = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(image))
                File("target/app-start.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        site.stop()
        System.clearProperty(BaseUrlHolder.PROPERTY)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
