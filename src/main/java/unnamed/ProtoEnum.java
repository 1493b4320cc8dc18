package unnamed;

/** A protobuf enum value, written as its number. */
public abstract class ProtoEnum {
    public final int number;

    public ProtoEnum(int number) {
        this.number = number;
    }
}
