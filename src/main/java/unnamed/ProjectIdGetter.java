/*
 * Stateless zero-argument Kotlin function, shared through the static instance field, whose invoke
 * always returns null; ProjectCredentialsConfig hands it over for the projectId lookup.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ProjectIdGetter
    extends Lambda
    implements Function0 {
  public static
      final ProjectIdGetter
      instance =
          new
              ProjectIdGetter();

  public ProjectIdGetter() {
    super(
        0);
  }

  @Override
  public
      Object
      invoke() {
    return null;
  }
}
