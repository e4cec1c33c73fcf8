package app.transform;

import Q0.Options;

import S0.IncludedFooterBinding;

import T0.BitmapPool;

import Z0.BitmapResource;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import d1.GifDrawable;

public final class DrawableTypeTransformation implements ResourceTransformation {
    private final ResourceTransformation bitmapTransformation;
    private final ResourceTransformation drawableTransformation;
    private final BitmapPool bitmapPool;

    public DrawableTypeTransformation(BitmapPool pool, ResourceTransformation bitmapTransformation, ResourceTransformation drawableTransformation) {
        this.bitmapPool = pool;
        this.bitmapTransformation = bitmapTransformation;
        this.drawableTransformation = drawableTransformation;
    }

    private static IncludedFooterBinding passThrough(IncludedFooterBinding resource) {
        return resource;
    }

    @Override
    public IncludedFooterBinding transform(IncludedFooterBinding resource, Options options) {
        // Only BitmapDrawable and GifDrawable are handled. Any other Drawable gives null, so
        // callers must check the result. A value that is not a Drawable fails this cast.
        Drawable dr = (Drawable) resource.get();
        if (dr instanceof BitmapDrawable) {
            BitmapDrawable dr2 = (BitmapDrawable) dr;
            // The bitmap is taken out of the drawable and wrapped together with the pool, so the
            // bitmap transformation gets a bitmap resource and not the drawable.
            IncludedFooterBinding br = BitmapResource.obtain(dr2.getBitmap(), bitmapPool);
            return bitmapTransformation.transform(br, options);
        } else if (dr instanceof GifDrawable) {
            // GIFs skip the bitmap path and go to the drawable transformation unchanged.
            return drawableTransformation.transform(passThrough(resource), options);
        } else {
            return null;
        }
    }
}
