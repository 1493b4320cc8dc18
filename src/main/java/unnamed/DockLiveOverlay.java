/*
 * Runs a floating editor window for the dock: a switch for visibility, and five tabs (vertical,
 * horizontal, width, height, corner) that share one slider and minus/plus buttons. settings holds
 * the current StabilityInfo. Edits replace it, stepValue marks it dirty, and persistSettings
 * writes it to shared preferences and notifies DockSettings listeners. show must run first,
 * because it builds and wires the views, adds the window and resumes the lifecycle owner.
 * computeWidth, clampToScreen and updateLayout keep the window within the current window bounds.
 * snapshotWindows is a separate static helper that summarizes accessibility windows.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.services.GlassAccessibilityService;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating editor for the dock settings, added through the service's window manager. Most actions
 * do nothing unless this instance is DockControls.activeEditor.
 */
public final class DockLiveOverlay {
    public final GlassAccessibilityService service;
    public final WindowManager windowManager;
    public final MultiplexReceiver updateTask = new MultiplexReceiver(3, this);
    /**
     * Uptime in milliseconds at construction, taken from the monotonic clock that does not count
     * deep sleep.
     */
    public final long creationTime = SystemClock.uptimeMillis();
    public final String ownerTag;
    /** Shows the editor once the home screen is up (DockConfigActivity posts it 180 ms after start). */
    public final OverlayTask collapseRunnable = new OverlayTask(this, 0);
    /** Closes a session whose editor never showed (posted for 4 s after start; show removes it). */
    public final OverlayTask refreshRunnable = new OverlayTask(this, 2);
    /** Closes the editor after 15 minutes. */
    public final RefreshTask measureHelper = new RefreshTask(11);
    /**
     * Null until show assigns it; setCollapsed, updateLayout and stepValue return early while it
     * is null.
     */
    public View rootView;
    public Slider slider;
    public TextView valueText;
    public TextView parameterLabel;
    /**
     * Indexed by selectedTab in the order show builds the array: 0 vertical, 1 horizontal, 2
     * width, 3 height, 4 corner.
     */
    public MaterialButton[] tabButtons;
    public MaterialButton minusButton;
    public MaterialButton plusButton;
    /**
     * Built in show with gravity TOP|LEFT, so x and y are pixel offsets from the top-left corner
     * of the window bounds.
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * Loaded at construction and replaced with a new StabilityInfo by each setCurrentValue;
     * persistSettings compares it with the stored copy.
     */
    public StabilityInfo settings;
    public int selectedTab;
    /**
     * True only while selectTab or stepValue sets the slider from code.
     */
    public boolean updatingSlider;
    public boolean collapsed;
    /**
     * Set by stepValue; persistSettings writes preferences only while this is true, and clears it.
     */
    public boolean pendingSave;
    /**
     * Cleared at the start of every persistSettings call.
     */
    public boolean committing;
    public DockOverlayOwner lifecycleOwner;
    public boolean created;

    /**
     * show adds a TYPE_ACCESSIBILITY_OVERLAY window through wm. The starting settings are the
     * stored dock preferences.
     */
    public DockLiveOverlay(GlassAccessibilityService service, WindowManager wm, String ownerTag) {
        this.service = service;
        windowManager = wm;
        this.ownerTag = ownerTag;
        settings = DockSettings.load(service);
    }

    /**
     * Builds one WindowSnapshot for each non-null window and returns WindowSnapshot.focusedOwner's
     * answer for the list. Returns null when windows is null or when any RuntimeException occurs
     * while the windows are read.
     */
    public static String snapshotWindows(List windows) {
        if (windows == null) {
            return null;
        }
        try {
            ArrayList list = new ArrayList();
            for (Object o : windows) {
                AccessibilityWindowInfo windowInfo = (AccessibilityWindowInfo) o;
                if (windowInfo != null) {
					// Types 1 and 4 are AccessibilityWindowInfo.TYPE_APPLICATION and
					// TYPE_ACCESSIBILITY_OVERLAY; the package of an overlay window is never read.
					boolean isDock = windowInfo.getType() == 4;
					boolean isApp = windowInfo.getType() == 1;
					boolean isFocused = windowInfo.isFocused();
					boolean isActive = windowInfo.isActive();
                    String packageName = null;
                    // The root node is fetched only for non-overlay windows that are focused or of
                    // application type; all other windows keep a null package.
                    if (!isDock && (isFocused || isApp)) {
                        AccessibilityNodeInfo root = windowInfo.getRoot();
                        if (root != null) {
                            try {
                                CharSequence rootPackageName = root.getPackageName();
                                packageName = rootPackageName != null ? rootPackageName.toString() : null;
                            } finally {
                                // Recycled in finally, so the node is released even when
                                // getPackageName throws.
                                root.recycle();
                            }
						}
					}
					windowInfo.getId();
					list.add(new WindowSnapshot(isApp, isDock, isFocused, isActive, packageName));
				}
			}
			return WindowSnapshot.focusedOwner(list);
		} catch (RuntimeException runtimeException) {
			return null;
		}
	}

