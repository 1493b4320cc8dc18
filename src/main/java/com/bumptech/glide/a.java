package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import unnamed.BitmapRecycler;

/**
 * The Glide singleton under R8's name for it, as the decompiled Glide pieces reach it: a(context)
 * gives the app's Glide, whose bitmap pool is k.
 */
public final class a {
    public final BitmapRecycler k;

    private a(Glide glide) {
        BitmapPool pool = glide.getBitmapPool();
        this.k = pool::put;
    }

    public static a a(Context context) {
        return new a(Glide.get(context));
    }
}
