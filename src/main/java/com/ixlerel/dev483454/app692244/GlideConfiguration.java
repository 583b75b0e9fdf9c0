package com.ixlerel.dev483454.app692244;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Configuration for Glide library
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }
}
