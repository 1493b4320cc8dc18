package unnamed;

/**
 * Option keys used when decoding GIFs.
 */
public abstract class GifOptions {
  /**
   * Decode format used for GIF frames.
   */
  public static final OptionKey decodeFormat =
      OptionKey.create("com.bumptech.glide.load.resource.gif.GifOptions" +
              ".DecodeFormat",
          ql0.m);
  /**
   * Whether GIF animation is disabled; off by default.
   */
  public static final OptionKey disableAnimation =
      OptionKey.create("com.bumptech.glide.load.resource.gif.GifOptions" +
              ".DisableAnimation",
          Boolean.FALSE);

}
