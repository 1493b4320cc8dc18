/*
 * Sends one lookup for query through the owner's lookupService, awaits the reply and hands any
 * non-null entry to owner.handleEntry.
 */
package unnamed

class SuspendLookupJob(
    private val owner: InAppMessage,
    private val query: String
) {

    suspend fun run() {
        val result = (owner.lookupService as LookupCall)
            .execute(LookupRequest(query)) as LookupResult
        (result.await() as LookupEntry?)?.let { owner.handleEntry(it) }
    }
}
