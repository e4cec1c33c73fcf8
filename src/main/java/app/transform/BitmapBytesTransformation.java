/*
 * Glide transcoder that compresses a decoded Bitmap into a byte array resource with the chosen
 * format and quality.
 */
package app.transform;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 类说明：将图片转成byte[]
 */
public class BitmapBytesTransformation implements ResourceTranscoder {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapBytesTransformation() {
        // Defaults to JPEG at quality 100, the top of Bitmap.compress's 0 to 100 scale.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTransformation(Bitmap.CompressFormat compressFormat, int quality) {
        this.format = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = (Bitmap) resource.get();
        bitmap.compress(format, quality, os);
        // Recycled only after compress has written every byte to the stream, since the returned
        // BytesResource holds just the byte array.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
