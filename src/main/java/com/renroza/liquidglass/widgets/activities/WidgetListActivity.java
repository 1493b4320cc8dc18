/*
 * Lists the widgets of one category, whose name arrives as the "category" intent extra and also
 * becomes the screen title. "Analog Clock" gets a single page: the tab bar is hidden, a
 * PreviewPagerAdapter with shape "square" is used, swiping is turned off and the info button is
 * hidden. Every other category gets a swipeable tabbed pager. On first visit it also shows a
 * one-time info dialog, remembered by a flag in private SharedPreferences. Permission results are
 * passed to the adapter of the fragment on the current page.
 */
package com.renroza.liquidglass.widgets.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.renroza.liquidglass.widgets.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textview.MaterialTextView;

import unnamed.AlertDialogBuilder;
import unnamed.AlertParams;
import unnamed.AppDialog;
import unnamed.BaseActivity;
import unnamed.DialogDismissListener2;
import unnamed.EdgeToEdgeHelper;
import unnamed.MultiFunctionAdapter;
import unnamed.NavClickListener;
import unnamed.PreviewPagerAdapter;
import unnamed.SwipePagerAdapter;
import unnamed.WidgetPreviewAdapter;
import unnamed.WidgetTabFragment;

public class WidgetListActivity extends BaseActivity {

    public static final int DEFAULT_RESULT;

    static {
        DEFAULT_RESULT = 0;
    }

    /**
     * May be null when the intent lacks the extra; the title is then empty and the tabbed branch
     * is taken.
     */
    public String category;
    public String widgetName;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    /**
     * Inflates the info layout without a parent and sets it as the dialog view before create().
     * The animation style is set on the window before show() so the dialog's appearance uses it.
     * The "got it" button is wired after show to dismiss this dialog.
     */
    public final void showWidgetInfoDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_widget_info, null);

        AlertDialogBuilder builder = new AlertDialogBuilder(
                this,  // Pass the activity context
                R.style.GlassDialog         // Pass the style for the generic glass dialog
        );

        builder.params.view = dialogView;

        AppDialog dialog = builder.create();

        // getWindow can return null, so the animation style is only set when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();

        View btnGotIt = dialogView.findViewById(R.id.dialogGotIt);
        btnGotIt.setOnClickListener(new DialogDismissListener2(dialog, 12));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_widget_list);

        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        widgetName = intent.getStringExtra("widgetName");

        MaterialTextView customTitle = findViewById(R.id.custom_title);
        customTitle.setText(category);

        View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new NavClickListener(this, 0));

        // The same category test drives the info button, the pager setup and the first-run dialog
        // below, so all three agree.
        boolean hideInfoBtn = ("Analog Clock".equals(category));
        View infoBtn = findViewById(R.id.info_btn);
        infoBtn.setVisibility(hideInfoBtn ? View.GONE : View.VISIBLE);
        infoBtn.setOnClickListener(new NavClickListener(this, 1));

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        // "square" is the only shape value set here; any other category leaves squareType null and
        // takes the tabbed branch.
        String squareType = "Analog Clock".equals(category) ? "square" : null;
        if (squareType != null) {
            tabLayout.setVisibility(View.GONE);
            PreviewPagerAdapter previewAdapter = new PreviewPagerAdapter(this);
            previewAdapter.shape = squareType;
            viewPager.setAdapter(previewAdapter);
            // With input disabled the user cannot swipe between pages of the preview adapter.
            viewPager.setUserInputEnabled(false);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            SwipePagerAdapter adapter = new SwipePagerAdapter(this, 2);
            viewPager.setAdapter(adapter);
            // The mediator is attached only in the tabbed branch, after setAdapter, since attach
            // needs an adapter already set.
            new TabLayoutMediator(tabLayout, viewPager, new MultiFunctionAdapter(25)).attach();
        }

        if(!"Analog Clock".equals(category)) {
            SharedPreferences prefs =
                    getSharedPreferences("com.renroza.glass.widgets.preferences", MODE_PRIVATE);

            // The flag defaults to true when it was never written, so the dialog shows on the
            // first non-clock visit.
            boolean isFirst =
                    prefs.getBoolean("isFirstWidgetInfoShown", true);

            if (isFirst) {
                showWidgetInfoDialog();
                // apply() writes asynchronously, and the flag is cleared right after showing, so
                // later launches skip the dialog even if it is closed without pressing the button.
                prefs.edit()
                        .putBoolean("isFirstWidgetInfoShown", false)
                        .apply();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow arrives as android.R.id.home and simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The tag is built as "f" plus the current position, the tag FragmentStateAdapter gives a
        // page whose item id equals its position. For example, page 1 gives "f1".
        String fragmentTag = "f" + viewPager.getCurrentItem();
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(fragmentTag);

        // An instanceof check that fails, including on a null lookup, leaves the result unhandled
        // here.
        if (fragment instanceof WidgetTabFragment) {
            WidgetPreviewAdapter adapter = ((WidgetTabFragment) fragment).adapter;

            if (adapter != null) {
                adapter.onPermissionResult(grantResults, requestCode);
            }
        }
    }
}
