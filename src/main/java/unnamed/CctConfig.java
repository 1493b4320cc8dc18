package unnamed;

/**
 * The configuration of datatransport's CCT backend: the JSON encoder settings of its requests.
 */
public final class CctConfig {
    public final Object encoderSettings;

    public CctConfig(JsonEncoderSettings encoderSettings) {
        this.encoderSettings = encoderSettings;
    }
}
