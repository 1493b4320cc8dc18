/*
 * Loads an image from a content URI, shrunk toward a requested size. The first pass reads only the
 * dimensions, and the second decodes with a power-of-two sample size. Any failure prints the stack
 * trace and returns null.
 */
package com.renroza.liquidglass.widgets.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class MediaUtils {

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles while one more halving still keeps both sides at or above the request.
            // Example: 4000×3000 with 1000×1000 requested stops at 2, giving 2000×1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(input, null, options);
            } finally {
                input.close();
            }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            // The bounds pass consumed the first stream, so the URI is opened again.
            input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            } finally {
                if (input != null) input.close();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
