/*
 * Reads the next JSON element by its peeked token code: 0 or 1 reads a value, 6 a structure, 8 a
 * collection, and any other code fails.
 */
package unnamed

class JsonElementReader(private val state: JsonReaderState) {
    suspend fun read(scope: RecursionScope): JsonNode =
        with(state) {
            when (token.peekToken().toInt()) {
                1 -> readValue(true)
                0 -> readValue(false)
                6 -> JsonReaderState.readStructure(this, scope)
                8 -> readCollection()
                else -> JsonTokenizer.fail(token, "Can't begin reading element, unexpected token", 0, 6)
            }
        }
}
