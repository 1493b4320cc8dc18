package unnamed;

public final class ProtoMessage extends GeneratedMessageBase {

  private static final ProtoMessage DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ProtoMessage();
    GeneratedMessageBase.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
  }

  public static ProtoMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final Object dynamicMethod(int method) {
   int shifted = 3 << 2;
   switch (method - 1) {
      case 0: {
        return (byte) 1;
      }
      case 2: { 
          String info = "\u0004\0";
        return new RawMessageInfo(DEFAULT_INSTANCE, info, null);
      }
      case 3: { 
        return new ProtoMessage();
      }
      case 4: { 
        return new MessageBuilder(DEFAULT_INSTANCE);
      }
      case 5: { 
        return DEFAULT_INSTANCE;
      }
      default:
        throw null;
    }
  }
}
