package unnamed;

import com.renroza.liquidglass.widgets.activities.ContactPhotoActivity6R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity3R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivity5R;
import com.renroza.liquidglass.widgets.activities.ContactSelectionActivityM;
import com.renroza.liquidglass.widgets.activities.TelegramChatOvalActivityR;
import com.renroza.liquidglass.widgets.activities.WhatsappChatOvalActivityR;

/**
 * Search box listener of the contact screens that have no hub case of their own. kind picks the
 * screen (4 TelegramChatOvalActivityR, 10 ContactPhotoActivity6R, 11 ContactSelectionActivity3R,
 * 12 ContactSelectionActivity5R, 14 ContactSelectionActivityM, any other
 * WhatsappChatOvalActivityR) and so the screen's adapter and the ItemFilter type for its entries.
 * It is set only once the adapter exists.
 */
public final class ContactSearchListener implements StringCallback {
    public final int kind;
    public final Object target;

    public ContactSearchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(String query) {
        switch (this.kind) {
            case 4:
                new ItemFilter(((TelegramChatOvalActivityR) this.target).contactAdapter, 19).filter(query);
                return;
            case 10:
                new ItemFilter(((ContactPhotoActivity6R) this.target).adapter, 2).filter(query);
                return;
            case 11:
                new ItemFilter(((ContactSelectionActivity3R) this.target).adapter, 6).filter(query);
                return;
            case 12:
                new ItemFilter(((ContactSelectionActivity5R) this.target).adapter, 10).filter(query);
                return;
            case 14:
                new ItemFilter(((ContactSelectionActivityM) this.target).adapter, 14).filter(query);
                return;
            default:
                new ItemFilter(((WhatsappChatOvalActivityR) this.target).adapter, 20).filter(query);
                return;
        }
    }
}
