package chat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EnumLookupTest {
    @Test
    fun eachWidgetEventNameGivesItsId() {
        for (id in WidgetEvents.allIds()) {
            assertEquals(id, EnumLookup.fromKey(WidgetEvents.getEventName(id)))
        }
        assertEquals(EventIds.LOAD, EnumLookup.fromKey("garderiaWidgetReady"))
        assertEquals(EventIds.CLOSE, EnumLookup.fromKey("garderiaWidgetClosed"))
        assertNull(EnumLookup.fromKey("garderiaWidgetUnknown"))
    }
}
