package unnamed;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;

/**
 * Option keys used when decoding GIFs.
 */
public abstract class GifOptions {
  /**
   * Decode format used for GIF frames.
   */
  public static final Option decodeFormat =
      Option.memory("com.bumptech.glide.load.resource.gif.GifOptions" +
              ".DecodeFormat",
          DecodeFormat.DEFAULT);
  /**
   * Whether GIF animation is disabled; off by default.
   */
  public static final Option disableAnimation =
      Option.memory("com.bumptech.glide.load.resource.gif.GifOptions" +
              ".DisableAnimation",
          Boolean.FALSE);

}
