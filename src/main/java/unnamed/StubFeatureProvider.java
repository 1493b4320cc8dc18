/*
 * ValueSource in which every operation fails: produce, isReady and accept each throw an Exception
 * telling the caller to add the Notification gradle module named in its message. No method ever
 * returns normally.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StubFeatureProvider implements ValueSource {
   /**
    * Companion has no state and is made through the marker constructor with a null argument.
    */
   public static final StubFeatureProvider.Companion COMPANION = new StubFeatureProvider.Companion(null);

   @Override
   public final Object produce(boolean canAskPermission, Continuation frame) {
      try {
         COMPANION.getClass();
         throw new Exception("Must include gradle module com.onesignal:Notification in order to use this functionality!");
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public final boolean isReady() {
      try {
         COMPANION.getClass();
         throw new Exception("Must include gradle module com.onesignal:Notification in order to use this functionality!");
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public final void accept(NotificationChannelSyncer subscription) {
      try {
         COMPANION.getClass();
         throw new Exception("Must include gradle module com.onesignal:Notification in order to use this functionality!");
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows a checked throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Erasure makes this cast do nothing at run time. Because T appears only in the throws
      // clause, Java infers it as RuntimeException, so the checked Exception leaves methods that
      // declare none. The RuntimeException return type only lets callers write throw, since the
      // method never returns.
      throw (T) thrown;
   }

   public static final class Companion {
       private Companion() {}
       /**
        * Ignores the marker and delegates to the private constructor.
        */
       public Companion(DefaultConstructorMarker marker) {
           this();
      }
   }
}
