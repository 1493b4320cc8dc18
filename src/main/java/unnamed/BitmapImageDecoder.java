package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import com.bumptech.glide.load.Options;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * type picks both the input the decoder accepts and the class of delegate it holds. A cast in a or
 * b throws ClassCastException if the input does not match type.
 */
public final class BitmapImageDecoder implements GlideResourceDecoder {
    public final Object delegate;
    // 0 decodes an ImageDecoder.Source, 1 a ByteBuffer, 2 wraps the bitmap of an GifDecoder
    public final int type;

    public BitmapImageDecoder(BitmapRecycler delegate) {
        this.type = 2;
        this.delegate = delegate;
    }

    /**
     * Type 1 wraps a type 0 decoder, so ByteBuffer input is turned into a Source and decoded by
     * that same path. Every other type gets an BitmapPoolAdapter delegate.
     */
    public BitmapImageDecoder(int type) {
        this.type = type;
        switch (type) {
            case 1:
                this.delegate = new BitmapImageDecoder(0);
                break;
            default:
                this.delegate = new BitmapPoolAdapter(25);
                break;
        }
    }

    @Override
    public final ValueProvider a(Object data, int width, int height, Options options) throws IOException {
        Object delegate = this.delegate;
        switch (this.type) {
            case 0:
                ImageDecoder.Source source = (ImageDecoder.Source) data;
                return decodeSource(source, width, height, options);
            case 1:
                return ((BitmapImageDecoder) delegate).decodeSource(ImageDecoder.createSource((ByteBuffer) data), width, height, options);
            default:
                GifDecoder bitmapSource = (GifDecoder) data;
                Bitmap bitmap = bitmapSource.b();
                return BitmapResourceHolder.wrap((BitmapRecycler) delegate, bitmap);
        }
    }

    @Override
    public final boolean b(Object obj, Options options) {
        int i = this.type;
        if (i == 0) {
            ImageDecoder.Source source = (ImageDecoder.Source) obj;
            return true;
        }
        if (i == 1) {
            ByteBuffer byteBuffer = (ByteBuffer) obj;
            return true;
        }
        GifDecoder bitmapSource = (GifDecoder) obj;
        return true;
    }

    /**
     * width and height are the requested size, forwarded to the header listener. The decoded
     * size may differ from them, which is what the verbose log reports.
     */
    public BitmapResourceHolder decodeSource(ImageDecoder.Source source, int width, int height, Options options) throws IOException {
        GlideHeaderDecodedListener headerListener = new GlideHeaderDecodedListener(width, height, options);
        Bitmap bitmap = ImageDecoder.decodeBitmap(source, headerListener);
        // The level check skips building the log string unless verbose logging is enabled for this
        // tag.
        if (Log.isLoggable("BitmapImageDecoder", Log.VERBOSE)) {
            Log.v("BitmapImageDecoder", "Decoded [" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] for [" + width + "x" + height + "]");
        }
        return new BitmapResourceHolder((BitmapPoolAdapter) this.delegate, bitmap);
    }
}
