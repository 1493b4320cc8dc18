/*
 * Forwards each boolean change to the host's Handler as a message with what 1 and the boxed value,
 * so it is handled on that Handler's thread.
 */
package unnamed;

import android.os.Message;

public final class MessageValueListener implements ValueListener {
    public final ClientHost handler;

    public MessageValueListener(ClientHost handler) {
        this.handler = handler;
    }

    @Override
    public final void onValueChanged(boolean value) {
        Boolean boxed = value;
        ClientHost host = this.handler;
        Message message = host.handler.obtainMessage(1, boxed);
        host.handler.sendMessage(message);
    }
}
