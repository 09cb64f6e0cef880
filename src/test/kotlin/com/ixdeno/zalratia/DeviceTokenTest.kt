package com.ixdeno.zalratia

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseOptions
import java.io.File
import java.util.UUID
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.str

/** J19: the push token the device holds is stored for the user who logs in. */
@RunWith(RobolectricTestRunner::class)
class DeviceTokenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun theDevicesPushTokenIsStoredForTheUserOnceLoggedIn() {
        val user = TestBackend.newUser()
        val token = "fcm-${UUID.randomUUID()}"
        holdPushToken(token)

        // MainActivity fetches the token before anyone is logged in; it is stored at the login.
        launchApp()
        compose.logIn(user)
        compose.awaitText("Inbox")
        compose.await {
            TestBackend.stub.rows("device_token").any {
                it.str("user_id") == user.id.toString() && it.str("token") == token && it.str("platform") == "android"
            }
        }
    }

    /**
     * The host's part: firebase-messaging's own store on this device already holds a current
     * token for the app (as after an earlier registration), so FirebaseMessaging.getToken answers
     * it without Google's push service.
     */
    private fun holdPushToken(token: String) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        File(ContextCompat.getNoBackupFilesDir(context), "com.google.android.gms.appid-no-backup").createNewFile()
        @Suppress("DEPRECATION")
        val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        val entry = JSONObject().put("token", token).put("appVersion", appVersion).put("timestamp", System.currentTimeMillis())
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|${FirebaseOptions.fromResource(context)!!.gcmSenderId}|*", entry.toString())
            .commit()
    }
}
