/*
 * Replays a click from a preview in-app message by flagging whether this session has previewed
 * before, then running InAppMessage's tracking, action collection and clearing steps in that order
 * on the shared state. Any tags or outcomes still in that state afterwards are only logged at
 * debug level.
 */
package unnamed

import com.onesignal.debug.LogLevel

/**
 * Runs the steps for an action clicked in a preview in-app message, then
 * logs that tags and outcomes in the action payload are ignored.
 */
internal class PreviewActionReplay(
    private val state: PreviewState,
    private val session: InAppMessagesManager,
    private val actions: InAppMessage,
) {
    suspend fun replay() {
        // isNewSession is true only on the first replay for this session object, which also sets
        // hasPreviewed; every later replay gets false.
        state.isNewSession = if (!session.hasPreviewed) {
            session.hasPreviewed = true
            true
        } else false
        InAppMessage.trackPreview(actions, session, state)
        InAppMessage.collectActions(
            actions,
            session,
            state.pendingActions,
        )
        InAppMessage.clearState(actions, state)
        // Tags and outcomes are read only after clearState has run on the state.
        val tags = state.tags
        val outcomes = state.outcomes
        if (tags != null) {
            Logging.log(
                LogLevel.DEBUG,
                "InAppMessagesManager.logInAppMessagePreviewActions: " +
                    "Tags detected inside of the action click payload, ignoring because " +
                        "action came from IAM preview:: $tags",
                null,
            )
        }
        // Tags are logged whenever non-null, even if empty, but outcomes are logged only when
        // non-empty.
        if (outcomes.isNotEmpty()) {
            Logging.log(
                LogLevel.DEBUG,
                "InAppMessagesManager.logInAppMessagePreviewActions: " +
                    "Outcomes detected inside of the action click payload, ignoring " +
                        "because action came from IAM preview: $outcomes",
                null,
            )
        }
    }
}
