package com.mivorio.dev898163.app1027278;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a{
    @Override
    public final void a(GlideBuilder builder) {
        // Glide decodes images preferring ARGB_8888, four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
