package unnamed

import kotlinx.serialization.SerializationException

/**
 * The tokenizer of JSON text as the app's build of kotlinx.serialization names it (its
 * AbstractJsonLexer): it reads source from currentPosition on, token by token. Token classes:
 * 0 a literal (number, boolean, null), 1 a string, 3 white space, 4 comma, 5 colon, 6 and 7 the
 * braces of an object, 8 and 9 the brackets of an array, 10 the end of the text.
 */
class JsonTokenizer(@JvmField val source: String) {
    @JvmField
    var currentPosition = 0

    /** The class of the next token, white space skipped; the token stays unread. */
    fun peekToken(): Byte {
        while (currentPosition < source.length) {
            val tokenClass = tokenClass(source[currentPosition])
            if (tokenClass != TC_WHITESPACE) return tokenClass
            currentPosition++
        }
        return TC_EOF
    }

    /** Reads the next token's first character and returns its class, white space skipped. */
    fun consumeNextToken(): Byte {
        val tokenClass = peekToken()
        if (tokenClass != TC_EOF) currentPosition++
        return tokenClass
    }

    /** Reads the next token, which must be of class expected. */
    fun consumeNextToken(expected: Byte) {
        val tokenClass = consumeNextToken()
        if (tokenClass != expected) fail("Expected ${describe(expected)}, but had ${describe(tokenClass)} instead", currentPosition - 1)
    }

    /** Whether a value comes next (rather than the end of a structure, a separator or the end). */
    fun canConsumeValue(): Boolean {
        val tokenClass = peekToken()
        return tokenClass == TC_OTHER || tokenClass == TC_STRING || tokenClass == TC_BEGIN_OBJ || tokenClass == TC_BEGIN_LIST
    }

    /** Reads a quoted string, its escapes resolved. */
    fun consumeString(): String {
        consumeNextToken(TC_STRING)
        val result = StringBuilder()
        while (true) {
            if (currentPosition >= source.length) fail("Unexpected EOF in a string", currentPosition)
            when (val ch = source[currentPosition++]) {
                '"' -> return result.toString()
                '\\' -> appendEscape(result)
                else -> result.append(ch)
            }
        }
    }

    private fun appendEscape(result: StringBuilder) {
        if (currentPosition >= source.length) fail("Expected escape sequence to continue, got EOF", currentPosition)
        when (val ch = source[currentPosition++]) {
            'u' -> {
                if (currentPosition + 4 > source.length) fail("Unexpected EOF during unicode escape", currentPosition)
                val code = source.substring(currentPosition, currentPosition + 4).toIntOrNull(16)
                    ?: fail("Invalid unicode escape", currentPosition)
                result.append(code.toChar())
                currentPosition += 4
            }
            'b' -> result.append('\b')
            't' -> result.append('\t')
            'n' -> result.append('\n')
            'r' -> result.append('\r')
            'f' -> result.append('\u000C')
            '"', '\\', '/' -> result.append(ch)
            else -> fail("Invalid escaped char '$ch'", currentPosition - 1)
        }
    }

    /** Reads a literal (or, when a quote comes, a quoted string) as its text. */
    fun consumeStringLenient(): String {
        if (peekToken() == TC_STRING) return consumeString()
        val start = currentPosition
        while (currentPosition < source.length && tokenClass(source[currentPosition]) == TC_OTHER) currentPosition++
        if (currentPosition == start) fail("Expected beginning of the string, but got ${describe(peekToken())}", start)
        return source.substring(start, currentPosition)
    }

    /** Fails the read at position. */
    fun fail(message: String, position: Int = currentPosition): Nothing =
        throw SerializationException("Unexpected JSON token at offset $position: $message")

    companion object {
        const val TC_OTHER: Byte = 0
        const val TC_STRING: Byte = 1
        const val TC_WHITESPACE: Byte = 3
        const val TC_COMMA: Byte = 4
        const val TC_COLON: Byte = 5
        const val TC_BEGIN_OBJ: Byte = 6
        const val TC_END_OBJ: Byte = 7
        const val TC_BEGIN_LIST: Byte = 8
        const val TC_END_LIST: Byte = 9
        const val TC_EOF: Byte = 10

        private fun tokenClass(ch: Char): Byte = when (ch) {
            '"' -> TC_STRING
            ',' -> TC_COMMA
            ':' -> TC_COLON
            '{' -> TC_BEGIN_OBJ
            '}' -> TC_END_OBJ
            '[' -> TC_BEGIN_LIST
            ']' -> TC_END_LIST
            ' ', '\n', '\r', '\t' -> TC_WHITESPACE
            else -> TC_OTHER
        }

        private fun describe(tokenClass: Byte): String = when (tokenClass) {
            TC_STRING -> "quotation mark '\"'"
            TC_COMMA -> "comma ','"
            TC_COLON -> "colon ':'"
            TC_BEGIN_OBJ -> "start of the object '{'"
            TC_END_OBJ -> "end of the object '}'"
            TC_BEGIN_LIST -> "start of the array '['"
            TC_END_LIST -> "end of the array ']'"
            TC_EOF -> "end of the input"
            else -> "valid token"
        }

        /**
         * Fails the read of lexer with message; bit 2 of mask puts the failure at the lexer's
         * current position instead of position.
         */
        @JvmStatic
        fun fail(lexer: JsonTokenizer, message: String, position: Int, mask: Int): Nothing =
            lexer.fail(message, if (mask and 2 != 0) lexer.currentPosition else position)
    }
}
