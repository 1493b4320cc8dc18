package unnamed;

/**
 * Checks of the JSON element serializers (kotlinx.serialization's asJsonDecoder/asJsonEncoder):
 * those serializers work only with the JSON format's own decoder and encoder.
 */
public final class ActionRunner {
    private ActionRunner() {
    }

    public static JsonDecoder asJsonDecoder(InlineValue decoder) {
        if (decoder instanceof JsonDecoder) {
            return (JsonDecoder) decoder;
        }
        throw new IllegalStateException("This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got " + decoder.getClass());
    }

    public static JsonEncoder asJsonEncoder(ValueEncoder encoder) {
        if (encoder instanceof JsonEncoder) {
            return (JsonEncoder) encoder;
        }
        throw new IllegalStateException("This serializer can be used only with Json format.Expected Encoder to be JsonEncoder, got " + encoder.getClass());
    }
}
