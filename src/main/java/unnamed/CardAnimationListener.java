/*
 * Animation listener that acts only when a card's animation ends. It then sends a CardEvent
 * carrying the placement's messages manager to the placement's widget host. The start and repeat
 * callbacks only null-check the animation.
 */
package unnamed;

import android.view.animation.Animation;

import androidx.cardview.widget.CardView;

public final class CardAnimationListener implements Animation.AnimationListener {
    public final CardHost cardHost;

    public CardAnimationListener(CardView cardView, CardHost cardHost) {

        this.cardHost = cardHost;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        animation.getClass();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        animation.getClass();
        // The holder is read when the animation ends, not when the listener is built. While the
        // host has no holder, no event is sent.
        CardHolder cardHolder = this.cardHost.holder;
        if (cardHolder != null) {
            AdPlacement adPlacement = cardHolder.placement;

            // The host must be an EmptyWidgetHost for the cast below to succeed; any other
            // WidgetHostContract throws ClassCastException.
            WidgetHostContract host = adPlacement.host;
            InAppMessagesManager manager = adPlacement.manager;

            ((EmptyWidgetHost) host).dispatchEvent(new CardEvent(manager));
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        animation.getClass();
    }
}
