/*
 * Stateless zero-argument Kotlin function, shared through the static instance field, whose invoke
 * always returns null; ProjectCredentialsConfig hands it over for the apiKey lookup.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ApiKeyGetter
    extends Lambda
    implements Function0 {
  public static
      final ApiKeyGetter
      instance =
          new
              ApiKeyGetter();

  public ApiKeyGetter() {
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
