/*
 * Routes one View click to one of 29 actions, chosen by the integer kind given at construction and
 * performed on the target object, which each case casts to the type it expects. Many cases only
 * forward to a method of an activity. Others do the work here: validating and saving three
 * bookmarks, moving a list selection into a view model, clearing or masking a text field, opening
 * image-option and add-item dialogs, starting background image jobs whose callbacks run through
 * the activity's main handler, and opening a time picker. The dispatcher keeps no state beyond its
 * two final fields, so each click reads what it needs from the target and from SharedPreferences.
 * A kind outside 0 to 28 makes the click do nothing, and a target of the wrong type fails with
 * ClassCastException only when the view is tapped.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivity;
import com.renroza.liquidglass.widgets.activities.AgeTrackerConfigActivityResp;
import com.renroza.liquidglass.widgets.activities.BookmarkActivity;
import com.renroza.liquidglass.widgets.activities.BookmarkActivityLongR;
import com.renroza.liquidglass.widgets.activities.BookmarkActivityR;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivity;
import com.renroza.liquidglass.widgets.activities.ClipBoardActivityR;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity4R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityLong;
import com.renroza.liquidglass.widgets.activities.NoteActivity;
import com.renroza.liquidglass.widgets.activities.NoteActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;
import com.renroza.liquidglass.widgets.activities.ReminderActivity;
import com.renroza.liquidglass.widgets.activities.ReminderActivityR;
import com.renroza.liquidglass.widgets.activities.TimePickerActivity;
import com.renroza.liquidglass.widgets.componants.creative.BookmarkWidgetLongR;
import com.renroza.liquidglass.widgets.helper.Category;
import com.renroza.liquidglass.widgets.ui.LiquidGlassSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared click listener; {@code kind} selects which action is run on {@code target}.
 */
public final class ViewClickDispatcher implements View.OnClickListener {
   /**
    * Action selector fixed at construction. Each value from 0 to 28 expects one particular target
    * type, so kind and target must always be chosen as a pair.
    */
   public final int kind;
   /**
    * Receiver of the action: an activity, fragment, view holder, view or helper object, depending
    * on kind. It is held strongly, so it stays reachable for as long as the clicked view keeps
    * this listener.
    */
   public final Object target;

   /**
    * Stores both arguments without checking them; a mismatched kind and target is only detected by
    * the cast when the click arrives.
    */
   public ViewClickDispatcher(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      Object target = this.target;
      switch (this.kind) {
         // Cases 0 and 1 do the same thing for two activity types: they open the edit dialog with
         // -1 as its argument.
         case 0 -> {
            AgeTrackerConfigActivity activity = (AgeTrackerConfigActivity) target;
            activity.showEditDialog(-1);
         }
         case 1 -> {
            AgeTrackerConfigActivityResp activity = (AgeTrackerConfigActivityResp) target;
            activity.showEditDialog(-1);
         }
         case 2 -> {
            BookmarkActivity activity = (BookmarkActivity) target;
            activity.addBookmark();
         }
         case 3 -> {
            BookmarkActivityLongR activity = (BookmarkActivityLongR) target;
            // Both arrays are read at indexes 0 to 2 below, so each must hold at least three
            // fields.
            TextInputEditText[] urlInputs = activity.urlInputs;
            TextInputEditText[] nameInputs = activity.nameInputs;
            // Collects only rows that have both a name and a URL. Fully blank rows are skipped, so
            // the saved list can hold zero to three items, and an all-blank form saves an empty
            // list.
            ArrayList bookmarks = new ArrayList();

            for (int i = 0; i < 3; ++i) {
               String name;
               // A null Editable is treated as an empty string and is not passed to
               // getTrimmedText.
               if (nameInputs[i].getText() == null) {
                  name = "";
               } else {
                  name = WidgetHelpers.getTrimmedText(nameInputs[i]);
               }

               String url;
               if (urlInputs[i].getText() == null) {
                  url = "";
               } else {
                  url = WidgetHelpers.getTrimmedText(urlInputs[i]);
               }

               // A row is checked only when at least one of its two fields has text after
               // trimming.
               if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(url)) {
                  // Half-filled row: the save stops at the first such row before anything is
                  // written, and focus moves to its empty field. Rows already collected are
                  // dropped, and the activity stays open.
                  if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
                     // The vibrator service can be null on devices that have none, so the call is
                     // guarded. The 300 ms pulse uses the default amplitude.
                     Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                     if (vibrator != null) {
                        vibrator.vibrate(VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE));
                     }

                     Toast.makeText(activity, "Bookmark " + (i + 1) + ": please enter both name and URL", Toast.LENGTH_SHORT).show();
                     EditText missing;
                     if (TextUtils.isEmpty(name)) {
                        missing = nameInputs[i];
                     } else {
                        missing = urlInputs[i];
                     }

                     missing.requestFocus();
                     return;
                  }

                  // Names longer than nine characters are cut to nine and written back to the
                  // field, so the field shows what is saved; for example "Documentation" (13
                  // characters) becomes "Documenta".
                  if (name.length() > 9) {
                     name = name.substring(0, 9);
                     nameInputs[i].setText(name);
                  }

                  if (!url.startsWith("http://") && !url.startsWith("https://")) {
                     url = "https://".concat(url);
                     urlInputs[i].setText(url);
                  }

                  bookmarks.add(new BookmarkItem(name, url));
               }
            }

