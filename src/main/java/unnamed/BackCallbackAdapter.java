/*
 * Platform back-gesture callback that branches on a type code fixed at construction, casts the
 * stored target to the matching kind and invokes it.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import androidx.activity.OnBackPressedDispatcher;

public final class BackCallbackAdapter implements OnBackInvokedCallback
{
    public final int type;
    public final Object target;

    public BackCallbackAdapter( int type, Object target )
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onBackInvoked()
    {
        // Code 0 forwards to an OnBackPressedDispatcher, 1 calls StateListener.onStart, 2 calls
        // BackCallbackTarget.handleBack, and any other code runs the target as a Runnable, so the
        // target's class must match its code or the cast throws ClassCastException.
        switch( type )
        {
            case 0:
                ( (OnBackPressedDispatcher) target ).onBackPressed();
                return;
            case 1:
                ( (StateListener) target ).onStart();
                return;
            case 2:
                ( (BackCallbackTarget) target ).handleBack();
                return;
            default:
                ( (Runnable) target ).run();
        }
    }
}
