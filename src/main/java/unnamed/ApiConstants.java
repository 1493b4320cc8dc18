package unnamed;

/**
 * Constants of the wallpaper API: the request header that carries the API key.
 */
public final class ApiConstants {
    public static final String value = "X-Api-Key";

    private ApiConstants() {
    }
}
