/*
 * Glide transcoder that picks a delegate by the drawable's runtime type: a bitmap-backed drawable
 * is unwrapped into a pooled BitmapResource and sent to the bitmap transcoder, a GIF drawable goes
 * to the drawable transcoder unchanged, and any other drawable yields null.
 */
package app.transform;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public final class DrawableTypeTransformation implements ResourceTranscoder {
    private final ResourceTranscoder bitmapTransformation;
    private final ResourceTranscoder drawableTransformation;
    private final BitmapPool bitmapPool;

    public DrawableTypeTransformation(BitmapPool pool, ResourceTranscoder bitmapTransformation, ResourceTranscoder drawableTransformation) {
        this.bitmapPool = pool;
        this.bitmapTransformation = bitmapTransformation;
        this.drawableTransformation = drawableTransformation;
    }

    private static Resource passThrough(Resource resource) {
        return resource;
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        Drawable drawable = (Drawable) resource.get();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // Wraps the bitmap together with bitmapPool, giving the bitmap transcoder a Resource
            // holding a Bitmap rather than a Drawable.
            Resource bitmapResource = BitmapResource.obtain(bitmapDrawable.getBitmap(), bitmapPool);
            return bitmapTransformation.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            // passThrough returns its argument, so the GIF's original resource reaches
            // drawableTransformation.
            return drawableTransformation.transcode(passThrough(resource), options);
        } else {
            // Any other drawable type, for example a ColorDrawable, returns null.
            return null;
        }
    }
}
