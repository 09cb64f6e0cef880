package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.firebase.provider.FirebaseInitProvider
import com.ixdeno.edictacore.app.EdictaBuildInfo
import com.ixdeno.edictacore.supabase.SupabaseHttpClient
import com.ixdeno.zalratia.MainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start on this machine, the host's part only (Robolectric stands in for Android): starts
 * the backend stand-in, points the app at it, creates MainActivity, lets it run for `-Dseconds`
 * (default 10) and saves what it shows to `-Dscreenshot` (default start.png). Run with
 * `mvn -q test -Dtest=AppLauncher -Dscreenshot=start.png`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot") ?: "start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot saved to ${file.absolutePath}")
        stub.stop()
    }
}
