package unnamed

import com.renroza.liquidglass.widgets.activities.HealthConnectActivity
import com.renroza.liquidglass.widgets.helper.HealthData
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine [HealthConnectActivity] starts in its lifecycle scope once Health Connect is
 * available. When everything in [HealthData.allPermissions] is already granted, the cache is
 * re-read and the summary dialog shows at once; otherwise Health Connect is asked for the
 * permissions through the activity's launcher, whose callback shows the summary.
 *
 * [completion] is what the caller passes for the continuation of a suspend lambda; launch gives
 * the block its own, so it is not used.
 */
class PermissionRequestBlock(
    private val activity: HealthConnectActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> kotlin.Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val granted = HealthData.granted(activity)
        if (granted.containsAll(HealthData.allPermissions())) {
            // Re-read first, so the summary's "nothing shared yet" lines reflect the store now.
            if (HealthData.refresh(activity)) AppUtilsKt.refreshHealthWidgets(activity)
            HealthConnectActivity.showPermissionSummary(activity, granted)
        } else {
            activity.permissionLauncher.launch(HealthData.allPermissions())
        }
    }
}
