/*
 * Passes a checkbox or switch toggle to one of many activity screens. The integer kind fixed at
 * construction picks the screen, and the stored host is cast to that screen's class. Kinds 0–5
 * only ask an app-list adapter to redraw. Kinds 7 and 8 record the sort direction, re-sort a quote
 * list in place and redraw it. Kinds 9–16 and the default branch store a black-and-white flag and
 * apply grayscale to one preview image or to every selected image. The host must be an instance of
 * the class its kind names, or the cast throws ClassCastException when the toggle fires.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.renroza.liquidglass.widgets.activities.AppSelectionActivity;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityLargeR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquare;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivitySquareR;
import com.renroza.liquidglass.widgets.activities.AppSelectionActivityVertical;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivity;
import com.renroza.liquidglass.widgets.activities.CustomQuotesConfigActivityR;
import com.renroza.liquidglass.widgets.activities.PersonalizationActvityLarge;
import com.renroza.liquidglass.widgets.activities.PersonlizationActivityOval;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2;
import com.renroza.liquidglass.widgets.activities.PhotoActivityName2R;
import com.renroza.liquidglass.widgets.activities.PhotoActivityNameR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivity;
import com.renroza.liquidglass.widgets.activities.PhotoLoveActivityR;
import com.renroza.liquidglass.widgets.activities.PhotoLoveLargeActivityR;

import java.util.Collections;

/**
 * One instance serves one screen, and nothing checks the host's class before casting, so the host
 * and kind passed to the constructor must belong together.
 */
