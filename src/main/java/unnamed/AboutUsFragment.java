/*
 * Builds the about screen: it inflates the layout, collects the direct children of the first
 * nested container as views to animate in, and wires the support and rate buttons to one shared
 * click handler class. The collected views are hidden and shifted down before a task is posted to
 * run after the view is laid out. The billing manager is only released here, in onDestroy; nothing
 * in this class assigns it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.liquidglass.widgets.R;
import com.renroza.liquidglass.widgets.helper.AnimationUtils;
import com.renroza.liquidglass.widgets.helper.BillingManager;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class AboutUsFragment extends androidx.fragment.app.Fragment {

    public View rootView;
    public BillingManager billingManager;
    public ArrayList<View> animatedViews;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_about_us, container, false);

        animatedViews = new ArrayList<>();
        ViewGroup rootLayout = (ViewGroup) rootView;
        // Only the first child is searched, and only when it is a container. With any other
        // layout, animatedViews stays empty and the entry animation touches nothing.
        if (rootLayout.getChildCount() > 0 && rootLayout.getChildAt(0) instanceof ViewGroup) {
            ViewGroup contentLayout = (ViewGroup) rootLayout.getChildAt(0);

            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View child = contentLayout.getChildAt(i);
                // Plain View children at most 4 px tall or at most 80 px wide are skipped, so thin
                // dividers keep their normal look. MATCH_PARENT and WRAP_CONTENT are negative, so
                // a plain View using either for its height is skipped too.
                if (child.getClass().getSimpleName().equals("View") &&
                        (child.getLayoutParams().height <=4 || child.getLayoutParams().width <= 80)) {
                    continue;
                }
                animatedViews.add(child);
            }
        }

        MaterialButton supportButton = (MaterialButton) rootView.findViewById(R.id.about_support_button);
        if (supportButton != null) {
            AnimationUtils.addTouchEffect(supportButton);
            // Both buttons use the same handler class and differ only in the code passed: 0 here
            // and 1 for rate.
            supportButton.setOnClickListener(new SupportClickHandler(this, 0));
        }

        MaterialButton rateButton = (MaterialButton) rootView.findViewById(R.id.about_rate_button);
        if (rateButton != null) {
            AnimationUtils.addTouchEffect(rateButton);
            rateButton.setOnClickListener(new SupportClickHandler(this, 1));
        }

        // Views start transparent and 100 px lower so the posted task can move them into place.
        // This must run before the post below.
        for (View v : animatedViews) {
            if (v != null) {
                v.setAlpha(0f);
                v.setTranslationY(100f);
            }
        }

        // post queues the task on the view's message queue, so it runs after this method returns
        // rather than during it.
        rootView.post(new ThanksTask(this, 0));

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // billingManager stays null unless other code set it, so this check keeps closing the
        // screen from failing.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }
}
