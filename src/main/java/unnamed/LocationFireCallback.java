/*
 * A one-argument function object that reads the controller's last location, logs it at debug
 * level, hands it to the LocationTracker it is invoked with, and returns Unit.
 */
package unnamed;

import com.onesignal.debug.LogLevel;
import com.onesignal.location.internal.controller.ILocationController;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.location.Location;

public final class LocationFireCallback extends LambdaBase implements Function1 {
   public final ILocationController $controller;

   public LocationFireCallback(ILocationController controller) {
      super(1);
      this.$controller = controller;
   }

   @Override
   public final Object invoke(Object o) {
      // Any argument other than a LocationTracker fails this cast.
      LocationTracker tracker = (LocationTracker) o;
      Location location = this.$controller.getLastLocation();
      String message = "LocationController fireCompleteForLocation with location: " + location;
      Logging.log(LogLevel.DEBUG, message, null);
      tracker.onLocationChanged(location);
      return Unit.INSTANCE;
   }
}
