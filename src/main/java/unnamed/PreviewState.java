package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A clicked action of an in-app message (OneSignal's InAppMessageClickResult): whether it is the
 * message's first click, the prompts it asks for, and the tags and outcomes it carries.
 */
public final class PreviewState {
    public boolean isNewSession;
    public final List pendingActions = new ArrayList();
    public Object tags;
    public final List outcomes = new ArrayList();
}
