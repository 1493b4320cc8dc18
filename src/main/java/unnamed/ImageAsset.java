package unnamed;

import android.graphics.Bitmap;

/**
 * An image of a Lottie composition (its LottieImageAsset): size, id, file and folder names, and
 * the bitmap once loaded (null until then).
 */
public final class ImageAsset {
    public final int width;
    public final int height;
    public final String id;
    public final String fileName;
    public final String dirName;
    public Bitmap bitmap;

    public ImageAsset(int width, int height, String id, String fileName, String dirName) {
        this.width = width;
        this.height = height;
        this.id = id;
        this.fileName = fileName;
        this.dirName = dirName;
    }
}
