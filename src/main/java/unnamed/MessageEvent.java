/*
 * Message lifecycle events, each with a fixed integer code exposed through getCode.
 */
package unnamed;

public enum MessageEvent implements CodedEnum {
  UNKNOWN_EVENT(0),
  MESSAGE_DELIVERED(1),
  MESSAGE_OPEN(2),
  ;

  public final int code;

  MessageEvent(int code) {
    this.code = code;
  }

  @Override
  public int getCode() {
    return this.code;
  }
}
