package unnamed;

/**
 * A class into which R8 merged small listener and holder classes of several libraries, each role
 * working on the object in target. The role written here is PhotoView's gesture listener:
 * TouchGestureHandler's pinches (through ScaleGestureHandler) zoom the PhotoMatrixController in
 * target.
 */
public final class ChipStateHolder {
    public Object target;

    public void onPinchScale(float scaleFactor, float focusX, float focusY) {
        ((PhotoMatrixController) this.target).onScale(scaleFactor, focusX, focusY);
    }
}
