package unnamed;

/**
 * Receives a result and hands it to the dispatcher together with this object.
 */
public final class ResultDispatcher implements ConfigArg {
    public final ResultCallback callback;
    public final TaskDispatcher dispatcher;
    public final ResultListener listener;
    public Object result;
    public final Object source;

    public ResultDispatcher(TaskDispatcher dispatcher, Object info, ResultCallback callback, ResultListener listener) {
        this.dispatcher = dispatcher;
        this.source = info;
        this.callback = callback;
        this.listener = listener;
        // result starts null, and onResult does not set it here.
        this.result = null;
    }

    @Override // unnamed.ConfigArg
    public final void onResult(Object res) {
        // The value is not handled directly. It goes to a task given to the dispatcher's
        // postOrRun.
        this.dispatcher.postOrRun(new PostedResultTask(7, this, res, false));
    }
}
