/*
 * Hands each result to the task executor instead of handling it on the calling thread. onResult
 * wraps this dispatcher and the result in a PostedResultTask and returns at once.
 */
package unnamed;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MediatorLiveData;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class ResultDispatcher implements ConfigArg {
    public final Function callback;
    public final TaskExecutor dispatcher;
    public final MediatorLiveData listener;
    public Object result;
    public final Object source;

    public ResultDispatcher(TaskExecutor dispatcher, Object info, Function callback, MediatorLiveData listener) {
        this.dispatcher = dispatcher;
        this.source = info;
        this.callback = callback;
        this.listener = listener;
        this.result = null;
    }

    @Override // unnamed.ConfigArg
    public final void onResult(Object res) {
        // The task runs later on the executor's task thread, so code that follows onResult cannot
        // count on it having run.
        this.dispatcher.executeOnTaskThread(new PostedResultTask(7, this, res, false));
    }
}
