/*
 * Registers with Glide a loader factory that turns ThumbnailModel requests into ByteBuffer data,
 * so thumbnails load through the normal Glide API. applyOptions is empty, which keeps Glide's
 * default settings.
 */
package com.dortevik.utils;

import android.content.Context;

import app.transfer.thumbnail.ThumbnailModel;
import app.transfer.thumbnail.ThumbnailModelLoaderFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.annotation.GlideModule;

import java.nio.ByteBuffer;

/**
 * Glide module that registers the thumbnail model loader.
 */
@GlideModule
public class DortevikAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions (final Context context, final GlideBuilder options) {

    }

    @Override
    public void registerComponents (final Context context, final Glide libLoader, final Registry registry) {
        final ThumbnailModelLoaderFactory factory = new ThumbnailModelLoaderFactory();
        // append adds this loader after any already registered for the same model and data pair,
        // at lowest priority.
        registry.append(ThumbnailModel.class, ByteBuffer.class, factory);
    }

}
