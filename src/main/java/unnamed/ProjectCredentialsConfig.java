package unnamed;

import java.util.Objects;

public final class ProjectCredentialsConfig
    extends pv2 {
  /**
   * Both arguments are checked for null before the superclass constructor receives them.
   */
  public ProjectCredentialsConfig(pv2 parentModel,
                        String str) {
    super(
        Objects.requireNonNull(parentModel),
        Objects.requireNonNull(str));
  }

  /**
   * Each getter reads its key through k and passes a getter object whose invoke returns null.
   */
  public final String getApiKey() {
    return (String) k("apiKey",
        ApiKeyGetter.instance);
  }

  public final String getAppId() {
    return (String) k("appId",
        AppIdGetter.instance);
  }

  public final String getProjectId() {
    return (String) k("projectId",
        ProjectIdGetter.instance);
  }
}
