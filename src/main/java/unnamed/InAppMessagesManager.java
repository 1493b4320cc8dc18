package unnamed;

import com.onesignal.inAppMessages.IInAppMessage;

/**
 * An in-app message (OneSignal's InAppMessage model): its id, and whether an action of it was
 * already clicked (a later click is not a first one).
 */
public final class InAppMessagesManager implements IInAppMessage, InAppDisplaySource {
    public final String messageId;
    public boolean hasPreviewed;

    public InAppMessagesManager(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
