package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.renroza.liquidglass.widgets.helper.CardTransformationEffect;

/** Presses a card: it tilts toward the touch and shrinks a little, and springs back on release. */
public final class CardTouchListener implements View.OnTouchListener {

    public final int kind;
    /** The card's content view, animated by the touch. */
    public final View card;

    public CardTouchListener(int kind, View card) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return CardTransformationEffect.handleItemTouch(view, card, event);
    }
}
