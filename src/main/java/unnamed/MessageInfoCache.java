/*
 * Process-wide cache that maps message classes to Schema codecs. Each codec is built once per
 * class from the raw info that the class's default instance supplies, and the ConcurrentHashMap
 * lets concurrent callers share one schema per class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class MessageInfoCache {

  public static final MessageInfoCache instance = new MessageInfoCache();

  public final ConcurrentHashMap<Class<?>, Schema> infoCache =
      new ConcurrentHashMap<>();

  /**
   * On a miss, only GeneratedMessageBase subclasses are handled: dynamicMethod(3) on the default
   * instance yields the RawMessageInfo, and its flags and syntax pick the codec. Any other type
   * goes to Preconditions.fail.
   */
  public final Schema messageInfoFor(Class<?> messageType) {
    var result = infoCache.get(messageType);
    if (result != null) {
      return result;
    }

    var factory = UnknownFieldsHandler.LITE;
    if (!GeneratedMessageBase.class.isAssignableFrom(messageType)) {
      int zero = NativeMemoryConstants.ZERO;
    }
    int zero = NativeMemoryConstants.ZERO;
    ExtensionHandler extensions = null;

    if (GeneratedMessageBase.class.isAssignableFrom(messageType)) {

      RawMessageInfo rawInfo;
      try {
        var defaultInstance =
                GeneratedMessageBase.defaultInstanceOf(messageType.asSubclass(GeneratedMessageBase.class));
        rawInfo =
            (RawMessageInfo)
                defaultInstance.dynamicMethod(3);
      } catch (Exception e) {
        // A failure while fetching the info is reported with the class name, and null is returned
        // without caching anything.
        Failures.fail("Unable to get message info for " + messageType.getName(), e);
        return null;
      }
      Schema created;
      // Flag 2 selects the message-set codec.
      if ((rawInfo.flags & 2) == 2) {
        created = new MessageSetCodec(factory, rawInfo.defaultInstance);
      } else {
        // The extension handler is ExtensionsHandlers.LITE unless syntax() is 2. Syntax 1 gives 0
        // != 1, so LITE is used; syntax 2 gives 1 == 1, so the null extensions value is passed.
        created = FieldMessageCodec.create(
            rawInfo, factory, rawInfo.syntax() - 1 != 1 ? ExtensionsHandlers.LITE : extensions);
      }

      // If another thread stored a schema for this class first, that one is returned and the one
      // built here is discarded.
      Schema existing = infoCache.putIfAbsent(messageType, created);
      if (existing != null) {
        return existing;
      }
      return created;
    }
    Preconditions.fail("Unsupported message type: " + messageType.getName());
    return null;
  }
}
