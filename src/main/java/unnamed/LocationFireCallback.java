package unnamed;

import android.location.Location;

public final class LocationFireCallback extends LambdaBase implements UnaryFunction {
   public final LocationController $controller;

   public LocationFireCallback(LocationController controller) {
      super(1);
      this.$controller = controller;
   }

   /**
    * The argument must be a LocationTracker, or the cast throws ClassCastException.
    */
   @Override
   public final Object invoke(Object o) {
      LocationTracker tracker = (LocationTracker) o;
      // Reads the controller's location at call time, not at construction time.
      Location location = this.$controller.location;
      String message = "LocationController fireCompleteForLocation with location: " + location;
      Logging.log(LogLevel.DEBUG, message, null);
      tracker.handleLocation(location);
      // Always returns the shared unit result; callers get no value back.
      return UnitResult.INSTANCE;
   }
}
