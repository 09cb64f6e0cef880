/*
 * Wraps two activity-result launchers, the system photo picker limited to images and the camera,
 * behind a small object built inside a composable. Callers obtain it from remember, then call
 * launchGallery or launchCamera, and a successful pick or shot reports its content URI string
 * through onPicked. For the camera, a MediaStore entry is inserted first. Its URI is held in
 * saveable state while the camera activity runs and is cleared in the result callback.
 */
package com.ixdeno.edictacore.media

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext

class PlatformMediaPicker private constructor(
    private val launchGalleryAction: () -> Unit,
    private val launchCameraAction: () -> Unit
) {

    fun launchGallery() = launchGalleryAction()

    fun launchCamera() = launchCameraAction()

    companion object {

        @Composable
        fun remember(onPicked: (String?) -> Unit): PlatformMediaPicker {
            val context = LocalContext.current

            // Estado temporal de la Uri para la cámara (la usa el "output" del TakePicture)
            val pendingCameraUri = rememberSaveable { mutableStateOf<Uri?>(null) }

            // 1) Launcher para cámara -> devuelve Boolean
            val takePictureLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.TakePicture()
            ) { success ->
                val uri = pendingCameraUri.value
                // Cleared before branching so a later result never sees a stale URI; a cancelled
                // or failed shot deletes the entry inserted for it.
                pendingCameraUri.value = null

                if (success && uri != null) {
                    onPicked(uri.toString())
                } else if (uri != null) {
                    context.contentResolver.delete(uri, null, null)
                }
            }

            // 2) Launcher para galería (Photo Picker)
            val pickMediaLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.PickVisualMedia()
            ) { uri: Uri? ->
                if (uri != null) {
                    // On cancel the picker returns null and onPicked is not called.
                    onPicked(uri.toString())
                }
            }

            // 3) Acciones
            val launchGalleryAction: () -> Unit = {
                pickMediaLauncher.launch(
                    PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.ImageOnly
                    )
                )
            }

            val launchCameraAction: () -> Unit = {
                val uri = createImageUri(context)
                if (uri != null) {
                    // Stored before launching because the camera callback only receives a Boolean
                    // and reads the URI back from this state.
                    pendingCameraUri.value = uri
                    takePictureLauncher.launch(uri)
                }
            }

            // Built once per composition position; later recompositions keep these first lambdas
            // and the launchers and state they captured.
            return androidx.compose.runtime.remember {
                PlatformMediaPicker(
                    launchGalleryAction = launchGalleryAction,
                    launchCameraAction = launchCameraAction
                )
            }
        }

        private fun createImageUri(context: Context): Uri? {
            val resolver = context.contentResolver

            val values = ContentValues().apply {
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // The millisecond timestamp makes each shot's display name distinct, as
                // edicta_<millis>.jpg.
                put(MediaStore.Images.Media.DISPLAY_NAME, "edicta_${System.currentTimeMillis()}.jpg")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Edicta")
            }

            // insert may return null, and launchCameraAction then launches nothing.
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
    }
}
