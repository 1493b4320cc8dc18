/*
 * One focus listener serving many screens: the type given at construction picks the behaviour and
 * fixes what target must be, since each case casts target to its own class and a mismatch throws
 * ClassCastException. Types 0, 1, 2, 6, 7 and 8 rerun a search with an empty query when a blank
 * search field loses focus. Type 3 updates an end icon, 4 hides the keyboard and 5 drives a
 * popup's state. Type 9 and every other value schedule a LocationAddressTask when a location field
 * gains focus.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.GallerySelectActivity;
import com.renroza.liquidglass.widgets.activities.TikTokSelectActivity;
import com.renroza.liquidglass.widgets.activities.WeatherAppSelectActivity;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity5;
import com.renroza.liquidglass.widgets.activities.WorldClockConfigActivity6;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.internal.ViewUtils;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    /**
     * Fixed per instance; values 0 to 9 select a case and anything else falls to default, which
     * expects a WorldClockConfigActivity6 target.
     */
    public final int type;
    public final Object target;

    public FocusChangeHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.type) {
            case 0:
                AppSelectActivity appSelectActivity = (AppSelectActivity) this.target;
                if (!hasFocus) {
                    // The text is trimmed, so a field holding only spaces counts as blank and also
                    // triggers the empty-query filter; non-blank text leaves the current filter as
                    // it is.
                    if (appSelectActivity.searchField.getText().toString().trim().isEmpty()) {
                        appSelectActivity.filterApps("");
                        return;
                    }
                    return;
                }
                return;
            case 1:
                CalcSelectActivity calcSelectActivity = (CalcSelectActivity) this.target;
                if (hasFocus) {
                    return;
                }
                if (calcSelectActivity.searchField.getText().toString().trim().isEmpty()) {
                    calcSelectActivity.filterApps("");
                    return;
                }
                return;
            case 2:
                CalendarSelectActivity calendarSelectActivity = (CalendarSelectActivity) this.target;
                if (hasFocus) {
                    return;
                }
                if (calendarSelectActivity.searchField.getText().toString().trim().isEmpty()) {
                    calendarSelectActivity.filterApps("");
                    return;
                }
                return;
            case 3:
                ClearTextEndIconDelegate delegate = (ClearTextEndIconDelegate) this.target;
                // Runs on both gaining and losing focus; shouldShowIcon alone decides visibility
                // and hasFocus is not consulted.
                delegate.setIconShown(delegate.shouldShowIcon());
                return;
            case 4:
                EditText[] editTextArr = (EditText[]) this.target;
                int length = editTextArr.length;
                int i = 0;
                // Scans every EditText in the array; if any one still has focus the method returns
                // early and the keyboard stays up.
                while (i < length) {
                    if (!editTextArr[i].hasFocus()) {
                        i++;
                    } else {
                        return;
                    }
                }
                // Reached only when none of the fields has focus, which includes an empty array.
                ViewUtils.hideKeyboard(view);
                return;
            case 5:
                PopupStateRunner popupStateRunner = (PopupStateRunner) this.target;
                popupStateRunner.focused = hasFocus;
                popupStateRunner.refreshState();
                // Losing focus also forces the popup hidden and clears pendingHide; gaining focus
                // only records the state and refreshes.
                if (!hasFocus) {
                    popupStateRunner.setPopupShown(false);
                    popupStateRunner.pendingHide = false;
                    return;
                }
                return;
            case 6:
                GallerySelectActivity gallerySelectActivity = (GallerySelectActivity) this.target;
                if (!hasFocus) {
                    if (gallerySelectActivity.searchField.getText().toString().trim().isEmpty()) {
                        gallerySelectActivity.filterAppsAsync("");
                        return;
                    }
                    return;
                }
                return;
            case 7:
                TikTokSelectActivity tikTokSelectActivity = (TikTokSelectActivity) this.target;
                if (!hasFocus) {
                    if (tikTokSelectActivity.searchField.getText().toString().trim().isEmpty()) {
                        // This screen's blank-field reset goes through performSearch rather than a
                        // filter method.
                        tikTokSelectActivity.performSearch("");
                        return;
                    }
                    return;
                }
                return;
            case 8:
                WeatherAppSelectActivity weatherAppSelectActivity = (WeatherAppSelectActivity) this.target;
                if (hasFocus) {
                    return;
                }
                if (weatherAppSelectActivity.searchField.getText().toString().trim().isEmpty()) {
                    weatherAppSelectActivity.filterApps("");
                    return;
                }
                return;
            case 9:
                WorldClockConfigActivity5 worldClockConfigActivity5 = (WorldClockConfigActivity5) this.target;
                if (hasFocus) {
                    MaterialCardView materialCardView = worldClockConfigActivity5.locationCard;
                    View scrollView = worldClockConfigActivity5.scrollView;
                    // Both the scroll view and the location card must be present, or nothing is
                    // posted. The task runs on the scroll view's queue 250 ms later, built with
                    // type 5 and the card.
                    if (scrollView != null && materialCardView != null) {
                        scrollView.postDelayed(new LocationAddressTask(5, worldClockConfigActivity5, materialCardView), 250L);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                // Default handles every value other than 0 to 9 the same way as type 9, but for
                // WorldClockConfigActivity6 and with a LocationAddressTask of type 10.
                WorldClockConfigActivity6 worldClockConfigActivity6 = (WorldClockConfigActivity6) this.target;
                if (hasFocus) {
                    MaterialCardView materialCardView2 = worldClockConfigActivity6.locationCard;
                    View scrollView = worldClockConfigActivity6.scrollView;
                    if (scrollView != null && materialCardView2 != null) {
                        scrollView.postDelayed(new LocationAddressTask(10, worldClockConfigActivity6, materialCardView2), 250L);
                        return;
                    }
                    return;
                } else {
                    return;
                }
        }
    }
}
