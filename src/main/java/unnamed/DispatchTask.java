/*
 * Runs one small job chosen by an integer kind, with target and argument as untyped inputs cast to
 * whatever that kind needs. run() covers kinds 0 to 28, and any other kind falls to a default
 * case. Several kinds form two-step chains: a reverse-geocode kind runs off the main thread and
 * posts either a place name or the IOException to a follow-up task on the UI thread, which hides
 * the field's spinner and fills the field or shows a toast. invoke() serves the Function1 role and
 * draws a backdrop through a ForwardingHandler. execute() serves the Watcher role and handles only
 * kind 3. The kind numbers are read separately by run() and execute(), so the same number means a
 * different job in each.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.WhatsappChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity2R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity3R;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity4R;
import com.renroza.liquidglass.widgets.helper.WeatherLocationInput;
import com.renroza.liquidglass.widgets.helper.WelcomeOfferHandler;
import com.renroza.liquidglass.widgets.helper.WidgetBroadcastWork;
import com.renroza.liquidglass.widgets.helper.WidgetCaptureUpdates;
import com.renroza.liquidglass.widgets.services.WidgetTapService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class DispatchTask implements Runnable, Function1, Watcher {
    /**
     * Selects the branch in run() or execute(); the constructor used determines which of those is
     * meant to be called.
     */
    public final int taskKind;
    /**
     * Cast to a per-kind type at run time; a mismatched object surfaces as a ClassCastException
     * only when the task runs.
     */
    public final Object target;
    public final Object argument;

    /**
     * Used for run() tasks; coordinates, layerBlock and event stay null.
     */
    public DispatchTask(int taskKind, Object target, Object argument) {
        this.taskKind = taskKind;
        this.target = target;
        this.argument = argument;
    }

    /** The draw-backdrop role's density, surface coordinates and layer block. */
    public Object coordinates;
    public Object layerBlock;

    /**
     * The drawing of a backdrop that a ForwardingHandler hands to its draw function (target the
     * handler, argument the density), run when that function calls it with a draw scope.
     */
    public DispatchTask(Object handler, Object density, Object coordinates, Object layerBlock, int taskKind) {
        // The kind is stored, but invoke() does not read it.
        this.taskKind = taskKind;
        this.target = handler;
        this.argument = density;
        this.coordinates = coordinates;
        this.layerBlock = layerBlock;
    }

    /** Draws the handler's backdrop into scope (a Session). */
    @Override
    public Object invoke(Object scope) {
        // target must be the ForwardingHandler passed as handler to the drawing constructor.
        ForwardingHandler handler = (ForwardingHandler) target;
        // The arguments follow the constructor's order: density, then coordinates, then layer
        // block, all after the draw scope.
        handler.source.draw((Session) scope, (Request3) argument, (PointerEventHolder) coordinates, (Function1) layerBlock);
        // Returns Unit because Function1 callers expect a value even from a drawing action.
        return Unit.INSTANCE;
    }

    @Override
    public final void run() {
        int taskKind = this.taskKind;
        Object argument = this.argument;
        Object target = this.target;

        switch (taskKind) {
            case 0: {
                // Kind 0 hands the view to WeatherLocationInput.onRevealView.
                WeatherLocationInput.onRevealView((WeatherLocationInput)target, (View)argument);
                break;
            }
            case 1: {
                ((WelcomeOfferHandler) target).onPressReleased((View) argument);
                break;
            }
            case 2: {
                WhatsappChatOvalActivityR r = (WhatsappChatOvalActivityR) target;
                ArrayList contacts = (ArrayList) argument;
                int defaultValue = WhatsappChatOvalActivityR.DEFAULT_VALUE;
                // Kind 2 attaches the contact list only while the activity is not finishing;
                // otherwise the contacts are dropped. The search listener is installed only after
                // the adapter exists.
                if (!r.isFinishing()) {
                    ContactAdapter adapter = r.adapter = new ContactAdapter(r, contacts);
                    r.recyclerView.setAdapter(adapter);
                    SearchView searchView = r.findViewById(R.id.search_view);
                    searchView.setOnQueryTextListener(new ContactSearchListener(13, r));
                }
                break;
            }
            case 3: {
                // Kind 3 hands the runnable and the receiver's PendingResult to
                // WidgetBroadcastWork.runAndFinish.
                WidgetBroadcastWork.runAndFinish((Runnable)target, (BroadcastReceiver.PendingResult)argument);
                break;
            }
            case 4: {
                // Kind 4 passes the session and intent to sendDeferredRestore.
                WidgetCaptureUpdates.Session.sendDeferredRestore((WidgetCaptureUpdates.Session)target, (Intent)argument);
                break;
            }
            case 5: {
                WidgetTapService service = (WidgetTapService) target;
                TapRequest request = (TapRequest) argument;
                // Kind 5 first removes the request from pendingRunnables. It dispatches only if
                // the request is still the one stored for its widget, compared by identity. If
                // taps A then B arrive for one widget, the map holds B, so A's run does nothing.
                // B's run removes the entry, dispatches, then lets the service stop if idle.
                service.pendingRunnables.remove(request);
                HashMap pending = (HashMap) service.pendingTaps.next;
                // The int widget id is boxed here to match the Integer key that remove uses below.
                if (pending.get(request.widgetId) == request) {
                    pending.remove(Integer.valueOf(request.widgetId));
                    service.dispatchSingleTap(request);
                    service.stopIfIdle();
                }
                break;
            }
            case 6: {
                WorldClockConfigActivity activity = (WorldClockConfigActivity) target;
                View view = (View) argument;
                // Kinds 6, 12 and 19 scroll each activity's scroll view so the given view's top
                // edge is at the top.
                activity.scrollView.smoothScrollTo(0, view.getTop());
                break;
            }
            case 7: {
                WorldClockConfigActivity activity = (WorldClockConfigActivity) target;
                Location location = (Location) argument;
                int defaultPosition = WorldClockConfigActivity.DEFAULT_POSITION;
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    // Kind 7 calls getFromLocation, which is synchronous, so this kind must run
                    // off the main thread; every UI change is posted through runOnUiThread. The
                    // place name prefers locality, then sub-admin area, then admin area. It can
                    // still be null, and kind 8 reports that case with a toast.
                    List<Address> fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (fromLocation == null || fromLocation.isEmpty()) {
                        // No address at all goes to ShowNoLocationRunnable instead of kind 8.
                        activity.runOnUiThread(new ShowNoLocationRunnable(activity, 1));
                    } else {
                        Address address = fromLocation.get(0);
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = address.getSubAdminArea();
                        }
                        String place = locality == null ? address.getAdminArea() : locality;
                        activity.runOnUiThread(new DispatchTask(8, activity, place));
                    }
                } catch (IOException e) {
                    Log.e("WorldClockConfig", "Error getting address from location", e);
                    // A lookup failure is logged and forwarded to kind 9 with the exception.
                    activity.runOnUiThread(new DispatchTask(9, activity, e));
                }
                break;
            }
            case 8: {
                WorldClockConfigActivity activity = (WorldClockConfigActivity) target;
                String locationName = (String) argument;
                // activeIndex 1 selects the first spinner and field; any other value selects the
                // second.
                int activeIndex = activity.activeIndex;
                View view = activeIndex == 1 ? activity.progressBar1 : activity.progressBar2;
                TextView editText = activeIndex == 1 ? activity.location1Edit : activity.location2Edit;
                // The spinner is hidden before the outcome is checked, so it
                // disappears on success and on a null name alike.
                view.setVisibility(View.GONE);
                if (locationName != null) {
                    if (activity.activeIndex == 1) {
                        // setText runs text watchers during the call, so watchers that check
                        // ignoreText1 see it set only while the name is filled in.
                        activity.ignoreText1 = true;
                        editText.setText(locationName);
                        activity.ignoreText1 = false;
                    } else {
                        activity.ignoreText2 = true;
                        editText.setText(locationName);
                        activity.ignoreText2 = false;
                    }
                } else {
                    Toast.makeText(activity, "Could not determine your location", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 9: {
                WorldClockConfigActivity activity = (WorldClockConfigActivity) target;
                IOException exception = (IOException) argument;
                View view = activity.activeIndex == 1 ? activity.progressBar1 : activity.progressBar2;
                // setVisibilityAndBuild hides the spinner and gives back the builder that the
                // exception message is appended to.
                Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(view, View.GONE, "Error getting address: ").append(exception.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            case 10: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                // Kinds 10 and 11 send the typed query to searchLocation for field 1 or 2; the
                // watcher's target holds the activity.
                WorldClockConfigActivity.searchLocation((WorldClockConfigActivity) watcher.target, query, 1);
                break;
            }
            case 11: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                WorldClockConfigActivity.searchLocation((WorldClockConfigActivity) watcher.target, query, 2);
                break;
            }
            case 12: {
                WorldClockConfigActivity2R r = (WorldClockConfigActivity2R) target;
                View view = (View) argument;
                r.scrollView.smoothScrollTo(0, view.getTop());
                break;
            }
            case 13: {
                WorldClockConfigActivity2R r = (WorldClockConfigActivity2R) target;
                Location location = (Location) argument;
                String[] defaultCityNames = WorldClockConfigActivity2R.DEFAULT_CITY_NAMES;
                Geocoder geocoder = new Geocoder(r, Locale.getDefault());
                try {
                    // Kind 13 is the kind 7 lookup for WorldClockConfigActivity2R. A name goes to
                    // kind 14, an empty result to SaveCompleteRunnable, and an IOException to kind
                    // 15.
                    List<Address> fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (fromLocation != null && !fromLocation.isEmpty()) {
                        Address address = fromLocation.get(0);
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = address.getSubAdminArea();
                        }
                        String place = locality == null ? address.getAdminArea() : locality;
                        r.runOnUiThread(new DispatchTask(14, r, place));
                    } else {
                        r.runOnUiThread(new SaveCompleteRunnable(r, 1));
                    }
                } catch (IOException e) {
                    Log.e("WorldClockConfig", "Error getting address from location", e);
                    r.runOnUiThread(new DispatchTask(15, r, e));
                }
                break;
            }
            case 14: {
                WorldClockConfigActivity2R r = (WorldClockConfigActivity2R) target;
                String locationName = (String) argument;
                // Kinds 14, 15, 21 and 22 get the spinner from progressBarFor. For the field, 1
                // and 2 pick the first two and any other index picks the third.
                View view = r.progressBarFor(r.activeIndex);
                int activeIndex = r.activeIndex;
                TextView editText = activeIndex == 1 ? r.location1Edit : (activeIndex == 2 ? r.location2Edit : r.location3Edit);
                view.setVisibility(View.GONE);
                if (locationName != null) {
                    int index = r.activeIndex;
                    if (index == 1) {
                        // As in kind 8, the flag for the active field is set only for the length
                        // of setText.
                        r.ignoreText1 = true;
                        editText.setText(locationName);
                        r.ignoreText1 = false;
                    } else if (index == 2) {
                        r.ignoreText2 = true;
                        editText.setText(locationName);
                        r.ignoreText2 = false;
                    } else {
                        r.ignoreText3 = true;
                        editText.setText(locationName);
                        r.ignoreText3 = false;
                    }
                } else {
                    Toast.makeText(r, "Could not determine your location", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 15: {
                WorldClockConfigActivity2R r = (WorldClockConfigActivity2R) target;
                IOException exception = (IOException) argument;
                View view = r.progressBarFor(r.activeIndex);
                view.setVisibility(View.GONE);
                // The spinner is hidden before the error toast, so a failed lookup never leaves it
                // spinning.
                Toast.makeText(r, "Error getting address: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            }
            case 16: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                // Kinds 16 to 18 forward the query to searchLocation for fields 1 to 3.
                WorldClockConfigActivity2R.searchLocation((WorldClockConfigActivity2R) watcher.target, query, 1);
                break;
            }
            case 17: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                WorldClockConfigActivity2R.searchLocation((WorldClockConfigActivity2R) watcher.target, query, 2);
                break;
            }
            case 18: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                WorldClockConfigActivity2R.searchLocation((WorldClockConfigActivity2R) watcher.target, query, 3);
                break;
            }
            case 19: {
                WorldClockConfigActivity3R r = (WorldClockConfigActivity3R) target;
                View view = (View) argument;
                r.scrollView.smoothScrollTo(0, view.getTop());
                break;
            }
            case 20: {
                WorldClockConfigActivity3R r = (WorldClockConfigActivity3R) target;
                Location location = (Location) argument;
                String[] defaultCityNames = WorldClockConfigActivity3R.cityNames;
                Geocoder geocoder = new Geocoder(r, Locale.getDefault());
                try {
                    // Kind 20 is the same lookup for WorldClockConfigActivity3R, with results to
                    // kind 21, an empty result to ShowNoLocationRunnable3R, and errors to kind 22.
                    List<Address> fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (fromLocation != null && !fromLocation.isEmpty()) {
                        Address address = fromLocation.get(0);
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = address.getSubAdminArea();
                        }
                        String place = locality == null ? address.getAdminArea() : locality;
                        r.runOnUiThread(new DispatchTask(21, r, place));
                    } else {
                        r.runOnUiThread(new ShowNoLocationRunnable3R(r, 1));
                    }
                } catch (IOException e) {
                    Log.e("WorldClockConfig", "Error getting address from location", e);
                    r.runOnUiThread(new DispatchTask(22, r, e));
                }
                break;
            }
            case 21: {
                WorldClockConfigActivity3R r = (WorldClockConfigActivity3R) target;
                String locationName = (String) argument;
                View view = r.progressBarFor(r.activeIndex);
                int activeIndex = r.activeIndex;
                TextView editText = activeIndex == 1 ? r.location1Edit : (activeIndex == 2 ? r.location2Edit : r.location3Edit);
                view.setVisibility(View.GONE);
                if (locationName != null) {
                    int index = r.activeIndex;
                    if (index == 1) {
                        // This activity names its flags suppressWatcher, but they are raised
                        // around setText the same way as in kind 14.
                        r.suppressWatcher1 = true;
                        editText.setText(locationName);
                        r.suppressWatcher1 = false;
                    } else if (index == 2) {
                        r.suppressWatcher2 = true;
                        editText.setText(locationName);
                        r.suppressWatcher2 = false;
                    } else {
                        r.suppressWatcher3 = true;
                        editText.setText(locationName);
                        r.suppressWatcher3 = false;
                    }
                } else {
                    Toast.makeText(r, "Could not determine your location", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 22: {
                WorldClockConfigActivity3R r = (WorldClockConfigActivity3R) target;
                IOException exception = (IOException) argument;
                View view = r.progressBarFor(r.activeIndex);
                view.setVisibility(View.GONE);
                Toast.makeText(r, "Error getting address: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            }
            case 23: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                // Kinds 23 to 25 route the query to fetchSuggestions for fields 1 to 3.
                WorldClockConfigActivity3R.fetchSuggestions((WorldClockConfigActivity3R) watcher.target, query, 1);
                break;
            }
            case 24: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                WorldClockConfigActivity3R.fetchSuggestions((WorldClockConfigActivity3R) watcher.target, query, 2);
                break;
            }
            case 25: {
                TextInputWatcher watcher = (TextInputWatcher) target;
                String query = (String) argument;
                WorldClockConfigActivity3R.fetchSuggestions((WorldClockConfigActivity3R) watcher.target, query, 3);
                break;
            }
            case 26: {
                WorldClockConfigActivity4 activity = (WorldClockConfigActivity4) target;
                Location location = (Location) argument;
                int[] editTextIds = WorldClockConfigActivity4.editTextIds;
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                try {
                    // Kind 26 is the lookup for WorldClockConfigActivity4, with results to kind
                    // 27, an empty result to ShowNoLocationRunnable4, and errors to kind 28.
                    List<Address> fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (fromLocation == null || fromLocation.isEmpty()) {
                        activity.runOnUiThread(new ShowNoLocationRunnable4(activity, 0));
                    } else {
                        Address address = fromLocation.get(0);
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = address.getSubAdminArea();
                        }
                        String place = locality == null ? address.getAdminArea() : locality;
                        activity.runOnUiThread(new DispatchTask(27, activity, place));
                    }
                } catch (IOException e) {
                    Log.e("WorldClockConfig4", "Error getting address from location", e);
                    activity.runOnUiThread(new DispatchTask(28, activity, e));
                }
                break;
            }
            case 27: {
                WorldClockConfigActivity4 activity = (WorldClockConfigActivity4) target;
                String locationName = (String) argument;
                // Kinds 27 and 28 index the spinner, field and flag arrays directly by
                // activeIndex, so the index must be in range for all three arrays.
                activity.progressBars[activity.activeIndex].setVisibility(View.GONE);
                if (locationName != null) {
                    int index = activity.activeIndex;
                    boolean[] suppressTextWatcher = activity.suppressTextWatcher;
                    // The flag array is read through a local that points to the same array, so
                    // watchers see the change while setText runs.
                    suppressTextWatcher[index] = true;
                    activity.editTexts[index].setText(locationName);
                    suppressTextWatcher[index] = false;
                } else {
                    Toast.makeText(activity, "Could not determine your location", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 28: {
                WorldClockConfigActivity4 activity = (WorldClockConfigActivity4) target;
                IOException exception = (IOException) argument;
                Toast.makeText(activity, ViewHelpers.setVisibilityAndBuild(activity.progressBars[activity.activeIndex], View.GONE, "Error getting address: ").append(exception.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                // Every kind not listed above is handled as a WorldClockConfigActivity4R lookup.
                // Its follow-ups are LocationAddressTask kind 0 for a name and kind 1 for an
                // IOException, or AddressLookupRunnable when there is no address.
                WorldClockConfigActivity4R r = (WorldClockConfigActivity4R) target;
                Location location = (Location) argument;
                int[] editTextIds = WorldClockConfigActivity4R.editTextIds;
                Geocoder geocoder = new Geocoder(r, Locale.getDefault());
                try {
                    List<Address> fromLocation = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (fromLocation == null || fromLocation.isEmpty()) {
                        r.runOnUiThread(new AddressLookupRunnable(r, 0));
                    } else {
                        Address address = fromLocation.get(0);
                        String locality = address.getLocality();
                        if (locality == null) {
                            locality = address.getSubAdminArea();
                        }
                        String place = locality == null ? address.getAdminArea() : locality;
                        r.runOnUiThread(new LocationAddressTask(0, r, place));
                    }
                } catch (IOException e) {
                    Log.e("WorldClockConfig4R", "Error getting address from location", e);
                    r.runOnUiThread(new LocationAddressTask(1, r, e));
                }
                break;
            }
        }
    }

    // The role of datatransport's scheduling of an event (its DefaultScheduler's critical section,
    // kind 3): target is the scheduler's components, argument the transport context and event the
    // event to store; the event is stored and the context's upload is scheduled.
    public Object event;

    /**
     * Used for the execute() role, where event carries the item to store.
     */
    public DispatchTask(int taskKind, Object target, Object argument, Object event) {
        this(taskKind, target, argument);
        this.event = event;
    }

    @Override
    public Object execute() {
        switch (taskKind) {
            case 3: {
                // Kind 3 stores the event before scheduling the upload for its context, so the
                // scheduled work follows an already stored event.
                ServiceComponents components = (ServiceComponents) target;
                TransportContext context = (TransportContext) argument;
                components.ioDispatcher.persist(context, (com.google.android.datatransport.runtime.EventInternal) event);
                components.config.dispatch(context, 1, false);
                // Returns null because this critical section produces no value.
                return null;
            }
            default:
                // Only kind 3 is valid here; any other kind throws at once instead of running a
                // run() branch.
                throw new IllegalStateException("DispatchTask kind " + taskKind + " runs in no critical section");
        }
    }
}