            // The list is serialized with the activity's Gson instance and stored under a key
            // built from the widget id, in a preferences file whose name also holds the id, so
            // each widget instance keeps its own list.
            String json = activity.gson.toJson(bookmarks);
            SharedPreferences.Editor editor = activity.getSharedPreferences("BookmarkLongPrefs_" + activity.appWidgetId, Context.MODE_PRIVATE).edit();
            editor.putString("bookmarks_json_" + activity.appWidgetId, json);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so reads made in this process after the broadcast already see the new
            // JSON.
            editor.apply();
            // An explicit APPWIDGET_UPDATE broadcast to BookmarkWidgetLongR, with only this
            // widget's id in the appWidgetIds extra, asks that provider to update this one widget.
            Intent intent = new Intent(activity, BookmarkWidgetLongR.class);
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            intent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
            activity.sendBroadcast(intent);
            Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
            // The configuration screen closes only after a successful save; the early return above
            // leaves it open for correction.
            activity.finish();
         }
         case 4 -> {
            BookmarkActivityR activity = (BookmarkActivityR) target;
            activity.addBookmark();
         }
         // Forwards the tap by calling performClick on another view, so that view's own click
         // handling runs.
         case 5 -> ((View) target).performClick();
         case 6 -> {
            CategoryViewHolder holder = (CategoryViewHolder) target;
            WallpaperCategoryAdapter adapter = holder.adapter;
            // getBindingAdapterPosition() is NO_POSITION while the holder is unbound or removed,
            // and such clicks are ignored. A tap on the row that is already selected also does
            // nothing.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
               // The selected position is changed before both rows are notified, so when the old
               // row and the new row are rebound they both see the new selectedPosition.
               int previous = adapter.selectedPosition;
               if (position != previous) {
                  adapter.selectedPosition = position;
                  adapter.notifyItemChanged(previous);
                  adapter.notifyItemChanged(position);
                  // The chosen category's id goes to the fragment's view model: the selected id is
                  // set first, then the list returned by getWallpapersByCategory for that id.
                  CategoryListener listener = adapter.listener;
                  // position comes from the binding adapter, so it indexes the same categoryList
                  // that the adapter binds from.
                  Category category = (Category) adapter.categoryList.items.get(position);
                  WallpapersFragmentState fragment = listener.source;
                  WallpaperViewModel viewModel = fragment.viewModel;
                  int categoryId = category.getCategoryId();
                  Log.d("WallpaperViewModel", "Selecting category: " + categoryId);
                  viewModel.selected.setValue(categoryId);
                  List wallpapers = viewModel.repository.getWallpapersByCategory(categoryId);
                  viewModel.wallpapers.setValue(wallpapers);
                  Log.d("WallpaperViewModel", "Filtered wallpapers by category " + categoryId + ": " + wallpapers.size());
                  // After the data is set, the fragment is flagged as refreshing, its loading view
                  // is made visible and the current time is kept in loadStartTime.
                  fragment.refreshing = true;
                  fragment.loadingView.setVisibility(View.VISIBLE);
                  fragment.loadStartTime = System.currentTimeMillis();
               }
            }
         }
         case 7 -> {
            ClearTextEndIconDelegate field = (ClearTextEndIconDelegate) target;
            // Nothing happens when no EditText is attached to the delegate.
            EditText editText = field.editText;
            if (editText != null) {
               Editable text = editText.getText();
               // Focus moves to the field only when the tapped view holds focus at the moment of
               // the click.
               if (view.hasFocus()) {
                  field.editText.requestFocus();
               }

               // The Editable is cleared in place. updateState runs afterwards, so it sees the
               // empty text.
               if (text != null) {
                  text.clear();
               }

               field.updateState();
            }
         }
         case 8 -> {
            ClipBoardActivity activity = (ClipBoardActivity) target;
            activity.addItem();
         }
         case 9 -> {
            ClipBoardActivityR activity = (ClipBoardActivityR) target;
            activity.addItem();
         }
         // Cases 10 to 16 build the same image-options dialog for seven contact-selection
         // activities. They differ only in the activity type and in the variant number, 3 to 9,
         // passed to both listeners, which must stay paired with that activity.
         case 10 -> {
            ContactSelectionActivity3 activity = (ContactSelectionActivity3) target;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_image_options, null);
            SwitchMaterial grayscaleSwitch = (SwitchMaterial) dialogView.findViewById(R.id.switch_grayscale);
            Slider opacitySlider = (Slider) dialogView.findViewById(R.id.slider_opacity);
            TextView opacityValue = (TextView) dialogView.findViewById(R.id.opacity_value);
            // Both settings are read from the widget_prefs file by passing a key prefix and the
            // activity's appWidgetId to WidgetHelpers. The defaults are false for grayscale and
            // 100 for opacity.
            SharedPreferences prefs = activity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), activity.appWidgetId, prefs, false);
            int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), activity.appWidgetId, prefs, 100);
            // A stored opacity below 50 is shown as 50, so the slider never starts under that
            // value; for example a stored 30 shows as 50%. Nothing is written back here.
            if (opacity < 50) {
               opacity = 50;
            }

            grayscaleSwitch.setChecked(grayscale);
            opacitySlider.setValue(opacity);
            opacityValue.setText(opacity + "%");
            // Listeners are attached only after the initial values are set, so loading the stored
            // state does not fire them.
            grayscaleSwitch.setOnCheckedChangeListener(new CheckedSaveListener(activity, prefs, 3));
            opacitySlider.addOnChangeListener(new SliderSaveListener(activity, opacityValue, prefs, 3));
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            AlertParams params = builder.params;
            params.title = "Image Options";
            params.view = dialogView;
            // Done has a null listener, so it only dismisses the dialog. The switch and slider
            // listeners are the only code here that reacts to changes.
            builder.setPositiveButton("Done", null);
            builder.show();
         }
         // Same dialog as case 10, for ContactSelectionActivity3R, with variant 4 on both
         // listeners.
         case 11 -> {
            ContactSelectionActivity3R activity = (ContactSelectionActivity3R) target;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_image_options, null);
            SwitchMaterial grayscaleSwitch = (SwitchMaterial) dialogView.findViewById(R.id.switch_grayscale);
            Slider opacitySlider = (Slider) dialogView.findViewById(R.id.slider_opacity);
            TextView opacityValue = (TextView) dialogView.findViewById(R.id.opacity_value);
            SharedPreferences prefs = activity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), activity.appWidgetId, prefs, false);
            int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), activity.appWidgetId, prefs, 100);
            if (opacity < 50) {
               opacity = 50;
            }

            grayscaleSwitch.setChecked(grayscale);
            opacitySlider.setValue(opacity);
            opacityValue.setText(opacity + "%");
            grayscaleSwitch.setOnCheckedChangeListener(new CheckedSaveListener(activity, prefs, 4));
            opacitySlider.addOnChangeListener(new SliderSaveListener(activity, opacityValue, prefs, 4));
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            AlertParams params = builder.params;
            params.title = "Image Options";
            params.view = dialogView;
            builder.setPositiveButton("Done", null);
            builder.show();
         }
         // Same dialog as case 10, for ContactSelectionActivity4, with variant 5 on both
         // listeners.
         case 12 -> {
            ContactSelectionActivity4 activity = (ContactSelectionActivity4) target;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_image_options, null);
            SwitchMaterial grayscaleSwitch = (SwitchMaterial) dialogView.findViewById(R.id.switch_grayscale);
            Slider opacitySlider = (Slider) dialogView.findViewById(R.id.slider_opacity);
            TextView opacityValue = (TextView) dialogView.findViewById(R.id.opacity_value);
            SharedPreferences prefs = activity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), activity.appWidgetId, prefs, false);
            int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), activity.appWidgetId, prefs, 100);
            if (opacity < 50) {
               opacity = 50;
            }

            grayscaleSwitch.setChecked(grayscale);
            opacitySlider.setValue(opacity);
            opacityValue.setText(opacity + "%");
            grayscaleSwitch.setOnCheckedChangeListener(new CheckedSaveListener(activity, prefs, 5));
            opacitySlider.addOnChangeListener(new SliderSaveListener(activity, opacityValue, prefs, 5));
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            AlertParams params = builder.params;
            params.title = "Image Options";
            params.view = dialogView;
            builder.setPositiveButton("Done", null);
            builder.show();
         }
         // Same dialog as case 10, for ContactSelectionActivity4R, with variant 6 on both
         // listeners.
         case 13 -> {
            ContactSelectionActivity4R activity = (ContactSelectionActivity4R) target;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_image_options, null);
            SwitchMaterial grayscaleSwitch = (SwitchMaterial) dialogView.findViewById(R.id.switch_grayscale);
            Slider opacitySlider = (Slider) dialogView.findViewById(R.id.slider_opacity);
            TextView opacityValue = (TextView) dialogView.findViewById(R.id.opacity_value);
            SharedPreferences prefs = activity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), activity.appWidgetId, prefs, false);
            int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), activity.appWidgetId, prefs, 100);
            if (opacity < 50) {
               opacity = 50;
            }

            grayscaleSwitch.setChecked(grayscale);
            opacitySlider.setValue(opacity);
            opacityValue.setText(opacity + "%");
            grayscaleSwitch.setOnCheckedChangeListener(new CheckedSaveListener(activity, prefs, 6));
            opacitySlider.addOnChangeListener(new SliderSaveListener(activity, opacityValue, prefs, 6));
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            AlertParams params = builder.params;
            params.title = "Image Options";
            params.view = dialogView;
            builder.setPositiveButton("Done", null);
            builder.show();
         }
         // Same dialog as case 10, for ContactSelectionActivity5, with variant 7 on both
         // listeners.
         case 14 -> {
            ContactSelectionActivity5 activity = (ContactSelectionActivity5) target;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_image_options, null);
            SwitchMaterial grayscaleSwitch = (SwitchMaterial) dialogView.findViewById(R.id.switch_grayscale);
            Slider opacitySlider = (Slider) dialogView.findViewById(R.id.slider_opacity);
            TextView opacityValue = (TextView) dialogView.findViewById(R.id.opacity_value);
            SharedPreferences prefs = activity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), activity.appWidgetId, prefs, false);
            int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), activity.appWidgetId, prefs, 100);
            if (opacity < 50) {
               opacity = 50;
            }

            grayscaleSwitch.setChecked(grayscale);
            opacitySlider.setValue(opacity);
            opacityValue.setText(opacity + "%");
            grayscaleSwitch.setOnCheckedChangeListener(new CheckedSaveListener(activity, prefs, 7));
            opacitySlider.addOnChangeListener(new SliderSaveListener(activity, opacityValue, prefs, 7));
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            AlertParams params = builder.params;
            params.title = "Image Options";
            params.view = dialogView;
            builder.setPositiveButton("Done", null);
            builder.show();
         }
         // Same dialog as case 10, for ContactSelectionActivity5R, with variant 8 on both
         // listeners.
         case 15 -> {
            ContactSelectionActivity5R activity = (ContactSelectionActivity5R) target;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_image_options, null);
            SwitchMaterial grayscaleSwitch = (SwitchMaterial) dialogView.findViewById(R.id.switch_grayscale);
            Slider opacitySlider = (Slider) dialogView.findViewById(R.id.slider_opacity);
            TextView opacityValue = (TextView) dialogView.findViewById(R.id.opacity_value);
            SharedPreferences prefs = activity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), activity.appWidgetId, prefs, false);
            int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), activity.appWidgetId, prefs, 100);
            if (opacity < 50) {
               opacity = 50;
            }

            grayscaleSwitch.setChecked(grayscale);
            opacitySlider.setValue(opacity);
            opacityValue.setText(opacity + "%");
            grayscaleSwitch.setOnCheckedChangeListener(new CheckedSaveListener(activity, prefs, 8));
            opacitySlider.addOnChangeListener(new SliderSaveListener(activity, opacityValue, prefs, 8));
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            AlertParams params = builder.params;
            params.title = "Image Options";
            params.view = dialogView;
            builder.setPositiveButton("Done", null);
            builder.show();
         }
         // Same dialog as case 10, for ContactSelectionActivityLong, with variant 9 on both
         // listeners.
         case 16 -> {
            ContactSelectionActivityLong activity = (ContactSelectionActivityLong) target;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_contact_image_options, null);
            SwitchMaterial grayscaleSwitch = (SwitchMaterial) dialogView.findViewById(R.id.switch_grayscale);
            Slider opacitySlider = (Slider) dialogView.findViewById(R.id.slider_opacity);
            TextView opacityValue = (TextView) dialogView.findViewById(R.id.opacity_value);
            SharedPreferences prefs = activity.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
            boolean grayscale = WidgetHelpers.getIndexedBoolean(new StringBuilder("contact_grayscale_"), activity.appWidgetId, prefs, false);
            int opacity = WidgetHelpers.getIntWithSuffix(new StringBuilder("contact_opacity_"), activity.appWidgetId, prefs, 100);
            if (opacity < 50) {
               opacity = 50;
            }

            grayscaleSwitch.setChecked(grayscale);
            opacitySlider.setValue(opacity);
            opacityValue.setText(opacity + "%");
            grayscaleSwitch.setOnCheckedChangeListener(new CheckedSaveListener(activity, prefs, 9));
            opacitySlider.addOnChangeListener(new SliderSaveListener(activity, opacityValue, prefs, 9));
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            AlertParams params = builder.params;
            params.title = "Image Options";
            params.view = dialogView;
            builder.setPositiveButton("Done", null);
            builder.show();
         }
         case 17 -> {
            LiquidGlassSwitch glassSwitch = (LiquidGlassSwitch) target;
            // Flips the switch by negating the current checkedState value. The cast unboxes a
            // Boolean, so a null state would throw NullPointerException.
            glassSwitch.setChecked(!((Boolean) glassSwitch.checkedState.getValue()));
         }
         case 18 -> ((ToggleHandler) target).toggle();
         // Reaches through the fragment to its welcomeOfferHandler, which must be set before the
         // view can be tapped.
         case 19 -> ((MoreAppsFragment) target).welcomeOfferHandler.showWelcomeOffer();
         case 20 -> {
            NoteActivity activity = (NoteActivity) target;
            activity.addNote();
         }
         case 21 -> {
            NoteActivityR activity = (NoteActivityR) target;
            activity.addNote();
         }
         case 22 -> {
            PasswordToggle toggle = (PasswordToggle) target;
            EditText field = toggle.textField;
            if (field != null) {
               // The cursor position is saved first because changing the transformation method can
               // reset the selection. It is restored afterwards only when valid, since
               // getSelectionEnd returns -1 when there is no selection.
               int selectionEnd = field.getSelectionEnd();
               EditText current = toggle.textField;
               // The text counts as masked only when the current method is a
               // PasswordTransformationMethod. Any other method, including null, counts as
               // visible, so a tap then applies masking.
               boolean hidden = current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod;
               current = toggle.textField;
               if (hidden) {
                  current.setTransformationMethod(null);
               } else {
                  current.setTransformationMethod(PasswordTransformationMethod.getInstance());
               }

               if (selectionEnd >= 0) {
                  toggle.textField.setSelection(selectionEnd);
               }

               // updateState runs after the new method is in place, so it sees the state after the
               // toggle.
               toggle.updateState();
            }
         }
         case 23 -> {
            PhotoLoveActivity activity = (PhotoLoveActivity) target;
            // The save button is disabled before any work starts, so a second tap cannot start
            // another batch. In this method it is enabled again only when no image is selected.
            activity.saveButton.setEnabled(false);
            Toast.makeText(activity, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
            int selectedCount = 0;

            // Four slots are counted, and hasImage decides which ones take part. The count sets
            // how many jobs the batch will wait on.
            for (int i = 0; i < 4; ++i) {
               if (activity.hasImage(i)) {
                  selectedCount++;
               }
            }

            if (selectedCount == 0) {
               Toast.makeText(activity, "Please select at least one image", Toast.LENGTH_SHORT).show();
               activity.saveButton.setEnabled(true);
            } else {
               int widgetId = activity.widgetId;
               boolean blackAndWhite = activity.blackAndWhite;
               // The black-and-white flag and the opacity are written before any image job starts.
               // Opacity is clamped to 50 through 100: for example 30 is saved as 50, 120 as 100
               // and 75 unchanged.
               activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putBoolean("bws_" + widgetId, blackAndWhite).apply();
               int opacityWidgetId = activity.widgetId;
               int opacity = activity.opacity;
               activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit()
                       .putInt(StringFormatter.concat("opacity_", opacityWidgetId), opacity < 50 ? 50 : Math.min(opacity, 100)).apply();
               // The same two atomics are passed to every completion callback of this batch, so
               // all callbacks work on one shared count, starting at selectedCount, and one shared
               // flag, starting at true.
               AtomicInteger remaining = new AtomicInteger(selectedCount);
               AtomicBoolean allSucceeded = new AtomicBoolean(true);

               for (int i = 0; i < 4; ++i) {
                  if (activity.hasImage(i)) {
                     // With a URI the job gets no bitmap. Without one, the bitmap is taken from
                     // the slot's ImageView only when its drawable is a BitmapDrawable; otherwise
                     // both URI and bitmap are null.
                     Uri uri = activity.selectedUris[i];
                     Bitmap bitmap = null;
                     if (uri == null) {
                        Drawable drawable = activity.selectedImages[i].getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                           bitmap = ((BitmapDrawable) drawable).getBitmap();
                        }
                     }

                     // Each job runs on the activity's executor with the 1-based slot number i + 1
                     // and gets its own SettableFuture. The callback gets the 0-based index i and
                     // runs through a HandlerExecutor on mainHandler, so it runs on that handler's
                     // thread and not on the executor's.
                     SettableFuture<Object> task = SettableFuture.create();
                     activity.executor.execute(new WidgetTaskRunnable(activity, uri, i + 1, bitmap, task, 7));
                     WidgetTaskRunnable onLoaded = new WidgetTaskRunnable(activity, task, i, allSucceeded, remaining, 6);
                     task.addListener(onLoaded, new HandlerExecutor(activity.mainHandler));
                  }
               }
            }
         }
         // Same flow as case 23, for PhotoLoveActivityR, with variant 9 for the job and 8 for the
         // callback.
         case 24 -> {
            PhotoLoveActivityR activity = (PhotoLoveActivityR) target;
            activity.saveButton.setEnabled(false);
            Toast.makeText(activity, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
            int selectedCount = 0;

            for (int i = 0; i < 4; ++i) {
               if (activity.hasImage(i)) {
                  selectedCount++;
               }
            }

            if (selectedCount == 0) {
               Toast.makeText(activity, "Please select at least one image", Toast.LENGTH_SHORT).show();
               activity.saveButton.setEnabled(true);
            } else {
               int widgetId = activity.widgetId;
               boolean blackAndWhite = activity.blackAndWhite;
               activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putBoolean("bws_" + widgetId, blackAndWhite).apply();
               int opacityWidgetId = activity.widgetId;
               int opacity = activity.opacity;
               activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit()
                       .putInt(StringFormatter.concat("opacity_", opacityWidgetId), opacity < 50 ? 50 : Math.min(opacity, 100)).apply();
               AtomicInteger remaining = new AtomicInteger(selectedCount);
               AtomicBoolean allSucceeded = new AtomicBoolean(true);

               for (int i = 0; i < 4; ++i) {
                  if (activity.hasImage(i)) {
                     Uri uri = activity.selectedUris[i];
                     Bitmap bitmap = null;
                     if (uri == null) {
                        Drawable drawable = activity.selectedImages[i].getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                           bitmap = ((BitmapDrawable) drawable).getBitmap();
                        }
                     }

                     SettableFuture<Object> task = SettableFuture.create();
                     activity.executor.execute(new WidgetTaskRunnable(activity, uri, i + 1, bitmap, task, 9));
                     WidgetTaskRunnable onLoaded = new WidgetTaskRunnable(activity, task, i, allSucceeded, remaining, 8);
                     task.addListener(onLoaded, new HandlerExecutor(activity.mainHandler));
                  }
               }
            }
         }
         // Same flow as case 23, for PhotoLoveLargeActivityR, with two slots instead of four,
         // variant 11 for the job and 10 for the callback.
         case 25 -> {
            PhotoLoveLargeActivityR activity = (PhotoLoveLargeActivityR) target;
            activity.saveButton.setEnabled(false);
            Toast.makeText(activity, "Processing images, please wait...", Toast.LENGTH_SHORT).show();
            int selectedCount = 0;

            // Only slots 0 and 1 are checked here, so the job slot numbers passed below are 1 and
            // 2.
            for (int i = 0; i < 2; ++i) {
               if (activity.hasImage(i)) {
                  selectedCount++;
               }
            }

            if (selectedCount == 0) {
               Toast.makeText(activity, "Please select at least one image", Toast.LENGTH_SHORT).show();
               activity.saveButton.setEnabled(true);
            } else {
               int widgetId = activity.widgetId;
               boolean blackAndWhite = activity.blackAndWhite;
               activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit().putBoolean("bws_" + widgetId, blackAndWhite).apply();
               int opacityWidgetId = activity.widgetId;
               int opacity = activity.opacity;
               activity.getSharedPreferences("WidgetPrefss", Context.MODE_PRIVATE).edit()
                       .putInt(StringFormatter.concat("opacity_", opacityWidgetId), opacity < 50 ? 50 : Math.min(opacity, 100)).apply();
               AtomicInteger remaining = new AtomicInteger(selectedCount);
               AtomicBoolean allSucceeded = new AtomicBoolean(true);

               for (int i = 0; i < 2; ++i) {
                  if (activity.hasImage(i)) {
                     Uri uri = activity.selectedUris[i];
                     Bitmap bitmap = null;
                     if (uri == null) {
                        Drawable drawable = activity.selectedImages[i].getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                           bitmap = ((BitmapDrawable) drawable).getBitmap();
                        }
                     }

                     SettableFuture<Object> task = SettableFuture.create();
                     activity.executor.execute(new WidgetTaskRunnable(activity, uri, i + 1, bitmap, task, 11));
                     WidgetTaskRunnable onLoaded = new WidgetTaskRunnable(activity, task, i, allSucceeded, remaining, 10);
                     task.addListener(onLoaded, new HandlerExecutor(activity.mainHandler));
                  }
               }
            }
         }
         case 26 -> {
            ReminderActivity activity = (ReminderActivity) target;
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            builder.setTitle(R.string.add_new_item);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_item, null);
            // The dialog's EditText is given to AddItemListener together with the activity.
            EditText input = (EditText) dialogView.findViewById(R.id.edit_text);
            // The inflated layout is set straight on builder.params as the dialog's content view.
            builder.params.view = dialogView;
            // The variant numbers given to AddItemListener and DialogCancelListener differ between this
            // case and case 27 and must stay paired with their activity.
            builder.setPositiveButton(R.string.add, new AddItemListener(5, activity, input));
            builder.setNegativeButton(R.string.cancel, new DialogCancelListener(4));
            builder.show();
         }
         case 27 -> {
            // Same add-item dialog as case 26, for ReminderActivityR, with variant 6 on both
            // listeners.
            ReminderActivityR activity = (ReminderActivityR) target;
            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 0);
            builder.setTitle(R.string.add_new_item);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_edit_item, null);
            EditText input = (EditText) dialogView.findViewById(R.id.edit_text);
            builder.params.view = dialogView;
            builder.setPositiveButton(R.string.add, new AddItemListener(6, activity, input));
            builder.setNegativeButton(R.string.cancel, new DialogCancelListener(6));
            builder.show();
         }
         case 28 -> {
            TimePickerActivity activity = (TimePickerActivity) target;
            SharedPreferences prefs = activity.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE);
            // stored limit is in minutes; without one the picker starts at 2 hours
            int timeLimit = prefs.getInt("timeLimit", -1);
            int hours;
            if (timeLimit > 0) {
               // Example: a stored 135 gives 2 hours and 15 minutes. A missing value (-1) or a
               // stored 0 both open at 2:00.
               hours = timeLimit / 60;
            } else {
               hours = 2;
            }

            int minutes;
            if (timeLimit > 0) {
               minutes = timeLimit % 60;
            } else {
               minutes = 0;
            }

            // A 24-hour picker that opens at the stored limit.
            com.google.android.material.timepicker.MaterialTimePicker picker =
                    new com.google.android.material.timepicker.MaterialTimePicker.Builder()
                            .setTimeFormat(com.google.android.material.timepicker.TimeFormat.CLOCK_24H)
                            .setHour(hours)
                            .setMinute(minutes)
                            .setTitleText("Set Screen Time Limit")
                            .build();
            // The listener gets the picker and the preferences with variant 4. It is registered
            // for the positive button only, so cancelling or dismissing the picker runs nothing
            // here.
            TimePickerListener listener = new TimePickerListener(4, activity, picker, prefs);
            picker.addOnPositiveButtonClickListener(listener);
            // Shown through the activity's support fragment manager under the tag time_picker.
            picker.show(activity.getSupportFragmentManager(), "time_picker");
         }
      }
   }
}