    /**
     * Converts the selected tab's stored value into slider units. Tabs 0, 1, 2 and 4 store
     * fractions and are multiplied by 100; the height tab 3 is returned raw. E.g. a width of 0.8
     * reads as 80.
     */
    public final float getCurrentValue() {
        float value;
        if (selectedTab == 0) {
			value = settings.vertical;
        } else if (selectedTab == 1) {
            value = settings.horizontal;
        } else if (selectedTab == 2) {
            value = settings.width;
        } else {
			// The height tab is edited in dp, not as a percentage.
			if (selectedTab == 3) {
				return settings.height;
			}
			value = settings.corner;
        }
        return value * 100.0f;
    }

    /**
     * Inverse of getCurrentValue: builds a new StabilityInfo, in the argument order enabled,
     * width, height, vertical, horizontal, corner, with only the selected tab's field changed.
     * Every field except height is divided by 100, so 80 on the width tab stores 0.8. The labels
     * are then refreshed from the stored result.
     */
    public final void setCurrentValue(float value) {
        this.settings = new StabilityInfo(settings.enabled, 
				(selectedTab == 2) ? value / 100 : settings.width, 
				(selectedTab == 3) ? value : settings.height, 
				(selectedTab == 0) ? value / 100 : settings.vertical, 
				(selectedTab == 1) ? value / 100 : settings.horizontal,
				  selectedTab == 4 ? value / 100 : settings.corner);
        updateLabels(getCurrentValue());
    }

    /**
     * Assigns rootView, the slider, labels, buttons and layoutParams that the other view methods
     * use, so it must run before them.
     */
    public final void show() {
    	final View view = LayoutInflater.from(new ContextThemeWrapper(service, R.style.DockLiveOverlayTheme)).inflate(R.layout.overlay_dock_live, null);
        DockOverlayOwner newOwner = new DockOverlayOwner();
        lifecycleOwner = newOwner;
		// A freshly built owner is expected to be alive; if it is destroyed,
		// Preconditions.illegalState is called and nothing is shown.
		if (newOwner.destroyed) {
            Preconditions.illegalState("A destroyed dock overlay owner cannot be reused");
            return;
        }
        // The overlay window has no activity behind it, so the owner is tagged on the root under
        // the view-tree lifecycle, saved-state and view-model ids, where descendant views that
        // look these up will find it.
        view.setTag(R.id.view_tree_lifecycle_owner, newOwner);
        view.setTag(R.id.view_tree_saved_state_registry_owner, newOwner);
        view.setTag(R.id.view_tree_view_model_store_owner, newOwner);
        DockOverlayOwner.install(view);
        slider = view.findViewById(R.id.dockLiveSlider);
        valueText = view.findViewById(R.id.dockLiveValue);
        parameterLabel = view.findViewById(R.id.dockLiveParameterLabel);
        minusButton = view.findViewById(R.id.dockLiveMinusButton);
        plusButton = view.findViewById(R.id.dockLivePlusButton);
        minusButton.setOnClickListener(new DockButtonListener(this, 2));
        plusButton.setOnClickListener(new DockButtonListener(this, 3));
        // This array's order fixes the tab indexes that selectedTab, getCurrentValue and
        // setCurrentValue use.
        tabButtons = new MaterialButton[]{
                view.findViewById(R.id.dockLiveVerticalTab),
                view.findViewById(R.id.dockLiveHorizontalTab),
                view.findViewById(R.id.dockLiveWidthTab),
                view.findViewById(R.id.dockLiveHeightTab),
                view.findViewById(R.id.dockLiveCornerTab)};
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setOnClickListener(new ActionClickListener(i, 3, this));
        }
        LiquidGlassSwitch aSwitch = view.findViewById(R.id.dockLiveEnabledSwitch);
        TextView statusText = view.findViewById(R.id.dockLiveVisibilityHint);
        aSwitch.setChecked(settings.enabled);
        statusText.setText(settings.enabled ? R.string.dock_live_visible : R.string.dock_live_hidden);
        aSwitch.setOnCheckedChangeListener(new MultiCallback(3, this, statusText));
        view.findViewById(R.id.dockLiveVisibilityLabel).setOnClickListener(new ViewClickDispatcher(17, aSwitch));
        slider.addOnChangeListener(new SliderChangeListener(6, this));
        ModelHolder2 listener = new ModelHolder2(this);
        slider.addOnSliderTouchListener(listener);
        view.findViewById(R.id.dockLiveDoneButton).setOnClickListener(new DockButtonListener(this, 4));
        view.findViewById(R.id.dockLiveCollapseButton).setOnClickListener(new DockButtonListener(this, 0));
        view.findViewById(R.id.dockLiveBubble).setOnClickListener(new DockButtonListener(this, 1));
        // Not focusable, so the editor never takes key input; not touch-modal, so touches outside
        // it reach the windows below.
        layoutParams = new WindowManager.LayoutParams(
                computeWidth(),
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        WindowManager windowManager = this.windowManager;
        // Centres the window horizontally without going below 0; e.g. a screen width of 1080 and a
        // window width of 776 give x 152.
        this.layoutParams.x = Math.max(0, (windowManager.getCurrentWindowMetrics().getBounds().width() - layoutParams.width) / 2);
        this.layoutParams.y = dp(16);
        this.layoutParams.setTitle("Liquid Glass Dock Editor");
        view.findViewById(R.id.dockLiveDragHandle).setOnTouchListener(new DragTouchListener(this));
        view.findViewById(R.id.dockLiveBubble).setOnTouchListener(new DragTouchListener(this));
        this.rootView = view;
        // Runs before addView so the slider range, value and labels are already set when the
        // window first draws; selectTab does nothing unless this instance is already the active
        // editor.
        selectTab(0);
        windowManager.addView(view, layoutParams);
        DockOverlayOwner owner = this.lifecycleOwner;
        // The lifecycle becomes RESUMED only after the view is added; setCurrentState must run on
        // the main thread.
        if (!owner.destroyed) {
            owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        }
        DockControls.mainHandler.removeCallbacks(refreshRunnable);
        // Posted to the view's queue, so it runs after show returns and the window is added;
        // setCollapsed posts the same kind of task after each relayout.
        view.post(new OverlayTask(this, 1));
    }