public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged. Values 0–5 and 7–16 have their own cases, and every
     * other value, including 6, goes to the PhotoLoveLargeActivityR branch.
     */
    public final int kind;
    /**
     * Stored as KeyEvent.Callback, which every Activity implements, and cast back to the concrete
     * screen on each callback.
     */
    public final KeyEvent.Callback host;

    public CheckChangeHandler(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.host = callback;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Loop counter shared by the three multi-image branches; only one branch runs per call, so
        // starting it at zero once is enough.
        int i = 0;
        KeyEvent.Callback host = this.host;
        switch (this.kind) {
            case 0:
                // Kinds 0–5 ignore the checked value and only make the adapter rebuild its rows. A
                // null adapter is skipped, so a toggle that fires before the adapter is assigned
                // does nothing.
                BaseAdapter baseAdapter = ((AppSelectionActivity) host).appAdapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 1:
                BaseAdapter baseAdapter2 = ((AppSelectionActivityLargeR) host).appAdapter;
                if (baseAdapter2 != null) {
                    baseAdapter2.notifyDataSetChanged();
                    return;
                }
                return;
            case 2:
                // Same as the previous cases, except that these screens name the field
                // appListAdapter.
                BaseAdapter baseAdapter3 = ((AppSelectionActivityR) host).appListAdapter;
                if (baseAdapter3 != null) {
                    baseAdapter3.notifyDataSetChanged();
                    return;
                }
                return;
            case 3:
                BaseAdapter baseAdapter4 = ((AppSelectionActivitySquare) host).appListAdapter;
                if (baseAdapter4 != null) {
                    baseAdapter4.notifyDataSetChanged();
                    return;
                }
                return;
            case 4:
                BaseAdapter baseAdapter5 = ((AppSelectionActivitySquareR) host).appAdapter;
                if (baseAdapter5 != null) {
                    baseAdapter5.notifyDataSetChanged();
                    return;
                }
                return;
            case 5:
                BaseAdapter baseAdapter6 = ((AppSelectionActivityVertical) host).appAdapter;
                if (baseAdapter6 != null) {
                    baseAdapter6.notifyDataSetChanged();
                    return;
                }
                return;
            case 7:
                CustomQuotesConfigActivity customQuotesConfigActivity = (CustomQuotesConfigActivity) host;
                // Checked means ascending (the elements' natural order), and unchecked sorts with
                // the reversed comparator. For elements b, a, c the list becomes a, b, c when
                // checked and c, b, a when unchecked. The sort works in place on the list the
                // adapter shows, so notifyDataSetChanged is enough to redraw.
                customQuotesConfigActivity.sortAscending = isChecked;
                if (isChecked) {
                    Collections.sort(customQuotesConfigActivity.quotes);
                } else {
                    Collections.sort(customQuotesConfigActivity.quotes, Collections.reverseOrder());
                }
                // Unlike kinds 0–5, the adapter is not null-checked here, so it must be set before
                // this toggle can fire.
                customQuotesConfigActivity.adapter.notifyDataSetChanged();
                return;
            case 8:
                CustomQuotesConfigActivityR customQuotesConfigActivityR = (CustomQuotesConfigActivityR) host;
                customQuotesConfigActivityR.sortAscending = isChecked;
                if (isChecked) {
                    Collections.sort(customQuotesConfigActivityR.quotes);
                } else {
                    Collections.sort(customQuotesConfigActivityR.quotes, Collections.reverseOrder());
                }
                customQuotesConfigActivityR.adapter.notifyDataSetChanged();
                return;
            case 9:
                PersonalizationActvityLarge personalizationActvityLarge = (PersonalizationActvityLarge) host;
                // The flag is stored before the filter is applied, so the screen's state and the
                // visible image agree. Kind 9 uses an instance method, while kinds 10–14 call a
                // static helper on their own class.
                personalizationActvityLarge.blackAndWhite = isChecked;
                personalizationActvityLarge.updateImageFilter(personalizationActvityLarge.selectedImageView, isChecked);
                return;
            case 10:
                PersonlizationActivityOval personlizationActivityOval = (PersonlizationActivityOval) host;
                personlizationActivityOval.blackAndWhite = isChecked;
                PersonlizationActivityOval.applyGrayscale(personlizationActivityOval.selectedImageView, isChecked);
                return;
            case 11:
                PhotoActivityName photoActivityName = (PhotoActivityName) host;
                photoActivityName.grayscaleEnabled = isChecked;
                PhotoActivityName.applyGrayscale(photoActivityName.previewImage, isChecked);
                return;
            case 12:
                PhotoActivityName2 photoActivityName2 = (PhotoActivityName2) host;
                photoActivityName2.blackAndWhite = isChecked;
                PhotoActivityName2.applyGrayscale(photoActivityName2.previewImage, isChecked);
                return;
            case 13:
                PhotoActivityName2R photoActivityName2R = (PhotoActivityName2R) host;
                photoActivityName2R.blackAndWhite = isChecked;
                PhotoActivityName2R.applyGrayscale(photoActivityName2R.previewImage, isChecked);
                return;
            case 14:
                PhotoActivityNameR photoActivityNameR = (PhotoActivityNameR) host;
                photoActivityNameR.blackAndWhite = isChecked;
                PhotoActivityNameR.applyGrayscale(photoActivityNameR.previewImage, isChecked);
                return;
            case 15:
                PhotoLoveActivity photoLoveActivity = (PhotoLoveActivity) host;
                photoLoveActivity.blackAndWhite = isChecked;
                // Every selected image gets the filter, not just one. A zero-length array leaves
                // only the flag changed, and each element, null or not, is passed as is to
                // applyGrayscale.
                ImageView[] imageViewArr = photoLoveActivity.selectedImages;
                int length = imageViewArr.length;
                while (i < length) {
                    PhotoLoveActivity.applyGrayscale(imageViewArr[i], isChecked);
                    i++;
                }
                return;
            case 16:
                PhotoLoveActivityR photoLoveActivityR = (PhotoLoveActivityR) host;
                photoLoveActivityR.blackAndWhite = isChecked;
                ImageView[] imageViewArr2 = photoLoveActivityR.selectedImages;
                int length2 = imageViewArr2.length;
                while (i < length2) {
                    PhotoLoveActivityR.applyGrayscale(imageViewArr2[i], isChecked);
                    i++;
                }
                return;
            default:
                // The default branch also catches kind 6 and any kind above 16, so hosts built
                // with those kinds must be PhotoLoveLargeActivityR.
                PhotoLoveLargeActivityR photoLoveLargeActivityR = (PhotoLoveLargeActivityR) host;
                photoLoveLargeActivityR.blackAndWhite = isChecked;
                ImageView[] imageViewArr3 = photoLoveLargeActivityR.selectedImages;
                int length3 = imageViewArr3.length;
                while (i < length3) {
                    PhotoLoveLargeActivityR.applyGrayscale(imageViewArr3[i], isChecked);
                    i++;
                }
                return;
        }
    }
}
