package unnamed;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * The update the shell shows, shared by all screens; null when there is none.
 */
public final class UpdateStateStore {
    public static final MutableState<UpdateState> sharedState =
            SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());

    private UpdateStateStore() {
    }
}
