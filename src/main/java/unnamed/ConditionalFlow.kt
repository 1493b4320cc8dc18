/*
 * A ResultHolder whose accept behaviour depends on which constructor set kind. Kind 0 drops values
 * while the filter returns true, then sets a shared flag and forwards values from then on. Kind 1
 * runs a suspending Room call and forwards its result. Kind 2 passes the value to ContextSwitch
 * with the captured context.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class ConditionalFlow private constructor(
    private val kind: Int,
    private val filter: Any?,
    private val mode: Any?,
    private val target: Any?
) : ResultHolder {
    constructor(downstream: ResultHolder, context: CoroutineContext) : this(
        kind = 2,
        mode = context,
        target = ContextElements.capture(context),
        filter = EmitLambda(downstream, null, 20)
    )

    constructor(target: ResultHolder, mode: RoomDatabase, filter: (SQLiteConnection) -> Any?) : this(1, filter, mode, target)

    constructor(mode: Ref.BooleanRef, target: ResultHolder, filter: suspend (Any?) -> Any?) : this(0, filter, mode, target)

    override suspend fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val t = mode as Ref.BooleanRef
                // Once the flag is set, the filter is skipped for every later value, much like
                // dropWhile.
                if (t.element) {
                    (target as ResultHolder).accept(value)
                    return
                }
                val r = (filter as suspend (Any?) -> Any?).invoke(value)
                if (r as Boolean) {
                    return
                }
                t.element = true
                (target as ResultHolder).accept(value)
                return
            }
            1 -> {
                val m1 = target as ResultHolder
                // This cast throws if the value is not a Set; the Set itself is not used, because
                // the Room result is what gets forwarded.
                value as Set<*>
                val q = mode as RoomDatabase
                val m2 = filter as (SQLiteConnection) -> Any?
                val k1 = performSuspending(q, true, false, m2)
                m1.accept(k1)
                return
            }
        }
        ContextSwitch.runWith(mode as CoroutineContext, value, target, filter as EmitLambda)
    }
}
