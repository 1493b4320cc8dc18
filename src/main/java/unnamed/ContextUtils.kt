package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement

/**
 * Merges the context of a scope with the context given to a coroutine started in it, as
 * kotlinx.coroutines does (its foldCopies, private there): the given context wins; copyable
 * thread-context elements are merged into each other, or copied for the new coroutine.
 */
object ContextUtils {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun merge(original: CoroutineContext, append: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext {
        val originalCopyable = hasCopyable(original)
        val appendCopyable = hasCopyable(append)
        if (!originalCopyable && !appendCopyable) {
            return original + append
        }
        var leftover = append
        val folded = original.fold<CoroutineContext>(EmptyCoroutineContext) { result, element ->
            if (element !is CopyableThreadContextElement<*>) return@fold result + element
            val newElement = leftover[element.key]
            if (newElement == null) {
                return@fold result + if (isNewCoroutine) element.copyForChild() else element
            }
            leftover = leftover.minusKey(element.key)
            result + (element as CopyableThreadContextElement<Any?>).mergeForChild(newElement)
        }
        if (appendCopyable) {
            leftover = leftover.fold<CoroutineContext>(EmptyCoroutineContext) { result, element ->
                if (element is CopyableThreadContextElement<*>) result + element.copyForChild() else result + element
            }
        }
        return folded + leftover
    }

    private fun hasCopyable(context: CoroutineContext): Boolean =
        context.fold(false) { found, element -> found || element is CopyableThreadContextElement<*> }
}
