package unnamed;

import android.graphics.ImageDecoder;
import android.util.Size;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

/**
 * Glide's header listener for ImageDecoder (DefaultOnHeaderDecodedListener, obfuscated): once the
 * image size is known it sets the decoder's target size from the requested width and height
 * (Integer.MIN_VALUE keeps the image's own) and the options' downsample strategy, a software
 * allocator, and the low-RAM memory policy for DecodeFormat.PREFER_RGB_565.
 */
public final class GlideHeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int requestedWidth;
    public final int requestedHeight;
    public final Options options;

    public GlideHeaderDecodedListener(int requestedWidth, int requestedHeight, Options options) {
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
        this.options = options;
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        if (options.get(Downsampler.DECODE_FORMAT) == DecodeFormat.PREFER_RGB_565) {
            decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
        }
        Size size = info.getSize();
        int targetWidth = requestedWidth == Integer.MIN_VALUE ? size.getWidth() : requestedWidth;
        int targetHeight = requestedHeight == Integer.MIN_VALUE ? size.getHeight() : requestedHeight;
        DownsampleStrategy strategy = options.get(DownsampleStrategy.OPTION);
        if (strategy == null) {
            strategy = DownsampleStrategy.DEFAULT;
        }
        float scaleFactor = strategy.getScaleFactor(size.getWidth(), size.getHeight(), targetWidth, targetHeight);
        decoder.setTargetSize(Math.round(scaleFactor * size.getWidth()), Math.round(scaleFactor * size.getHeight()));
    }
}
