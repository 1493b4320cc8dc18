package unnamed;

/**
 * How the message queue ({@link MessageQueueManager}, Material's SnackbarManager) drives the bar
 * it belongs to (SnackbarManager.Callback): show it, or dismiss it for an event (1 action, 2
 * timeout, 4 a consecutive bar replaced it, ...).
 */
public interface MessagePresenter {
    void show();

    void dismiss(int event);
}
