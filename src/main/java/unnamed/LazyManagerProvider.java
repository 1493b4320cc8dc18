/*
 * Creates the OSDatabase lazily on the first getManager call using double-checked locking. The
 * volatile field is tested without the lock and again inside it, so concurrent first calls build
 * only one instance.
 */
package unnamed;

import com.onesignal.session.internal.outcomes.impl.OutcomeTableProvider;
import com.onesignal.core.internal.database.impl.OSDatabase;
import com.onesignal.core.internal.application.IApplicationService;
import java.util.Objects;

public final class LazyManagerProvider implements ManagerProvider {
   public final IApplicationService provider;
   public final Object lock;
   public volatile OSDatabase manager;

   public LazyManagerProvider(IApplicationService provider) {
      this.provider = provider;
      this.lock = new Object();
   }

   public final OSDatabase getManager() {
      if (this.manager == null) {
         synchronized(this.lock) {
            if (this.manager == null) {
               // Objects.requireNonNull throws if the value read from the provider is null; no
               // manager is stored then, and the next call tries again.
               this.manager = new OSDatabase(new OutcomeTableProvider(), Objects.requireNonNull(((com.onesignal.core.internal.application.impl.a)this.provider).o), 9);
            }
         }
      }

      return this.manager;
   }
}
