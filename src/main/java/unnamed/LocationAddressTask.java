/*
 * Runs one of several small UI or lookup actions chosen by caseId, with target and payload cast to
 * whatever that case expects. The reverse-geocoding cases (2, 7 and 13) query a Geocoder for the
 * Location in payload and pick a city name. They post the outcome back through runOnUiThread as a
 * new instance of this class: the city case hides the progress bar and fills the text field, and
 * the error case hides it and shows a toast. Other cases scroll to a view, start a city search for
 * typed text, or subscribe a subscriber to a source.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivityR;
import com.renroza.liquidglass.widgets.helper.WeatherProxy;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class LocationAddressTask implements Runnable {
   /**
    * Values 0 to 17 have their own branches. Any other value reaches the default branch, which
    * expects a SingleSourceSubscriber and a SubscriberSource.
    */
   public final int caseId;
   /**
    * An activity for most cases. For 6, 11, 16 and 17 it is a TextInputWatcher whose target field
    * holds the activity.
    */
   public final Object target;
   /**
    * Depends on the case: a city String or null, an IOException, a Location, a View, a query
    * String, or a SubscriberSource.
    */
   public final Object payload;

   public LocationAddressTask(int caseId, Object target, Object payload) {
      this.caseId = caseId;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void run() {
      int caseId = this.caseId;
      Object payload = this.payload;
      Object target = this.target;
      switch (caseId) {
         case 0: {
            WorldClockConfigActivity4R activity = (WorldClockConfigActivity4R)target;
            String city = (String)payload;
            // The progress bar is hidden whether or not a city was found.
            activity.progressBars[activity.currentIndex].setVisibility(View.GONE);
            if (city != null) {
               int index = activity.currentIndex;
               boolean[] suppressTextChange = activity.suppressTextChange;
               // The flag for this field is raised only for the duration of setText and cleared
               // right after, so only this programmatic change sees it set.
               suppressTextChange[index] = true;
               activity.editTexts[index].setText(city);
               suppressTextChange[index] = false;
            } else {
               // A null city means the geocoded address had no locality, sub-admin area or admin
               // area.
               Toast.makeText(activity, "Could not determine your location", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         case 1: {
            WorldClockConfigActivity4R activity = (WorldClockConfigActivity4R)target;
            // The cast requires an IOException payload; any other type throws ClassCastException
            // here.
            Throwable error = (IOException)payload;
            // setVisibilityAndBuild hides the current field's progress bar and returns a builder
            // seeded with the prefix. The exception message is then appended to that builder.
            Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(activity.progressBars[activity.currentIndex], View.GONE, "Error getting address: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
            return;
         }
         case 2: {
            WorldClockConfigActivity5 activity = (WorldClockConfigActivity5)target;
            Location location = (Location)payload;
            int defaultValue = WorldClockConfigActivity5.defaultValue;
            // The default locale makes the returned place names follow the device language.
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            try {
               // Only the first result is requested. getFromLocation blocks until the lookup
               // finishes and throws IOException when the geocoding service fails.
               List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
               if (addresses != null && !addresses.isEmpty()) {
                  Address address = addresses.get(0);
                  String cityName = address.getLocality();
                  // Falls back from locality to sub-admin area to admin area. An address with only
                  // an admin area yields that name; one with none of the three yields null, which
                  // case 3 turns into a toast.
                  if (cityName == null) {
                     cityName = address.getSubAdminArea();
                  }

                  String city = cityName == null ? address.getAdminArea() : cityName;
                  // Hands the city to case 3 on the UI thread, where the views are updated.
                  activity.runOnUiThread(new LocationAddressTask(3, activity, city));
               } else {
                  // A null or empty result list is handled by AddressLookupRunnable2 with 1
                  // instead of by case 3.
                  activity.runOnUiThread(new AddressLookupRunnable2(activity, 1));
               }
            } catch (IOException e) {
               Log.e("WorldClockConfig", "Error getting address from location", e);
               // The exception object itself becomes the payload, so case 4 can show its message.
               activity.runOnUiThread(new LocationAddressTask(4, activity, e));
            }
            return;
         }
         case 3: {
            WorldClockConfigActivity5 activity = (WorldClockConfigActivity5)target;
            String city = (String)payload;
            activity.progressBar.setVisibility(View.GONE);
            if (city != null) {
               // Same raise-then-clear pattern as case 0, but using the activity's single flag.
               activity.suppressTextChange = true;
               activity.locationInput.setText(city);
               activity.suppressTextChange = false;
            } else {
               Toast.makeText(activity, "Could not determine your location", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         case 4: {
            WorldClockConfigActivity5 activity = (WorldClockConfigActivity5)target;
            Throwable error = (IOException)payload;
            Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(activity.progressBar, View.GONE, "Error getting address: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
            return;
         }
         case 5: {
            WorldClockConfigActivity5 activity = (WorldClockConfigActivity5)target;
            View view = (View)payload;
            // getTop is measured from the view's parent, so this lands on the view when that
            // parent is the scroll view's content.
            activity.scrollView.smoothScrollTo(0, view.getTop());
            return;
         }
         case 6: {
            TextInputWatcher watcher = (TextInputWatcher)target;
            String query = (String)payload;
            // The watcher only carries the activity, so the activity is recovered from the
            // watcher's target field.
            WorldClockConfigActivity5 activity = (WorldClockConfigActivity5)watcher.target;
            // The spinner and the suggestion card show before the request is
            // queued.
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.suggestionCard.setVisibility(View.VISIBLE);
            // Uses method 0 with the URL built from the raw query. Two WorldClockLocationCallbacks
            // instances, built with 2 and 3, are handed to the request as its callbacks.
            StringRequest request = WeatherProxy.stringRequest(activity, 0, WeatherProxy.searchUrl(query), new WorldClockLocationCallbacks(activity, 2), new WorldClockLocationCallbacks(activity, 3));
            activity.locationStore.add(request);
            return;
         }
         // Same flow as case 2, but for WorldClockConfigActivity6, reporting through cases 8 and
         // 9.
         case 7: {
            WorldClockConfigActivity6 activity = (WorldClockConfigActivity6)target;
            Location location = (Location)payload;
            int defaultValue = WorldClockConfigActivity6.defaultValue;
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            try {
               List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
               if (addresses != null && !addresses.isEmpty()) {
                  Address address = addresses.get(0);
                  String cityName = address.getLocality();
                  if (cityName == null) {
                     cityName = address.getSubAdminArea();
                  }

                  String city = cityName == null ? address.getAdminArea() : cityName;
                  activity.runOnUiThread(new LocationAddressTask(8, activity, city));
               } else {
                  // A null or empty result list goes to ActivityRunnable with 1.
                  activity.runOnUiThread(new ActivityRunnable(activity, 1));
               }
            } catch (IOException e) {
               Log.e("WorldClockConfig", "Error getting address from location", e);
               activity.runOnUiThread(new LocationAddressTask(9, activity, e));
            }
            return;
         }
         // Mirrors case 3 for WorldClockConfigActivity6.
         case 8: {
            WorldClockConfigActivity6 activity = (WorldClockConfigActivity6)target;
            String city = (String)payload;
            activity.progressBar.setVisibility(View.GONE);
            if (city != null) {
               activity.suppressTextChange = true;
               activity.locationInput.setText(city);
               activity.suppressTextChange = false;
            } else {
               Toast.makeText(activity, "Could not determine your location", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         case 9: {
            WorldClockConfigActivity6 activity = (WorldClockConfigActivity6)target;
            Throwable error = (IOException)payload;
            Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(activity.progressBar, View.GONE, "Error getting address: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
            return;
         }
         case 10: {
            WorldClockConfigActivity6 activity = (WorldClockConfigActivity6)target;
            View view = (View)payload;
            activity.scrollView.smoothScrollTo(0, view.getTop());
            return;
         }
         // Same as case 6, but builds WorldClockLocationCallback instances for
         // WorldClockConfigActivity6.
         case 11: {
            TextInputWatcher watcher = (TextInputWatcher)target;
            String query = (String)payload;
            WorldClockConfigActivity6 activity = (WorldClockConfigActivity6)watcher.target;
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.suggestionCard.setVisibility(View.VISIBLE);
            StringRequest request = WeatherProxy.stringRequest(activity, 0, WeatherProxy.searchUrl(query), new WorldClockLocationCallback(activity, 2), new WorldClockLocationCallback(activity, 3));
            activity.locationStore.add(request);
            return;
         }
         case 12: {
            WorldClockConfigActivityR activity = (WorldClockConfigActivityR)target;
            View view = (View)payload;
            activity.scrollView.smoothScrollTo(0, view.getTop());
            return;
         }
         // Same flow as case 2, for WorldClockConfigActivityR, which has two location fields;
         // results go to cases 14 and 15.
         case 13: {
            WorldClockConfigActivityR activity = (WorldClockConfigActivityR)target;
            Location location = (Location)payload;
            int invalidId = WorldClockConfigActivityR.INVALID_ID;
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            try {
               List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
               if (addresses != null && !addresses.isEmpty()) {
                  Address address = addresses.get(0);
                  String cityName = address.getLocality();
                  if (cityName == null) {
                     cityName = address.getSubAdminArea();
                  }

                  String city = cityName == null ? address.getAdminArea() : cityName;
                  activity.runOnUiThread(new LocationAddressTask(14, activity, city));
               } else {
                  // A null or empty result list goes to ShowNoLocationRunnableR with 1.
                  activity.runOnUiThread(new ShowNoLocationRunnableR(activity, 1));
               }
            } catch (IOException e) {
               Log.e("WorldClockConfig", "Error getting address from location", e);
               activity.runOnUiThread(new LocationAddressTask(15, activity, e));
            }
            return;
         }
         case 14: {
            WorldClockConfigActivityR activity = (WorldClockConfigActivityR)target;
            String city = (String)payload;
            // activeField 1 selects the first field and its progress bar; any other value selects
            // the second.
            int activeField = activity.activeField;
            View progressBar = activeField == 1 ? activity.progressBar1 : activity.progressBar2;
            TextView locationText;
            if (activeField == 1) {
               locationText = activity.location1EditText;
            } else {
               locationText = activity.location2EditText;
            }

            progressBar.setVisibility(View.GONE);
            if (city != null) {
               // activeField is read again to pick which flag wraps setText. It matches the field
               // chosen above, since nothing in between changes it.
               if (activity.activeField == 1) {
                  activity.updatingLocation1 = true;
                  locationText.setText(city);
                  activity.updatingLocation1 = false;
               } else {
                  activity.updatingLocation2 = true;
                  locationText.setText(city);
                  activity.updatingLocation2 = false;
               }
            } else {
               Toast.makeText(activity, "Could not determine your location", Toast.LENGTH_SHORT).show();
            }
            return;
         }
         case 15: {
            WorldClockConfigActivityR activity = (WorldClockConfigActivityR)target;
            Throwable error = (IOException)payload;
            // Hides the progress bar of whichever field is active and builds the error message, as
            // in case 4.
            Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(activity.activeField == 1 ? activity.progressBar1 : activity.progressBar2, View.GONE, "Error getting address: ").append(error.getMessage()).toString(), Toast.LENGTH_SHORT).show();
            return;
         }
         case 16: {
            TextInputWatcher watcher = (TextInputWatcher)target;
            String query = (String)payload;
            // The last argument names which location field the search serves: 1 here and 2 in case
            // 17.
            WorldClockConfigActivityR.searchCities((WorldClockConfigActivityR)watcher.target, query, 1);
            return;
         }
         case 17: {
            TextInputWatcher watcher = (TextInputWatcher)target;
            String query = (String)payload;
            WorldClockConfigActivityR.searchCities((WorldClockConfigActivityR)watcher.target, query, 2);
            return;
         }
         default: {
            // Any caseId outside 0 to 17 lands here.
            SingleSourceSubscriber subscriber = (SingleSourceSubscriber)target;
            SubscriberSource source = (SubscriberSource)payload;
            // When m is already set, nothing happens. Otherwise the source is stored in n before a
            // is called, so n is in place when a runs.
            if (!subscriber.m) {
               subscriber.n = source;
               source.a(subscriber);
            }
            return;
         }
      }
   }
}
