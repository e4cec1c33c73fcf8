/*
 * Runs three Glide transcoders on a solid red 4×3 bitmap under Robolectric.
 * BitmapBytesTransformation encodes a bitmap to bytes, DrawableTypeTransformation routes a
 * BitmapDrawable through a given bitmap-to-bytes transcoder, and ResourceDrawableTransformation
 * wraps a bitmap in a drawable. The byte results are decoded again with BitmapFactory so their
 * size and colour can be checked.
 */
package app.transform

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformTest {
    private val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    private val pool = BitmapPoolAdapter()
    private val res = RuntimeEnvironment.getApplication().resources

    private fun decode(r: Resource<*>?) = (r!!.get() as ByteArray).let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    @Test fun bitmapBecomesJpegBytes() {
        val out = decode(BitmapBytesTransformation().transcode(BitmapResource.obtain(bitmap, pool)!!, Options()))
        assertEquals(listOf(4, 3), listOf(out.width, out.height))
    }

    @Test fun bitmapDrawableIsTranscodedToBytes() {
        val transcoder = DrawableTypeTransformation(pool, BitmapBytesTransformation(Bitmap.CompressFormat.PNG, 100), ResourceDrawableTransformation(res))
        val out = decode(transcoder.transcode(SimpleResource<Drawable>(BitmapDrawable(res, bitmap)), Options()))
        // PNG is lossless, so the corner pixel (3, 2) must come back exactly red.
        assertEquals(Color.RED, out.getPixel(3, 2))
    }

    @Test fun bitmapResourceBecomesDrawable() {
        val out = ResourceDrawableTransformation(res).transcode(BitmapResource.obtain(bitmap, pool)!!, Options())
        // assertSame requires the drawable to wrap this very bitmap, not an equal one.
        assertSame(bitmap, (out!!.get() as BitmapDrawable).bitmap)
    }
}
