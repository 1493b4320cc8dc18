package unnamed

import com.renroza.liquidglass.widgets.activities.HealthConnectActivity
import com.renroza.liquidglass.widgets.helper.HealthData
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Runs after Health Connect granted at least one read permission: re-reads the cache, redraws
 * the health widgets when something changed, then shows the summary of [granted].
 *
 * [completion] is what the caller passes for the continuation of a suspend lambda; launch gives
 * the block its own, so it is not used.
 */
class GrantedPermissionsTask(
    private val activity: HealthConnectActivity,
    private val granted: Set<String>,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> kotlin.Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (HealthData.refresh(activity)) AppUtilsKt.refreshHealthWidgets(activity)
        HealthConnectActivity.showPermissionSummary(activity, granted)
    }
}