    /**
     * Changes only layoutParams, so callers must still call updateViewLayout. A WRAP_CONTENT or
     * other non-positive width falls back to the measured width, at least 120dp; the height is at
     * least 48dp, and an extra 48dp margin is kept at the bottom. E.g. bounds 1080 wide, width 776
     * and x 500 give x 304.
     */
    public final void clampToScreen() {
        Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
        int width = layoutParams.width > 0 ? layoutParams.width : Math.max(rootView.getWidth(), dp(120));
        int height = Math.max(this.rootView.getHeight(), this.dp(48));
        this.layoutParams.x = Math.max(0, Math.min(this.layoutParams.x, bounds.width() - width));
        this.layoutParams.y = Math.max(0, Math.min(this.layoutParams.y, bounds.height() - height - this.dp(48)));
    }

    /**
     * Saves pending edits first, then swaps the full card for the bubble or back, and sizes the
     * window to WRAP_CONTENT (-2) when collapsed or to computeWidth when expanded.
     */
    public final void setCollapsed(boolean collapsed) {
        if (rootView == null || DockControls.activeEditor != this) return;
        persistSettings();
        this.collapsed = collapsed;
        rootView.findViewById(R.id.dockLiveCard).setVisibility(collapsed ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.dockLiveBubble).setVisibility(collapsed ? View.VISIBLE : View.GONE);
        layoutParams.width = collapsed ? -2 : computeWidth();
        try {
            windowManager.updateViewLayout(rootView, layoutParams);
            rootView.post(new OverlayTask(this, 1));
        } catch (IllegalArgumentException ignored) {
            DockControls.closeDock("requested", false);
        }
    }

    /**
     * Converts dp to pixels with rounding; e.g. 16dp at density 2.625 gives 42px.
     */
    public final int dp(int value) {
        return Math.round(value * service.getResources().getDisplayMetrics().density);
    }

    /**
     * Recomputes the width only when expanded, then clamps the position. It calls updateViewLayout
     * only if x, y or width changed, so repeated calls with the same bounds cost no relayout.
     */
    public final void updateLayout() {
        if (rootView == null || DockControls.activeEditor != this || !rootView.isAttachedToWindow())
			return;
		int x = layoutParams.x, y = layoutParams.y, width = layoutParams.width;
        if (!collapsed) this.layoutParams.width = computeWidth();
        this.clampToScreen();
        if (x == this.layoutParams.x && y == this.layoutParams.y && width == this.layoutParams.width)
			return;
        try {
            this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
        } catch (IllegalArgumentException ignored) {
            DockControls.closeDock("requested", false);
        }
    }

