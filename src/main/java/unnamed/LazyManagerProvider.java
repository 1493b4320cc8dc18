package unnamed;

import java.util.Objects;

public final class LazyManagerProvider implements ManagerProvider {
   public final ApplicationHandle provider;
   public final Object lock;
   public ContextManager manager;

   public LazyManagerProvider(ApplicationHandle provider) {
      this.provider = provider;
      this.lock = new Object();
   }

   public final ContextManager getManager() {
      if (this.manager == null) {
         synchronized(this.lock) {
            // Checked again under the lock so concurrent first callers create one manager.
            if (this.manager == null) {
               // Throws NullPointerException if the handle's field o is still null.
               this.manager = new ContextManager(new ManagerSettings(), Objects.requireNonNull(((com.onesignal.core.internal.application.impl.a)this.provider).o), 0, 4, null);
            }
         }
      }

      return this.manager;
   }
}
