/*
 * Glide transcoder that turns a Bitmap resource into a BitmapDrawable resource built with the
 * Resources given at construction.
 */
package app.transform;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import android.content.res.Resources;

import com.bumptech.glide.util.Preconditions;

public class ResourceDrawableTransformation implements ResourceTranscoder {

    // 包含了应用程序包的内容的资源对象。资源是建立在不同的XML文件增加各种内容的应用程序，包括程序字符串、布局的定义，部件，动画、位图等
    private final Resources resources;

    public ResourceDrawableTransformation(Resources resources) {
        // Null Resources fail here, when the transcoder is created, rather than later on each
        // transcode call.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }
}
