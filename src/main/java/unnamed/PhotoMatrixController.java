package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * PhotoView's attacher: the picture is fitted into the view's content area, then moved and zoomed
 * by transformMatrix (drags and flings from TouchGestureHandler and FlingRunnable, pinches through
 * the gesture listener); every change is kept inside the view's bounds and shown through the
 * view's image matrix. The scroll edges tell which edge of the picture touches the view's (0 the
 * left or top, 1 the right or bottom, 2 both, -1 neither), so that a drag against an edge can go
 * to the parent.
 */
public final class PhotoMatrixController {
    public PhotoView photoView;
    public TouchGestureHandler gestureHandler;
    public FlingRunnable flingTask;

    public final Matrix transformMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    public final RectF displayRect = new RectF();

    public boolean allowParentIntercept = true;
    public boolean blockParentIntercept;
    public int horizontalScrollEdge = 2;
    public int verticalScrollEdge = 2;

    /** The picture fitted and centred in the content area, then transformMatrix. */
    public Matrix getDrawMatrix() {
        drawMatrix.reset();
        Drawable drawable = photoView.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // ImageView draws its matrix inside the padding, so the content area starts at 0.
            RectF content = new RectF(0, 0,
                    photoView.getWidth() - photoView.getPaddingLeft() - photoView.getPaddingRight(),
                    photoView.getHeight() - photoView.getPaddingTop() - photoView.getPaddingBottom());
            drawMatrix.setRectToRect(picture, content, Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.postConcat(transformMatrix);
        return drawMatrix;
    }

    /**
     * Moves transformMatrix so that the picture covers the view where it is larger and stays
     * centred where it is smaller, and records the scroll edges. False when there is no picture.
     */
    public boolean checkMatrixBounds() {
        Drawable drawable = photoView.getDrawable();
        if (drawable == null) {
            return false;
        }
        RectF rect = displayRect;
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);

        int viewHeight = photoView.getHeight() - photoView.getPaddingTop() - photoView.getPaddingBottom();
        float deltaY;
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            verticalScrollEdge = 2;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
            verticalScrollEdge = 0;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
            verticalScrollEdge = 1;
        } else {
            deltaY = 0;
            verticalScrollEdge = -1;
        }

        int viewWidth = photoView.getWidth() - photoView.getPaddingLeft() - photoView.getPaddingRight();
        float deltaX;
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            horizontalScrollEdge = 2;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            horizontalScrollEdge = 0;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            horizontalScrollEdge = 1;
        } else {
            deltaX = 0;
            horizontalScrollEdge = -1;
        }
        transformMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    /** Keeps the picture in bounds and shows it with the new matrix. */
    public void applyMatrix() {
        if (checkMatrixBounds()) {
            photoView.setImageMatrix(getDrawMatrix());
        }
    }

    /** A pinch: zooms by scaleFactor around the focus point. */
    public void onScale(float scaleFactor, float focusX, float focusY) {
        transformMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        applyMatrix();
    }
}
