package text

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class StringReplaceTest {
    @Test
    fun replacesEveryOccurrenceOnce() {
        val template = StringBuilder("\${id}-\${id}-end")
        template.replace("\${id}", "x")
        assertEquals("x-x-end", template.toString())

        val holdsTarget = StringBuilder("a\${id}b")
        holdsTarget.replace("\${id}", "[\${id}]")
        assertEquals("a[\${id}]b", holdsTarget.toString())
    }

    @Test
    fun emptyTargetIsRejected() {
        assertThrows(IllegalArgumentException::class.java) { StringBuilder("abc").replace("", "x") }
    }
}
