/*
 * Backs a staggered grid of widget previews and turns a tap into a home-screen pin request.
 * onCreateViewHolder looks up the preview views. onBindViewHolder sizes each cell from the screen
 * width and the item's "WxH" size string, then picks padding, scale and a WidgetItemClickListener
 * mode. onViewAttachedToWindow decides whether the cell spans the full row. requestWidgetPin first
 * checks the permission, setting or precondition named by permissionType, then runs the license
 * and network gates and finally asks AppWidgetManager to pin; pendingWidgetClass and
 * pendingPermission carry a runtime permission request over to onPermissionResult, which retries
 * the pin.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.adapter.WidgetConfigReceiver;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquare;
import com.renroza.liquidglass.widgets.componants.folder.FolderSquareR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidget;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetLargeR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetR;
import com.renroza.liquidglass.widgets.componants.folder.FolderWidgetVertical;
import com.renroza.liquidglass.widgets.helper.GlassPreviewDrawables;
import com.renroza.liquidglass.widgets.helper.LicenseCheckWorker;
import com.renroza.liquidglass.widgets.helper.LicenseState;
import com.renroza.liquidglass.widgets.helper.PermissionDialogHelper;
import com.renroza.liquidglass.widgets.helper.WidgetItem;
import com.renroza.liquidglass.widgets.ui.GlassPreviewFrame;

import java.util.List;

public final class WidgetPreviewAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final List items;
    /**
     * Captured once in the constructor; every cell size in onBindViewHolder is derived from it.
     */
    public final int screenWidth;
    /**
     * Set only when a runtime permission request is sent, together with pendingPermission, and
     * read back in onPermissionResult to retry the pin for this widget class.
     */
    public Class pendingWidgetClass;
    public String pendingPermission;

    public WidgetPreviewAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Maps a size and style pair to a corner radius in dp scaled by display density, truncated to
     * whole pixels; e.g. "2x2"/"oval" at density 3 gives 120 px, and any unlisted pair gives 0.
     * onBindViewHolder uses the result as image padding.
     */
    public final int getCornerRadiusPx(String sizeKey, String styleKey) {
        return (int) ((sizeKey.equals("1x1") && styleKey.equals("small")) ? (this.context.getResources().getDisplayMetrics().density * 35.0f) : (sizeKey.equals("2x2") && styleKey.equals("mid")) ? (this.context.getResources().getDisplayMetrics().density * 15.0f) : (sizeKey.equals("2x2") && styleKey.equals("oval")) ? (this.context.getResources().getDisplayMetrics().density * 40.0f) : (sizeKey.equals("4x2") && styleKey.equals("large")) ? (this.context.getResources().getDisplayMetrics().density * 10.0f) : (sizeKey.equals("4x2") && styleKey.equals("oval")) ? (this.context.getResources().getDisplayMetrics().density * 40.0f) : 0.0f);
    }

    public final boolean hasUsageAccess() {
        // Queries daily usage stats from time 0 to now; a non-empty result is taken as proof that
        // usage access has been granted.
        List<UsageStats> stats = ((UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0L, System.currentTimeMillis());
        return stats != null && stats.size() > 0;
    }

    public final void onPermissionResult(int[] grantResults, int requestCode) {
        // 1001 is the request code passed to ActivityCompat.requestPermissions in
        // requestWidgetPin; other codes are ignored.
        if (requestCode == 1001) {
            // A 0 result is PackageManager.PERMISSION_GRANTED; on grant the pin is retried with a
            // null permission type so no check repeats, and the pending fields are cleared.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Class cls = this.pendingWidgetClass;
                if (cls != null) {
                    requestWidgetPin(null, cls);
                    this.pendingWidgetClass = null;
                    this.pendingPermission = null;
                    return;
                }
                return;
            }
            String permission = this.pendingPermission;
            // Shows the part after the last dot, e.g. "android.permission.CAMERA" becomes "CAMERA
            // permission required for this widget"; with nothing pending the text reads "required
            // permission required for this widget".
            String sub = permission != null ? permission.substring(permission.lastIndexOf(".") + 1) : "required";
            Toast.makeText(this.context, sub + " permission required for this widget", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the check named by permissionType and either stops at a dialog, toast or permission
     * request, or falls through to the license gate and the pin request. A null permissionType
     * skips straight to the license step, which is how retries such as the one in
     * onPermissionResult avoid checking again.
     */
    public final void requestWidgetPin(String permissionType, Class cls) {
        Class activityClass;
        Context context = this.context;
        if (permissionType != null) {
            if ("appusage_main_permission".equals(permissionType)) {
                // When usage access is already granted, this branch is skipped and execution falls
                // through to the license step below.
                if (!hasUsageAccess()) {
                    if (hasUsageAccess()) {
                        requestWidgetPin(null, cls);
                        return;
                    } else {
                        PermissionDialogHelper.showAppUsageSettingDialog(context, new SettingsLauncher(this, 1));
                        return;
                    }
                }
            } else if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permissionType)) {
                // The recursive call with null reaches the pin path.
                if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    requestWidgetPin(null, cls);
                    return;
                } else {
                    PermissionDialogHelper.showBackgroundLocationDialog(context, new SettingsLauncher(this, 2));
                    return;
                }
            } else if ("snake_check".equals(permissionType)) {
                // The snake widget can be pinned only when the controller widget is enabled and
                // the game is not already active; both flags default to false, so with neither
                // flag stored the first toast is shown.
                SharedPreferences prefs = context.getSharedPreferences("WidgetSnake", Context.MODE_PRIVATE);
                if (!prefs.getBoolean("CONTROLLER_WIDGET_ENABLED", false)) {
                    Toast.makeText(context, "Please add the controller widget to proceed.", Toast.LENGTH_LONG).show();
                    return;
                } else if (prefs.getBoolean("CONTROLLER_WIDGET_ENABLED_SnakeGame", false)) {
                    Toast.makeText(context, "Snake Game is already active on your screen!", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if ("music_main_permission".equals(permissionType)) {
                // Notification listener access counts as granted when this secure setting's string
                // contains the app's package name; a null setting counts as not granted.
                String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
                if (flat != null && flat.contains(context.getPackageName())) {
                    requestWidgetPin(null, cls);
                    return;
                } else {
                    PermissionDialogHelper.showMusicPermissionDialog(context, new SettingsLauncher(this, 0));
                    return;
                }
            } else if (ContextCompat.checkSelfPermission(context, permissionType) != PackageManager.PERMISSION_GRANTED) {
                // Any other permissionType is a runtime permission name; if it is already granted
                // this branch is skipped and execution falls through to the license step.
                this.pendingWidgetClass = cls;
                this.pendingPermission = permissionType;
                // The context must be an Activity here or the cast throws; the result arrives in
                // onPermissionResult with request code 1001.
                ActivityCompat.requestPermissions((Activity) context, new String[]{permissionType}, 1001);
                return;
            }
        }
        LicenseState.register(context, cls);
        LicenseState.mirror(context, cls.getSimpleName());
        // A locked license needs a connected network before pinning; a missing ConnectivityManager
        // or active network counts as offline, and the dialog ends the attempt without pinning.
        if (!LicenseState.isUnlocked(context)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                AlertDialogBuilder builder = new AlertDialogBuilder(context, 0);
                AlertParams alertParams = builder.params;
                alertParams.title = "Internet Required";
                alertParams.message = "Please turn on the internet to verify the license.";
                builder.setPositiveButton("Turn On", new DialogClickListener(8, this));
                builder.setNegativeButton("Cancel", new DialogCancelListener(12));
                alertParams.cancelable = true;
                builder.show();
                return;
            }
        }
        // With a locked license this is reached only while online, because the offline case
        // returned above.
        if (LicenseState.needsCheck(context)) {
            LicenseCheckWorker.enqueue(context, false);
        }
        AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
        ComponentName componentName = new ComponentName(context, cls);
        Bundle bundle = new Bundle();
        bundle.putString("ggg", "ggg");
        // When the launcher cannot pin widgets, nothing happens and no message is shown.
        if (appWidgetManager.isRequestPinAppWidgetSupported()) {
            // Only whether activityClass is null is used below: the six folder classes get the
            // configuration broadcast, and every other class gets a plain broadcast to itself.
            if (cls == FolderSquareR.class) {
                activityClass = AppSelectionActivitySquareR.class;
            } else if (cls == FolderWidgetR.class) {
                activityClass = AppSelectionActivityR.class;
            } else if (cls == FolderWidgetVertical.class) {
                activityClass = AppSelectionActivityVertical.class;
            } else if (cls == FolderWidgetLargeR.class) {
                activityClass = AppSelectionActivityLargeR.class;
            } else if (cls == FolderSquare.class) {
                activityClass = AppSelectionActivitySquare.class;
            } else if (cls == FolderWidget.class) {
                activityClass = AppSelectionActivity.class;
            } else {
                activityClass = null;
            }
            // Folder widgets are configured through WidgetConfigReceiver once pinned
            PendingIntent pendingIntent = activityClass != null ? PendingIntent.getBroadcast(context, cls.hashCode(), new Intent(context, WidgetConfigReceiver.class).putExtra("widget_class", cls.getName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) : PendingIntent.getBroadcast(context, 0, new Intent(context, cls), PendingIntent.FLAG_IMMUTABLE);
            // The broadcast callback's request code is cls.hashCode(), so each widget class keeps its
            // own PendingIntent.
            appWidgetManager.requestPinAppWidget(componentName, bundle, pendingIntent);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        EventViewHolder holder = (EventViewHolder) rawHolder;
        WidgetItem data = (WidgetItem) this.items.get(position);
        ImageView previewImage = holder.iconView;
        TextView nameText = holder.subtitleView;
        // getPreviewLayout supplies the image's drawable and also selects the glass spec for the
        // preview frame, when the layout has one.
        previewImage.setImageResource(data.getPreviewLayout());
        GlassPreviewFrame previewFrame = holder.previewFrame;
        if (previewFrame != null) {
            previewFrame.setGlassSpec(GlassPreviewDrawables.specFor(data.getPreviewLayout()));
        }
        holder.titleView.setText(data.getName());
        // The description replaces the size text only for Play Store items that have a
        // description.
        if (data.hasPlaystoreUrl() && data.hasDescription()) {
            nameText.setText(data.getDescription());
        } else {
            nameText.setText(data.getSize());
        }
        // getSize must be "WxH" with two integers, e.g. "4x2", or parsing throws.
        String[] parts = data.getSize().split("x");
        int widgetWidth = Integer.parseInt(parts[0]);
        int widgetHeight = Integer.parseInt(parts[1]);
        String dataSize = data.getSize();
        String sizeStr = data.getSizeStr();
        // 1x2 and 2x1 widgets are previewed like a 2x2 widget
        if (widgetWidth == 1 && widgetHeight == 2) {
            sizeStr = "mid";
            dataSize = "2x2";
            widgetWidth = 2;
        } else if (widgetWidth == 2 && widgetHeight == 1) {
            sizeStr = "mid";
            dataSize = "2x2";
            widgetHeight = 2;
            widgetWidth = 2;
        }
        // Density is truncated to an int, so 2.75 becomes 2, and every dp value below is scaled by
        // the whole part only.
        int res = (int) this.context.getResources().getDisplayMetrics().density;
        int finalWidth = this.screenWidth;
        // Cells are a quarter of the screen width minus 16 dp; e.g. 1080 px at density 3 gives
        // availableWidth 1032, a cell of 258, a two-row height of 516 and a four-row height of
        // 1032.
        int availableWidth = finalWidth - (16 * res);
        int horizontalSpacingOverall = availableWidth / 4;
        int finalHeight2 = horizontalSpacingOverall * 2;
        int finalHeight = horizontalSpacingOverall * 4;
        boolean hasPlaystoreUrl = data.hasPlaystoreUrl();
        // Play Store items keep the full screen width and a two-row height. With the numbers
        // above, 3x2 gets 774 wide and keeps the 1032 four-row height, 4x2 or full-width items get
        // 1032 - 24 = 1008 by 516, 1x1 and 2x2 get a 516 square, and other sizes get width × 258
        // by 516.
        if (!hasPlaystoreUrl) {
            if (widgetWidth == 3 && widgetHeight == 2) {
                finalWidth = horizontalSpacingOverall * 3;
            } else if ((widgetWidth == 4 && widgetHeight == 2) || data.isShowFullWidth()) {
                finalWidth = availableWidth - (8 * res);
                finalHeight = finalHeight2;
            } else if ((widgetWidth == 1 && widgetHeight == 1) || dataSize.equals("2x2")) {
                finalHeight = finalHeight2;
                finalWidth = finalHeight;
            } else {
                finalWidth = horizontalSpacingOverall * widgetWidth;
                finalHeight = finalHeight2;
            }
        } else {
            finalHeight = finalHeight2;
        }
        // Heights are raised to at least 100 dp, 300 px at density 3; the width has no floor.
        int minSizePx = 100 * res;
        if (finalHeight < minSizePx) {
            finalHeight = minSizePx;
        }
        ViewGroup.LayoutParams lp2 = holder.itemView.getLayoutParams();
        if (lp2 instanceof StaggeredGridLayoutManager.LayoutParams) {
            ViewGroup.MarginLayoutParams spanLp = (StaggeredGridLayoutManager.LayoutParams) lp2;
            spanLp.width = finalWidth;
            spanLp.height = finalHeight;
            holder.itemView.setLayoutParams(spanLp);
        } else {
            lp2.width = finalWidth;
            lp2.height = finalHeight;
            holder.itemView.setLayoutParams(lp2);
        }
        // Play Store items show a center-cropped image filling the cell with no padding, margins
        // or scaling, and use click mode 0.
        if (hasPlaystoreUrl) {
            ViewGroup.LayoutParams lp3 = previewImage.getLayoutParams();
            lp3.width = -1;
            lp3.height = -1;
            previewImage.setLayoutParams(lp3);
            if (lp3 instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp3;
                marginLp.setMargins(0, 0, 0, 0);
                previewImage.setLayoutParams(marginLp);
            }
            previewImage.setPadding(0, 0, 0, 0);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setScaleX(1.0f);
            previewImage.setScaleY(1.0f);
            holder.itemView.setOnClickListener(new WidgetItemClickListener(this, data, 0));
            return;
        }
        int imagePadding;
        int totalPadding;
        // 4x2 uses a fixed 2 dp padding instead of the corner radius.
        if (widgetWidth == 4 && widgetHeight == 2) {
            imagePadding = 2 * res;
            totalPadding = 4 * res;
        } else {
            // A full-width 2x2 item shows a square image two rows high minus 30 dp, centered by
            // margins. At density 3 the side is 516 - 90 = 426 px, and since full-width items got
            // the 1008 by 516 cell, the margins are (1008 - 426) / 2 = 291 across and (516 - 426)
            // / 2 = 45 down.
            if (data.isShowFullWidth() && widgetWidth == 2 && widgetHeight == 2) {
                int hMarginSquare = 15 * res;
                int imgSize = finalHeight2 - (2 * hMarginSquare);
                int cornerRadiusPx = getCornerRadiusPx(dataSize, sizeStr);
                ViewGroup.LayoutParams maybeLp = previewImage.getLayoutParams();
                // Assumes the image's layout params are MarginLayoutParams; a null value is
                // replaced with new wrap-content params.
                ViewGroup.MarginLayoutParams imgLp = (ViewGroup.MarginLayoutParams) maybeLp;
                if (imgLp == null) {
                    imgLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                int imgMarginX = (finalWidth - imgSize) / 2;
                int imgMarginY = (finalHeight - imgSize) / 2;
                imgLp.setMargins(imgMarginX, imgMarginY, imgMarginX, imgMarginY);
                previewImage.setLayoutParams(imgLp);
                previewImage.setScaleX(1.0f);
                previewImage.setScaleY(1.0f);
                previewImage.setPadding(cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx);
                holder.itemView.setOnClickListener(new WidgetItemClickListener(this, data, 1));
                return;
            }
            // Other sizes pad by their corner radius, e.g. "2x2"/"mid" at density 3 pads 45 px per
            // side, 90 in total.
            imagePadding = getCornerRadiusPx(dataSize, sizeStr);
            totalPadding = imagePadding * 2;
        }
        int hSpacA = finalWidth - totalPadding;
        int verticalSpacing = finalHeight - totalPadding;
        previewImage.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        ViewGroup.LayoutParams lp4 = previewImage.getLayoutParams();
        ViewGroup.MarginLayoutParams imgLp2 = (ViewGroup.MarginLayoutParams) lp4;
        if (imgLp2 != null) {
            imgLp2.setMargins(0, 0, 0, 0);
            // 1x1 images get a square two rows high minus 70 dp, 516 - 210 = 306 px at density 3.
            // This checks the raw size, so a 1x2 item shown as 2x2 takes the 2x2 branch.
            if (data.getSize().equals("1x1")) {
                imgLp2.height = imgLp2.width = finalHeight2 - 70 * res;
            } else if (widgetWidth == 4 && widgetHeight == 2) {
                int sizeReduction = 80 * res;
                // In the 4x2 example this gives 1008 - 12 - 240 = 756 wide and 516 - 12 - 240 =
                // 264 tall.
                imgLp2.width = hSpacA - sizeReduction;
                imgLp2.height = verticalSpacing - sizeReduction;
            } else if (widgetWidth == 3 && widgetHeight == 2) {
                int sizeReduction = 24 * res;
                imgLp2.width = hSpacA - sizeReduction;
                imgLp2.height = verticalSpacing - sizeReduction;
            } else if (widgetWidth == 2 && widgetHeight == 2) {
                int sizeReduction = 20 * res;
                imgLp2.width = hSpacA - sizeReduction;
                // A plain 2x2 "mid" cell of 516 gives 516 - 90 - 60 = 366 px per side.
                imgLp2.height = verticalSpacing - sizeReduction;
            } else {
                // -2 is WRAP_CONTENT, used for sizes not listed above, such as 4x1.
                imgLp2.width = -2;
                imgLp2.height = -2;
            }
            previewImage.setLayoutParams(imgLp2);
        }
        // 1x1 previews are enlarged to 110% and the two-row sizes shrunk to 85%; other sizes stay
        // at full scale.
        if (data.getSize().equals("1x1")) {
            previewImage.setScaleX(1.1f);
            previewImage.setScaleY(1.1f);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if ((widgetWidth == 4 && widgetHeight == 2) || (widgetWidth == 3 && widgetHeight == 2) || (widgetWidth == 2 && widgetHeight == 2)) {
            previewImage.setScaleX(0.85f);
            previewImage.setScaleY(0.85f);
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            previewImage.setScaleX(1.0f);
            previewImage.setScaleY(1.0f);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // The listener gets mode 2 here, against 0 for Play Store items and 1 for full-width 2x2
        // items.
        holder.itemView.setOnClickListener(new WidgetItemClickListener(this, data, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout must provide the ids looked up below; a missing preview frame comes back
        // null, which onBindViewHolder checks for.
        View view = WidgetUtils.inflate(parent, R.layout.item_widget_preview, parent, false);
        EventViewHolder holder = new EventViewHolder(view);
        holder.iconView = (ImageView) view.findViewById(R.id.widget_preview);
        holder.previewFrame = (GlassPreviewFrame) view.findViewById(R.id.widget_preview_frame);
        holder.titleView = (TextView) view.findViewById(R.id.widget_name);
        holder.subtitleView = (TextView) view.findViewById(R.id.widget_size);
        return holder;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder rawHolder) {
        EventViewHolder holder = (EventViewHolder) rawHolder;
        super.onViewAttachedToWindow(holder);
        // -1 is RecyclerView.NO_POSITION, for a holder not bound to an adapter item.
        int pos = holder.getAdapterPosition();
        if (pos != -1) {
            WidgetItem item = (WidgetItem) this.items.get(pos);
            boolean wide = item.isShowFullWidth() || item.hasPlaystoreUrl();
            // The cast assumes a StaggeredGridLayoutManager; the span is decided from the raw size
            // string, not from the 2x2 substitute used in binding.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            String size = item.getSize();
            // 4-column widgets and wide items take the full row
            if (!size.equals("4x1") && !size.equals("4x2") && !wide) {
                lp.setFullSpan(false);
            } else {
                lp.setFullSpan(true);
            }
            holder.itemView.setLayoutParams(lp);
        }
    }
}
