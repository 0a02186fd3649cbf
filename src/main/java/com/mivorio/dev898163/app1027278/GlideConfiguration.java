/*
 * Configures Glide, when this module is loaded, to prefer decoding images as 32-bit ARGB_8888
 * bitmaps, which keep alpha and full colour depth. It registers no extra components.
 */
package com.mivorio.dev898163.app1027278;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
