/*
 * Runs one of many small UI and framework actions against a receiver object and one argument, with
 * the action chosen by the opcode given at construction. Each case casts both fields to the types
 * it expects, so an opcode must be paired with matching objects or run() fails with a
 * ClassCastException. The cases fall into groups: app-list filtering and error reporting for three
 * picker activities, bottom-sheet and glass-view sizing for the blur editor, palette binding,
 * dependency-provider hand-off, and attaching contact lists and search listeners to the contact
 * activities. Filter cases do not touch views themselves; they post an ActionRunnable carrying
 * their results to the activity's handler.
 */
package unnamed;

import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectActivity;
import com.renroza.liquidglass.widgets.activities.BlurConfigActivity;
import com.renroza.liquidglass.widgets.activities.CalcSelectActivity;
import com.renroza.liquidglass.widgets.activities.CalendarSelectActivity;
import com.renroza.liquidglass.widgets.activities.ColorSettingsActivity;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity4;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6;
import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;
import com.renroza.liquidglass.widgets.helper.BillingManager;
import com.renroza.liquidglass.widgets.helper.MaxHeightNestedScrollView;
import com.qmdeve.liquidglass.widget.LiquidGlassView;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import androidx.activity.ComponentActivity;
import androidx.work.impl.WorkManagerImpl;

public final class DispatchRunnable2 implements Runnable {
    /**
     * The object the selected case acts on, such as an activity, watcher, supplier or view; its
     * required type depends on opcode.
     */
    public final Object receiver;
    /**
     * The case's payload, such as an exception, query string, list, provider or view, cast by the
     * case that uses it.
     */
    public final Object argument;
    /**
     * Selects the switch case in run(); an opcode with no case of its own falls to the default
     * branch, which expects a ContactSelectionActivityLong receiver.
     */
    public final int opcode;

