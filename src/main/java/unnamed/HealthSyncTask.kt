package unnamed

import android.content.Context
import android.util.Log
import com.renroza.liquidglass.widgets.helper.HealthData
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * One Health Connect sync outside WorkManager, launched by ScreenMonitorService's health tick
 * (DispatchRunnable kind 16): re-reads the cache and redraws the health widgets when it changed.
 * A failure is only logged; the next tick tries again.
 *
 * [completion] and [kind] are what the caller passes for a suspend lambda; launch gives the block
 * its own continuation, so neither is used.
 */
class HealthSyncTask(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> kotlin.Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (HealthData.refresh(context)) AppUtilsKt.refreshHealthWidgets(context)
        } catch (t: Throwable) {
            Log.w("HealthSync", "health tick failed", t)
        }
    }
}
