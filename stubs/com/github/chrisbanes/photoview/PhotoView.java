/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView of the PhotoView library, which the
 * registry does not serve: an image view that draws its picture through an image matrix, so that
 * its attacher (the app's PhotoMatrixController) can move and zoom it. Written from what the app's
 * files call on it (the ImageView it is: size, padding, drawable, parent, posting), not from the
 * library.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }
}
