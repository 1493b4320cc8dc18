package unnamed;

/** An encoder of the JSON format (kotlinx.serialization's JsonEncoder). */
public interface JsonEncoder extends ValueEncoder {
}
