package unnamed

/**
 * Reads JSON text into a tree of elements (JsonNode) as the app's build of
 * kotlinx.serialization names its reader (JsonTreeReader): token is the tokenizer of the text.
 * Objects nested deeper than 200 are read through a heap-based recursion (RecursionScope running
 * JsonElementReader's read), so that deep nesting does not overflow the stack.
 */
class JsonReaderState(@JvmField val token: JsonTokenizer) {
    private var stackDepth = 0

    /** Reads the element that comes next. */
    fun read(): JsonNode = when (token.peekToken()) {
        JsonTokenizer.TC_STRING -> readValue(true)
        JsonTokenizer.TC_OTHER -> readValue(false)
        JsonTokenizer.TC_BEGIN_OBJ -> {
            val result = if (++stackDepth == 200) readDeepRecursive() else readObjectImpl { read() }
            --stackDepth
            result
        }
        JsonTokenizer.TC_BEGIN_LIST -> readCollection()
        else -> token.fail("Cannot read Json element because of unexpected token")
    }

    private fun readDeepRecursive(): JsonNode =
        RecursionScope { JsonElementReader(this@JsonReaderState).read(this) }.invoke(Unit) as JsonNode

    /** A primitive: a quoted string, or a literal (number, boolean, null). */
    fun readValue(isString: Boolean): JsonNode =
        KotlinxJsonPrimitive(if (isString) token.consumeString() else token.consumeStringLenient(), isString)

    /** An array: its elements in order. */
    fun readCollection(): JsonNode {
        var lastToken = token.consumeNextToken()
        if (token.peekToken() == JsonTokenizer.TC_COMMA) token.fail("Unexpected leading comma")
        val result = ArrayList<JsonNode>()
        while (token.canConsumeValue()) {
            result.add(read())
            lastToken = token.consumeNextToken()
            if (lastToken != JsonTokenizer.TC_COMMA && lastToken != JsonTokenizer.TC_END_LIST) {
                token.fail("Expected end of the array or comma")
            }
            if (lastToken == JsonTokenizer.TC_END_LIST) break
        }
        if (lastToken == JsonTokenizer.TC_BEGIN_LIST) {
            token.consumeNextToken(JsonTokenizer.TC_END_LIST)
        } else if (lastToken == JsonTokenizer.TC_COMMA) {
            token.fail("Trailing comma before the end of JSON array")
        }
        return KotlinxJsonArray(result)
    }

    /** An object: its entries in order, each value read by reader. */
    private inline fun readObjectImpl(reader: () -> JsonNode): JsonNode {
        var lastToken = token.consumeNextToken()
        if (token.peekToken() == JsonTokenizer.TC_COMMA) token.fail("Unexpected leading comma")
        val result = LinkedHashMap<String, JsonNode>()
        while (token.canConsumeValue()) {
            val key = token.consumeString()
            token.consumeNextToken(JsonTokenizer.TC_COLON)
            result[key] = reader()
            lastToken = token.consumeNextToken()
            if (lastToken == JsonTokenizer.TC_END_OBJ) break
            if (lastToken != JsonTokenizer.TC_COMMA) token.fail("Expected end of the object or comma")
        }
        if (lastToken == JsonTokenizer.TC_BEGIN_OBJ) {
            token.consumeNextToken(JsonTokenizer.TC_END_OBJ)
        } else if (lastToken == JsonTokenizer.TC_COMMA) {
            token.fail("Trailing comma before the end of JSON object")
        }
        return KotlinxJsonObject(result)
    }

    companion object {
        /** Reads an object whose values are read as deep-recursive calls of scope. */
        @JvmStatic
        suspend fun readStructure(reader: JsonReaderState, scope: RecursionScope): JsonNode =
            reader.readObjectImpl { scope.callRecursive(Unit) as JsonNode }
    }
}
