/*
 * Runnable used by AboutUsFragment with two behaviours picked by kind. Kind 0 animates the
 * fragment's animatedViews into place; any other value shows a thanks dialog and gives its close
 * button a DialogDismissListener2.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.renroza.liquidglass.widgets.R;

public final class ThanksTask implements Runnable {
    public final int kind;
    public final AboutUsFragment fragment;
    
    public ThanksTask(AboutUsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final void run() {
        switch (kind) {
        case 0:
            // Each view fades in and slides to translationY 0 over 400 ms with a slight overshoot,
            // starting i*100 ms later, so the third view (i=2) waits 200 ms. Null entries are
            // skipped but still count toward later delays.
            for (int i = 0; i < fragment.animatedViews.size(); i++) {
                View view = fragment.animatedViews.get(i);
                if (view != null) {
                    view.animate()
                        .alpha(1f)
                        .translationY(0)
                        .setDuration(400)
                        .setStartDelay(i * 100)
                        .setInterpolator(new OvershootInterpolator(0.8f))
                        .start();
                }
            }   
            break;
        default:
            // Inflated without a parent view, so the root layout parameters of the dialog layout
            // are ignored.
            View dialogView = LayoutInflater.from(fragment.requireContext())
                        .inflate(R.layout.dialog_thanks, null);
                
                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.requireContext(), 
                    R.style.MaterialAlertDialog_Rounded);
                builder.params.view = dialogView;
                AppDialog dialog = builder.create();
                
                dialog.show();
                // The close listener is attached after show() and receives the dialog together
                // with code 1.
                dialogView.findViewById(R.id.dialogClose).setOnClickListener(
                    new DialogDismissListener2(dialog,1));
                break;
        }
        
    }
}
