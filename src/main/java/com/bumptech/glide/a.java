package com.bumptech.glide;

import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import unnamed.BitmapRecycler;

/**
 * The Glide singleton under R8's name for it, as the decompiled Glide pieces reach it: a(context)
 * gives the app's Glide, whose bitmap pool is k and whose context (wrapping the application's) is m;
 * d(context) gives the request manager of a context (Glide.with).
 */
public final class a {
    public final BitmapRecycler k;
    public final ContextWrapper m;

    private a(Glide glide) {
        BitmapPool pool = glide.getBitmapPool();
        this.k = pool::put;
        this.m = new ContextWrapper(glide.getContext());
    }

    public static a a(Context context) {
        return new a(Glide.get(context));
    }

    public static RequestManager d(Context context) {
        return Glide.with(context);
    }
}
