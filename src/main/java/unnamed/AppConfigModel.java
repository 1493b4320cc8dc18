package unnamed;

/**
 * The app's remote configuration model, as far as its remote logging parameters.
 */
public interface AppConfigModel {
    Object getRemoteLoggingParams();
}