    public DispatchRunnable2(int opcode, Object receiver, Object argument) {
        this.opcode = opcode;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void run() {
        Object receiver = this.receiver;
        switch (this.opcode) {
            case 0:
                // Opcode 0 passes the app-list result and its sparse array of entries straight to
                // AppListUpdater.apply.
                AppListUpdater.apply((AppListResult) receiver, (LongSparseArray) this.argument);
                return;

            case 1: {
                TaskCompletion completion = (TaskCompletion) receiver;
                Runnable task = (Runnable) this.argument;
                // The finally block makes completion.complete() run even when the task throws, so
                // whatever waits on the completion is released; the task's exception still
                // propagates out of run().
                try {
                    task.run();
                } finally {
                    completion.complete();
                }
                return;
            }

            case 2: {
                AppSelectActivity activity = (AppSelectActivity) receiver;
                Throwable throwable = (Exception) this.argument;
                int defaultColor = AppSelectActivity.DEFAULT_VALUE;
                // Shows the loading error's message to the user, then continues on the UI thread
                // with AppSelectTask kind 1.
                Toast.makeText(activity, "Error loading apps: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                activity.runOnUiThread(new AppSelectTask(activity, 1));
                return;
            }

            case 3: {
                AppSelectActivity activity2 = (AppSelectActivity) receiver;
                String query = (String) this.argument;
                int defaultColor2 = AppSelectActivity.DEFAULT_VALUE;
                ArrayList filteredList = new ArrayList();
                // A null, empty or all-whitespace query keeps every app; the result is always a
                // new list, so allApps itself is never changed by filtering.
                if (query == null || query.trim().isEmpty()) {
                    filteredList.addAll(activity2.allApps);
                } else {
                    // The query is lowercased and trimmed once and compared against lowercase
                    // fields stored on each app, so matching ignores case; for example " Cam "
                    // becomes "cam" and matches an app whose appNameLower is "camera".
                    String q = query.toLowerCase().trim();
                    Iterator iterator = activity2.allApps.iterator();
                    while (iterator.hasNext()) {
                        AppInfo2 app = (AppInfo2) iterator.next();
                        // An app is kept when the query appears anywhere in its name, package name
                        // or activity name, so one query can match on any of the three.
                        if (app.appNameLower.contains(q)
                                || app.packageNameLower.contains(q)
                                || app.activityNameLower.contains(q)) {
                            filteredList.add(app);
                        }
                    }
                }
                final List<AppInfo2> updateList = filteredList;
                // The filtered list and the original query go to the UI handler as ActionRunnable
                // kind 0, which applies them there.
                activity2.uiHandler.post(new ActionRunnable(0, activity2, updateList, query));
                return;
            }

            case 4: {
                ModeTextWatcher watcher = (ModeTextWatcher) receiver;
                CharSequence s = (CharSequence) this.argument;
                AppSelectActivity activity3 = (AppSelectActivity) watcher.target;
                String text = s.toString();
                int defaultColor3 = AppSelectActivity.DEFAULT_VALUE;
                // Opcode 4 is a text watcher callback: the typed text is forwarded to the
                // watcher's target activity for filtering.
                activity3.filterApps(text);
                return;
            }

            case 5:
                // Opcode 5 forwards the missing product id to the billing manager's
                // product-not-found report.
                BillingManager.reportProductNotFound((BillingManager) receiver, (String) this.argument);
                return;

            case 6: {
                // Opcode 6 sizes the blur editor's bottom sheet so it fits the glass controls
                // group and a whole number of template tile rows, then stores the resulting
                // heights on the activity.
                BlurConfigActivity activity4 = (BlurConfigActivity) receiver;
                View bottomSheet = (View) this.argument;
                int unusedZero = BlurConfigActivity.SHEET_COLLAPSED;
                View glassGroup = activity4.findViewById(R.id.group_glass);

                // Falls back to the parent's content width while the sheet has no width yet.
                int sheetW = bottomSheet.getWidth();
                // A sheet that has not been laid out yet reports width 0, so the parent's width
                // minus its horizontal padding is used instead; with no usable width the whole
                // sizing step is skipped.
                if (sheetW <= 0 && bottomSheet.getParent() instanceof View) {
                    View par = (View) bottomSheet.getParent();
                    sheetW = par.getWidth() - par.getPaddingLeft() - par.getPaddingRight();
                }

                if (glassGroup != null && sheetW > 0) {
                    // Measuring at the exact sheet width with an unspecified height yields the
                    // group's natural height at that width, without waiting for a layout pass.
                    glassGroup.measure(
                            View.MeasureSpec.makeMeasureSpec(sheetW, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    );
                    int glassNaturalH = glassGroup.getMeasuredHeight();
                    if (glassNaturalH > 0) {
                        View controlsView = activity4.findViewById(R.id.controls);
                        View headerView  = activity4.findViewById(R.id.pick_image_wrapper);

                        // The root view's height is the total vertical space the room calculation
                        // starts from.
                        int rootH = bottomSheet.getRootView().getHeight();
                        // Height of the controls beyond the sheet itself, or a default when not laid out yet.
                        int controlsOverhead;
                        if (controlsView != null && controlsView.getHeight() > 0 && bottomSheet.getHeight() > 0) {
                            // The controls view's extra height over the sheet is what it adds
                            // beyond the sheet; when either view has no height yet, a fixed 225 dp
                            // estimate stands in.
                            controlsOverhead = controlsView.getHeight() - bottomSheet.getHeight();
                        } else {
                            controlsOverhead = Math.round(activity4.dpToPx(225.0F));
                        }
                        int headerH;
                        if (headerView != null && headerView.getBottom() > 0) {
                            // The header's bottom edge marks where space below it begins; before
                            // layout it is 0, so an 88 dp fallback is used.
                            headerH = headerView.getBottom();
                        } else {
                            headerH = Math.round(activity4.dpToPx(88.0F));
                        }
                        int tileHeightPx = Math.round(activity4.dpToPx(116.0F));
                        // The room left for the sheet is the root height minus the header, fixed
                        // reserves of 170, 28 and 50 dp, and the controls overhead; it can be
                        // negative on short screens, in which case the natural height is kept.
                        int room = rootH - headerH - Math.round(activity4.dpToPx(170.0F))
                                - Math.round(activity4.dpToPx(28.0F)) - controlsOverhead
                                - Math.round(activity4.dpToPx(50.0F));

                        if (tileHeightPx > 0 && room > glassNaturalH) {
                            // Grow to two or three tile rows, as many as fit into the room.
                            int rowsFit = Math.max(2, Math.min(3, room / tileHeightPx));
                            // The slice is whole tile rows minus one 10 dp gap and is capped at
                            // room; for example with a 348 px pitch, a 30 px gap, room 900 and
                            // natural height 500, rowsFit is max(2, min(3, 2)) = 2, rawH is 666,
                            // and the height becomes max(500, min(666, 900)) = 666.
                            int rawH = rowsFit * tileHeightPx - Math.round(activity4.dpToPx(10.0F));
                            glassNaturalH = Math.max(glassNaturalH, Math.min(rawH, room));
                        }

                        // A MaxHeightNestedScrollView also has its own height cap, which must be
                        // raised or lowered together with its layout height.
                        boolean isMaxHeightView = bottomSheet instanceof MaxHeightNestedScrollView;
                        {
                            android.view.ViewGroup.LayoutParams slice = bottomSheet.getLayoutParams();
                            slice.height = glassNaturalH;
                            bottomSheet.setLayoutParams(slice);
                            if (isMaxHeightView) {
                                ((MaxHeightNestedScrollView) bottomSheet).setMaxHeight(glassNaturalH);
                            }

                            View gridView = activity4.findViewById(R.id.template_grid);

                            if (gridView != null) {
                                // The grid shows only whole tile rows that fit into the slice.
                                int gridGap = Math.round(activity4.dpToPx(10.0F));
                                // Adding one gap before dividing counts rows whose last gap is not
                                // needed; with height 666, gap 30 and pitch 348, rowsInside is 696
                                // / 348 = 2 and gridH is min(666, 696 - 30) = 666; at least one
                                // row is always allowed.
                                int rowsInside = Math.max(1, (glassNaturalH + gridGap) / tileHeightPx);
                                int gridH = Math.min(glassNaturalH, rowsInside * tileHeightPx - gridGap);
                                // The grid's height is kept on the activity as well as applied to
                                // the view.
                                activity4.templateGridMaxHeightPx = gridH;
                                android.view.ViewGroup.LayoutParams gridLp = gridView.getLayoutParams();
                                gridLp.height = gridH;
                                gridView.setLayoutParams(gridLp);

                                StringBuilder sb = new StringBuilder("panel sizing: root=");
                                sb.append(rootH);
                                sb.append(" chip=");
                                // Builds a single log line with every input and result of the
                                // sizing so the values can be compared after the fact.
                                WidgetHelpers.appendPair(sb, headerH, " overhead=", controlsOverhead, " room=");
                                WidgetHelpers.appendPair(sb, room, " pitch=", tileHeightPx, " glassNeeds=");
                                LogFormat.appendAndLog(sb.append(glassGroup.getMeasuredHeight()).append(" fixed=")
                                                .append(glassNaturalH).append(" rowsInside="),
                                        rowsInside, " grid=", gridH, "BlurConfigActivity");
                            }
                        }

                        {
                            android.view.ViewGroup.LayoutParams rootLp = bottomSheet.getLayoutParams();
                            // This second block sets the sheet, its height cap and the
                            // group_template host to the glass height plus 50 dp, so the height
                            // applied in the previous block is replaced here.
                            rootLp.height = Math.round(activity4.dpToPx(50.0F)) + glassNaturalH;
                            bottomSheet.setLayoutParams(rootLp);
                            if (isMaxHeightView) {
                                ((MaxHeightNestedScrollView) bottomSheet)
                                        .setMaxHeight(Math.round(activity4.dpToPx(50.0F)) + glassNaturalH);
                            }
                            View innerHost = activity4.findViewById(R.id.group_template);
                            if (innerHost != null) {
                                android.view.ViewGroup.LayoutParams lp = innerHost.getLayoutParams();
                                lp.height = Math.round(activity4.dpToPx(50.0F)) + glassNaturalH;
                                innerHost.setLayoutParams(lp);
                            }
                        }
                        // The final sheet height is stored on the activity for code that reads
                        // sheetMaxHeightPx later.
                        activity4.sheetMaxHeightPx = Math.round(activity4.dpToPx(50.0F)) + glassNaturalH;

                        View controlsWrapper = activity4.controlsWrapper;
                        if (controlsWrapper != null) {
                            // Refreshing through post lets the controls wrapper act after the new
                            // layout parameters have been applied.
                            controlsWrapper.post(new BlurConfigRefreshTask(activity4, 0));
                        }
                    }
                }
                return;
            }

            case 7: {
                View root = (View) receiver;
                LiquidGlassView targetLgv = (LiquidGlassView) this.argument;
                int unusedZero = BlurConfigActivity.SHEET_COLLAPSED;
                // Opcode 7 sizes a LiquidGlassView to match a sibling; the source is the root's
                // first child that is neither the glass view nor GONE, or the root itself when it
                // has no children or is not a ViewGroup.
                View sourceView = root;
                if (root instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) root;
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        View child = vg.getChildAt(i);
                        if (child != targetLgv && child.getVisibility() != View.GONE) {
                            sourceView = child;
                            break;
                        }
                    }
                }

                int w = sourceView.getWidth();
                int h = sourceView.getHeight();
                if (w > 0 && h > 0) {
                    ViewGroup.LayoutParams lp = targetLgv.getLayoutParams();
                    int targetW = w;
                    // Layout params are set only when width or height actually change, since
                    // setLayoutParams requests a new layout each time it is called.
                    if (lp.width != targetW || lp.height != h) {
                        lp.width = targetW;
                        lp.height = h;
                        targetLgv.setLayoutParams(lp);
                    }
                    if (targetLgv.getVisibility() != View.VISIBLE) {
                        targetLgv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A source with zero width or height has not been laid out or is empty, so the
                    // glass view is hidden instead of being given a zero size.
                    targetLgv.setVisibility(View.GONE);
                }
                return;
            }

            case 8: {
                CalcSelectActivity calcSelection = (CalcSelectActivity) receiver;
                String filterText = (String) this.argument;
                int defaultValue = CalcSelectActivity.DEFAULT_VALUE;
                ArrayList<AppEntry8> filteredApps = new ArrayList<>();
                // Same filtering as opcode 3 but over calculator entries, matching label, package
                // name or class name; a null or blank filter keeps all entries.
                if (filterText != null && !filterText.trim().isEmpty()) {
                    String searchText = filterText.toLowerCase().trim();
                    Iterator iterator = calcSelection.allApps.iterator();
                    while (iterator.hasNext()) {
                        AppEntry8 app = (AppEntry8) iterator.next();
                        if (app.labelLower.contains(searchText)
                                || app.packageNameLower.contains(searchText)
                                || app.classNameLower.contains(searchText)) {
                            filteredApps.add(app);
                        }
                    }
                } else {
                    filteredApps.addAll(calcSelection.allApps);
                }
                final List<AppEntry8> finalFiltered = filteredApps;
                final String finalFilterText = filterText;
                // Results and the filter text go to the main handler as ActionRunnable kind 5.
                calcSelection.mainHandler.post(new ActionRunnable(5, calcSelection, finalFiltered, finalFilterText));
                return;
            }

            case 9: {
                CalcSelectActivity calcError = (CalcSelectActivity) receiver;
                Throwable error = (Exception) this.argument;
                int defaultValue = CalcSelectActivity.DEFAULT_VALUE;
                // Reports the calculator-app loading error's message, then continues on the UI
                // thread with CalcErrorRefresher kind 1.
                Toast.makeText(calcError, "Error loading calculator apps: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                calcError.runOnUiThread(new CalcErrorRefresher(calcError, 1));
                return;
            }

            case 10: {
                ModeTextWatcher watcher = (ModeTextWatcher) receiver;
                CharSequence text = (CharSequence) this.argument;
                CalcSelectActivity calcTextChange = (CalcSelectActivity) watcher.target;
                String query = text.toString();
                int defaultValue = CalcSelectActivity.DEFAULT_VALUE;
                // Opcode 10 forwards typed text from the watcher to the calculator picker's
                // filter.
                calcTextChange.filterApps(query);
                return;
            }

            case 11: {
                CalendarSelectActivity calendarSelection = (CalendarSelectActivity) receiver;
                Throwable calError = (Exception) this.argument;
                int defaultValue = CalendarSelectActivity.DEFAULT_VALUE;
                // Reports the app loading error for the calendar picker, then continues on the UI
                // thread with CalendarSelectTask kind 0.
                Toast.makeText(calendarSelection, "Error loading apps: " + calError.getMessage(), Toast.LENGTH_SHORT).show();
                calendarSelection.runOnUiThread(new CalendarSelectTask(calendarSelection, 0));
                return;
            }

            case 12: {
                CalendarSelectActivity calFilter = (CalendarSelectActivity) receiver;
                String filterString = (String) this.argument;
                int defaultValue = CalendarSelectActivity.DEFAULT_VALUE;
                ArrayList<AppInfo> list = new ArrayList<>();
                // Same filtering as opcode 3, but the third field searched is the app's lowercase
                // category.
                if (filterString == null || filterString.trim().isEmpty()) {
                    list.addAll(calFilter.allApps);
                } else {
                    String normalized = filterString.toLowerCase().trim();
                    Iterator iterator = calFilter.allApps.iterator();
                    while (iterator.hasNext()) {
                        AppInfo appInfo = (AppInfo) iterator.next();
                        if (appInfo.nameLower.contains(normalized)
                                || appInfo.packageNameLower.contains(normalized)
                                || appInfo.categoryLower.contains(normalized)) {
                            list.add(appInfo);
                        }
                    }
                }
                // Results and the filter string go to the main handler as ActionRunnable kind 6.
                calFilter.mainHandler.post(new ActionRunnable(6, calFilter, list, filterString));
                return;
            }

            case 13: {
                ModeTextWatcher watcher = (ModeTextWatcher) receiver;
                CharSequence input = (CharSequence) this.argument;
                CalendarSelectActivity calFilterChange = (CalendarSelectActivity) watcher.target;
                String query = input.toString();
                int defaultValue = CalendarSelectActivity.DEFAULT_VALUE;
                // Opcode 13 forwards typed text from the watcher to the calendar picker's filter.
                calFilterChange.filterApps(query);
                return;
            }

            case 14: {
                WorkManagerImpl holder = (WorkManagerImpl) receiver;
                // The work id is handed on as its UUID string form together with the WorkManager
                // instance.
                String filterValue = ((UUID) this.argument).toString();
                filterValue.getClass();
                BinaryIo.processWorkId(holder, filterValue);
                break;
            }
            case 15: {
                ColorSettingsActivity activity5 = (ColorSettingsActivity) receiver;
                Section category = (Section) this.argument;
                int defaultIconColor = ColorSettingsActivity.defaultIconColor;
                // Opcode 15 builds a new palette adapter for the chosen section's items, with a
                // MultiCallback that carries the activity and section for item selection.
                activity5.paletteAdapter = new ColorAdapter(
                        category.items,
                        new MultiCallback(0, activity5, category));
                // The previously chosen category is restored on the new adapter before it is
                // attached, so the first drawn grid already shows it.
                activity5.paletteAdapter.selectCategory(activity5.lastCategory);
                activity5.palettesGrid.setAdapter(activity5.paletteAdapter);
                // The grid is made fully transparent first and faded back in over 200 ms so the
                // swap to the new adapter is not abrupt.
                activity5.palettesGrid.setAlpha(0.0f);
                activity5.palettesGrid.animate().alpha(1.0f).setDuration(200).start();
                return;
            }
            case 16: {
                ComponentActivity host = (ComponentActivity) receiver;
                LifecycleObserverA observer = (LifecycleObserverA) this.argument;
                // Opcode 16 registers the observer on the host's lifecycle, wrapped in a
                // LifecycleBinder that also holds the host.
                host.getLifecycle().addObserver(new LifecycleBinder(0, observer, host));
                break;
            }
            case 17: {
                DelegatingSupplier supplier = (DelegatingSupplier) receiver;
                Provider factory = (Provider) this.argument;
                // A supplier may receive its factory only while its delegate is still the
                // DEFAULT_POLICY object, compared by identity; otherwise the call is reported as a
                // repeated provide().
                if (supplier.delegate == DelegatingSupplier.DEFAULT_POLICY) {
                    Deferred.DeferredHandler handler;
                    // The pending handler is taken and cleared and the delegate is replaced in one
                    // locked step, so two racing calls cannot both pass the check with the same
                    // handler.
                    synchronized (supplier) {
                        handler = supplier.handler;
                        supplier.handler = null;
                        supplier.delegate = factory;
                    }
                    // The handler is invoked outside the lock, so its own work does not run while
                    // the supplier is held.
                    handler.handle(factory);
                } else {
                    Preconditions.illegalState("provide() can be called only once.");
                }
                break;
            }
            case 18: {
                ListProvider2 listProvider = (ListProvider2) receiver;
                Provider provider = (Provider) this.argument;
                // Under the provider's lock, a provider that arrives before the list is resolved
                // is queued in pending; once resolved exists, the provider's value is fetched and
                // added right away.
                synchronized (listProvider) {
                    if (listProvider.resolved == null) {
                        listProvider.pending.add(provider);
                    } else {
                        listProvider.resolved.add(provider.get());
                    }
                }
                break;
            }
            case 20: {
                ContactPhotoActivity4 activity = (ContactPhotoActivity4) receiver;
                ArrayList contactList = (ArrayList) this.argument;
                int defaultSlot = ContactPhotoActivity4.defaultSlot;
                // A finishing activity is left alone, so no adapter or listener is attached to a
                // screen that is closing.
                if (!activity.isFinishing()) {
                    ContactAdapter adapter = new ContactAdapter(activity, contactList);
                    activity.slotAdapter = adapter;
                    activity.recyclerView.setAdapter(adapter);
                    SearchView searchView = (SearchView) activity.findViewById(R.id.search_view);
                    // The contact list becomes the recycler view's adapter, and the search view's
                    // query listener is a MultiTypeHandler of kind 11 bound to the activity.
                    searchView.setOnQueryTextListener(new MultiTypeHandler(11, activity));
                }
                break;
            }
            case 21: {
                ContactPhotoActivity6 activity6 = (ContactPhotoActivity6) receiver;
                ArrayList contacts6 = (ArrayList) this.argument;
                int zero = ContactPhotoActivity6.ZERO;
                if (!activity6.isFinishing()) {
                    activity6.adapter = new ContactAdapter(activity6, contacts6);
                    activity6.recyclerView.setAdapter(activity6.adapter);
                    SearchView searchView6 = (SearchView) activity6.findViewById(R.id.search_view);
                    // Same binding as opcode 20 for ContactPhotoActivity6, with a DispatchHolder
                    // of kind 11 as the query listener.
                    searchView6.setOnQueryTextListener(new DispatchHolder(11, activity6));
                }
                return;
            }
            case 22: {
                ContactPhotoActivity6R activity6r = (ContactPhotoActivity6R) receiver;
                ArrayList contacts6r = (ArrayList) this.argument;
                int zero = ContactPhotoActivity6R.ZERO;
                if (!activity6r.isFinishing()) {
                    activity6r.adapter = new ContactAdapter(activity6r, contacts6r);
                    activity6r.recyclerView.setAdapter(activity6r.adapter);
                    SearchView searchView6r = (SearchView) activity6r.findViewById(R.id.search_view);
                    // Same binding for ContactPhotoActivity6R, with ContactSearchListener kind 10.
                    searchView6r.setOnQueryTextListener(new ContactSearchListener(10, activity6r));
                }
                return;
            }
            case 23: {
                ContactSelectionActivity3 activity3 = (ContactSelectionActivity3) receiver;
                ArrayList contacts3 = (ArrayList) this.argument;
                int zero = ContactSelectionActivity3.ZERO;
                if (!activity3.isFinishing()) {
                    activity3.adapter = new ContactAdapter(activity3, contacts3);
                    activity3.recyclerView.setAdapter(activity3.adapter);
                    SearchView searchView3 = (SearchView) activity3.findViewById(R.id.search_view);
                    // Same binding for ContactSelectionActivity3, with DispatchHolder kind 12.
                    searchView3.setOnQueryTextListener(new DispatchHolder(12, activity3));
                }
                return;
            }
            case 24: {
                ContactSelectionActivity3R activity3r = (ContactSelectionActivity3R) receiver;
                ArrayList contacts3r = (ArrayList) this.argument;
                int zero = ContactSelectionActivity3R.ZERO;
                if (!activity3r.isFinishing()) {
                    activity3r.adapter = new ContactAdapter(activity3r, contacts3r);
                    activity3r.recyclerView.setAdapter(activity3r.adapter);
                    SearchView searchView3r = (SearchView) activity3r.findViewById(R.id.search_view);
                    // Same binding for ContactSelectionActivity3R, with ContactSearchListener kind
                    // 11.
                    searchView3r.setOnQueryTextListener(new ContactSearchListener(11, activity3r));
                }
                return;
            }
            case 25: {
                ContactSelectionActivity4 activity4 = (ContactSelectionActivity4) receiver;
                ArrayList contacts4 = (ArrayList) this.argument;
                int unsetValue = ContactSelectionActivity4.unsetValue;
                if (!activity4.isFinishing()) {
                    activity4.adapter = new ContactAdapter(activity4, contacts4);
                    activity4.recyclerView.setAdapter(activity4.adapter);
                    SearchView searchView4 = (SearchView) activity4.findViewById(R.id.search_view);
                    // Same binding for ContactSelectionActivity4, with MultiRoleAdapter kind 11.
                    searchView4.setOnQueryTextListener(new MultiRoleAdapter(11, activity4));
                }
                return;
            }
            case 26: {
                ContactSelectionActivity4R activity4r = (ContactSelectionActivity4R) receiver;
                ArrayList contacts4r = (ArrayList) this.argument;
                int unsetValue = ContactSelectionActivity4R.unsetValue;
                if (!activity4r.isFinishing()) {
                    activity4r.adapter = new ContactAdapter(activity4r, contacts4r);
                    activity4r.recyclerView.setAdapter(activity4r.adapter);
                    SearchView searchView4r = (SearchView) activity4r.findViewById(R.id.search_view);
                    // Same binding for ContactSelectionActivity4R, with MultiTypeHandler kind 13.
                    searchView4r.setOnQueryTextListener(new MultiTypeHandler(13, activity4r));
                }
                return;
            }
            case 27: {
                ContactSelectionActivity5 activity5 = (ContactSelectionActivity5) receiver;
                ArrayList contacts5 = (ArrayList) this.argument;
                int unsetValue = ContactSelectionActivity5.unsetValue;
                if (!activity5.isFinishing()) {
                    activity5.adapter = new ContactAdapter(activity5, contacts5);
                    activity5.recyclerView.setAdapter(activity5.adapter);
                    SearchView searchView5 = (SearchView) activity5.findViewById(R.id.search_view);
                    // Same binding for ContactSelectionActivity5, with DispatchHolder kind 13.
                    searchView5.setOnQueryTextListener(new DispatchHolder(13, activity5));
                }
                return;
            }
            case 28: {
                ContactSelectionActivity5R activity5r = (ContactSelectionActivity5R) receiver;
                ArrayList contacts5r = (ArrayList) this.argument;
                int unsetValue = ContactSelectionActivity5R.unsetValue;
                if (!activity5r.isFinishing()) {
                    activity5r.adapter = new ContactAdapter(activity5r, contacts5r);
                    activity5r.recyclerView.setAdapter(activity5r.adapter);
                    SearchView searchView5r = (SearchView) activity5r.findViewById(R.id.search_view);
                    // Same binding for ContactSelectionActivity5R, with ContactSearchListener kind
                    // 12.
                    searchView5r.setOnQueryTextListener(new ContactSearchListener(12, activity5r));
                }
                return;
            }
            default: {
                // Any opcode without its own case binds contacts to a
                // ContactSelectionActivityLong, with DispatchHolder kind 14 as the query listener.
                ContactSelectionActivityLong activityLong = (ContactSelectionActivityLong) receiver;
                ArrayList contactsLong = (ArrayList) this.argument;
                int unsetValue = ContactSelectionActivityLong.unsetValue;
                if (!activityLong.isFinishing()) {
                    activityLong.adapter = new ContactAdapter(activityLong, contactsLong);
                    activityLong.recyclerView.setAdapter(activityLong.adapter);
                    SearchView searchViewLong = (SearchView) activityLong.findViewById(R.id.search_view);
                    searchViewLong.setOnQueryTextListener(new DispatchHolder(14, activityLong));
                }
                return;
            }
        }
    }
}
