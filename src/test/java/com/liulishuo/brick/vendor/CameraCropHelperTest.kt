/*
 * Drives CameraCropHelper on a Robolectric activity and reads back the intents it starts for
 * results. It picks an image, resolves the picked uri, and requests a crop with a fixed output
 * size and file. It then resolves the crop to that file. Finally it takes a photo without the
 * camera permission, which hands the helper to the callback given at construction.
 */
package com.liulishuo.brick.vendor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import com.liulishuo.share.Device
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraCropHelperTest {

    @Test
    fun picksCropsAndResolvesTheResults() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var asked: CameraCropHelper? = null
        // The callback stores whatever helper it is handed, so the last assertion can see that
        // takePhoto asked for the permission through it.
        val helper = CameraCropHelper(activity, "avatar", "com.liulishuo.kion.teacher.fileprovider") { asked = it }

        helper.pickImage()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraCropHelper.REQUEST_PICK, pick.requestCode)
        // The pick request carries the image GET_CONTENT intent in EXTRA_INTENT rather than as its
        // own action.
        val content = pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(content.action, content.type))

        val picked = Uri.parse("content://media/external/images/media/7")
        var result: Uri? = null
        helper.resolveIntentUri(Intent().setData(picked)) { result = it }
        // The uri comes back through the callback, so this polls until it is set.
        assertEquals(picked, Device.await("the picked image") { result })

        helper.cropImage(picked, 300, 200)
        val crop = Device.await("the crop request") { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(CameraCropHelper.REQUEST_CROP, crop.requestCode)
        assertEquals(listOf("com.android.camera.action.CROP", picked), listOf(crop.intent.action, crop.intent.data))
        assertEquals(listOf(300, 200), listOf(crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0)))
        val output = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The crop writes to the helper's imagePath, the same file the later resolve returns.
        assertEquals(helper.imagePath, output.path)

        // the crop's result is the output file, whatever the returned intent holds
        result = null
        helper.resolveIntentUri(Intent()) { result = it }
        assertEquals(Uri.fromFile(File(helper.imagePath)), Device.await("the cropped image") { result })

        // without the camera permission, taking a photo asks for it first
        helper.takePhoto()
        assertSame(helper, asked)
    }
}
