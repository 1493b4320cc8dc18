/*
 * Typed view over a Model that exposes apiKey, appId and projectId as strings. Each is read
 * through getOptAnyProperty with a supplier that returns null. The constructor throws
 * NullPointerException for a null parent or string. A stored value that is not a String fails the
 * cast.
 */
package unnamed;

import com.onesignal.common.modeling.Model;

import java.util.Objects;

public final class ProjectCredentialsConfig
    extends Model {
  public ProjectCredentialsConfig(Model parentModel,
                        String str) {
    super(
        Objects.requireNonNull(parentModel),
        Objects.requireNonNull(str));
  }

  public final String getApiKey() {
    return (String) getOptAnyProperty("apiKey",
        ApiKeyGetter.instance);
  }

  public final String getAppId() {
    return (String) getOptAnyProperty("appId",
        AppIdGetter.instance);
  }

  public final String getProjectId() {
    return (String) getOptAnyProperty("projectId",
        ProjectIdGetter.instance);
  }
}
