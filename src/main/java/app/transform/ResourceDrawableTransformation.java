package app.transform;

import Q0.Options;

import S0.IncludedFooterBinding;

import Z0.LazyBitmapDrawableResource;

import android.content.res.Resources;

import m1.Preconditions;

public class ResourceDrawableTransformation implements ResourceTransformation {

    // 包含了应用程序包的内容的资源对象。资源是建立在不同的XML文件增加各种内容的应用程序，包括程序字符串、布局的定义，部件，动画、位图等
    private final Resources resources;

    public ResourceDrawableTransformation(Resources resources) {
        // A null Resources is checked here, at construction, not on each transform call.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public IncludedFooterBinding transform(IncludedFooterBinding resource, Options options) {
        // The incoming resource is handed on as is. It is not recycled here, unlike in
        // BitmapBytesTransformation.
        return LazyBitmapDrawableResource.obtain(resources, resource);
    }
}
