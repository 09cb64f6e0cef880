package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.provider.FirebaseInitProvider
import com.ixdeno.edictacore.app.EdictaBuildInfo
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.zalratia.MainActivity
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Robolectric's native graphics (a true drawing of the window) exist for x86-64 and Macs only; on
 * other machines the launcher runs with the legacy graphics shadows and draws a plain picture of
 * what the window shows (each element's bounds and text) instead.
 */
private val nativeGraphics = System.getProperty("os.arch") in setOf("amd64", "x86_64") ||
    System.getProperty("os.name").orEmpty().startsWith("Mac")

/** Robolectric's runner with the graphics mode that this machine has. */
class LauncherRunner(klass: Class<*>) : RobolectricTestRunner(
    klass.also { System.setProperty("robolectric.graphicsMode", if (nativeGraphics) "NATIVE" else "LEGACY") }
)

/**
 * The app's start on this machine, the host's part only (Robolectric stands in for Android): starts
 * the backend stand-in, points the app at it, creates MainActivity, lets it run for `-Dseconds`
 * (default 10) and saves what it shows to `-Dscreenshot` (default start.png). Run with
 * `mvn -q test -Dtest=AppLauncher -Dscreenshot=start.png`.
 */
@RunWith(LauncherRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher {
    @Test
    fun run() {
        val stub = SupabaseStub.start(currentVersion = EdictaBuildInfo.APP_VERSION)
        System.setProperty(SupabaseHttpClient.BASE_URL_PROPERTY, stub.baseUrl)
        // Android creates the manifest's content providers before the activity; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.ixdeno.android.firebaseinitprovider")
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.ixdeno.android.resources.AndroidContextProvider")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val until = System.currentTimeMillis() + (System.getProperty("seconds")?.toLongOrNull() ?: 10) * 1000
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        val view = activity.window.decorView
        val file = File(System.getProperty("screenshot") ?: "start.png")
        if (nativeGraphics) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            ImageIO.write(plainPicture(view), "png", file)
        }
        println("Screenshot saved to ${file.absolutePath}")
        stub.stop()
    }

    private fun plainPicture(view: View): BufferedImage {
        val image = BufferedImage(view.width, view.height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, view.width, view.height)
        g.font = g.font.deriveFont(36f)
        fun draw(node: SemanticsNode) {
            val b = node.boundsInRoot
            val text = (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)).joinToString(" ")
            g.color = Color.LIGHT_GRAY
            g.drawRect(b.left.toInt(), b.top.toInt(), b.width.toInt(), b.height.toInt())
            g.color = Color.BLACK
            if (text.isNotBlank()) g.drawString(text, b.left.toInt() + 8, (b.top + b.height / 2).toInt() + 12)
            node.children.forEach(::draw)
        }
        fun roots(v: View): List<ViewRootForTest> =
            (if (v is ViewRootForTest) listOf(v) else emptyList()) +
                ((v as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())
        roots(view).forEach { draw(it.semanticsOwner.unmergedRootSemanticsNode) }
        return image
    }
}
