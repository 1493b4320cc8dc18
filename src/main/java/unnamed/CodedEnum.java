package unnamed;

/** An enum whose constants carry a fixed wire code ({@link MessageEvent}). */
public interface CodedEnum {
    int getCode();
}
