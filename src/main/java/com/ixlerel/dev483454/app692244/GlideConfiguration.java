/*
 * A Glide module that makes Glide prefer the 32-bit ARGB_8888 decode format over its default and
 * registers no extra components.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

/**
 * Configuration for Glide library
 */
public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Nothing is registered, so Glide keeps only its built-in loaders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
