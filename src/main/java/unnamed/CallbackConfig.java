package unnamed;

/** Settings of a callback holder: two callbacks, an enabled flag and a change listener. */
public interface CallbackConfig {
    void setCallbackK(CallbackFunction callback);

    void setCallbackJ(CallbackFunction callback);

    boolean isEnabled();

    void setEnabled(boolean value);

    void setListener(ChangeListener listener);
}