    /**
     * The screen width minus 24dp, kept between 240dp and 388dp; e.g. at density 2 and width 1080:
     * 1080-48=1032, capped at 776.
     */
    public final int computeWidth() {
        return Math.min(dp(388), Math.max(dp(240), windowManager.getCurrentWindowMetrics().getBounds().width() - dp(24)));
    }

    /**
     * Writes to the DockPrefs preferences only when pendingSave is set, settings is non-null and
     * settings differs from what DockSettings.load returns; apply() saves asynchronously. It then
     * always calls DockSettings.sync and, if a cached copy existed, drops it and runs every
     * listener.
     */
    public final void persistSettings() {
        committing = false;
        if (pendingSave) {
            pendingSave = false;
            Context context = this.service;
            StabilityInfo current = this.settings;
			if (current != null) {
				if (!current.equals(DockSettings.load(context)))
					context.getApplicationContext().getSharedPreferences("com.renroza.glass.widgets.DockPrefs", Context.MODE_PRIVATE).edit()
							.putBoolean("enabled", current.enabled)
							.putFloat("width", current.width)
							.putFloat("height", current.height)
							.putFloat("vertical", current.vertical)
							.putFloat("horizontal", current.horizontal)
							.putFloat("corner", current.corner).apply();
			} else {
            	StabilityInfo cached = DockSettings.cached;
			}
        }
        DockSettings.sync();
        if (DockSettings.cached != null) {
            DockSettings.cached = null;
            // Listeners run from an array copy, so a listener that registers or unregisters during
            // its callback does not disturb this loop.
            for (Runnable runnable : DockSettings.listeners.toArray(new Runnable[0]))
				runnable.run();
        }
    }

    /**
     * Saves pending edits before switching. Then sets the slider range for the tab (width 25..100,
     * height 32..180 dp, others 0..100) and loads the tab's value into it.
     */
    public final void selectTab(int tab) {
        if (DockControls.activeEditor != this) return;
        persistSettings();
        this.selectedTab = tab;
        updatingSlider = true;
        slider.setValueFrom(tab == 2 ? 25f : tab == 3 ? 32f : 0f);
        slider.setValueTo(tab == 3 ? 180f : 100f);
        float value = getCurrentValue();
        slider.setValue(value);
        slider.setContentDescription(tabButtons[tab].getText());
        minusButton.setContentDescription(service.getString(R.string.dock_live_decrease, tabButtons[tab].getText()));
        plusButton.setContentDescription(service.getString(R.string.dock_live_increase, tabButtons[tab].getText()));
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(i == tab);
            // The selected tab gets a fill, a 1dp stroke and a bright text color; the other tabs
            // get a transparent background and no stroke.
            tabButtons[i].setBackgroundTintList(ColorStateList.valueOf(i == tab ? -14136266 : Color.TRANSPARENT));
            tabButtons[i].setStrokeColor(ColorStateList.valueOf(i == tab ? 1714475352 : Color.TRANSPARENT));
            tabButtons[i].setStrokeWidth(i == tab ? this.dp(1) : 0);
            tabButtons[i].setTextColor(i == tab ? -1507344 : -4471362);
        }
        parameterLabel.setText(tabButtons[tab].getText());
        updateLabels(value);
        updatingSlider = false;
    }

    /**
     * Moves the value by one step times direction: 1 for height and corner, 0.1 for the other
     * tabs, clamped to the slider range. E.g. vertical 50.0 with direction 1 becomes 50.1 and
     * stores 0.501.
     */
    public final void stepValue(int direction) {
        if (DockControls.activeEditor != this || rootView == null) {
            return;
        }
        float step = (selectedTab == 3 || selectedTab == 4) ? 1f : 0.1f;
        setCurrentValue(Math.max(slider.getValueFrom(), Math.min(slider.getValueTo(), getCurrentValue() + step * direction)));
        // The slider is set after the value is stored, with updatingSlider raised around the call.
        updatingSlider = true;
        slider.setValue(getCurrentValue());
        updatingSlider = false;
        // Marks the edit dirty, so the persistSettings call below actually writes it.
        pendingSave = true;
        persistSettings();
    }

    /**
     * Shows a rounded dp value on the height tab and a percent on the other tabs. Disables the
     * minus or plus button when the value reaches that end of the slider, and dims disabled
     * buttons to 35% alpha.
     */
    public final void updateLabels(float value) {
        valueText.setText(selectedTab == 3 ? service.getString(R.string.dock_live_dp, Math.round(value)) : service.getString(R.string.dock_live_percent, value));
        minusButton.setEnabled(value > slider.getValueFrom());
        plusButton.setEnabled(value < slider.getValueTo());
        minusButton.setAlpha(minusButton.isEnabled() ? 1f : 0.35f);
        plusButton.setAlpha(plusButton.isEnabled() ? 1f : 0.35f);
    }
}
