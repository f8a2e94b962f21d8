package chat;

/**
 * Maps the 1-based widget event ids to the event names used by the chat widget.
 */
public abstract class WidgetEvents {
    /**
     * Returns a new array of all six ids, so callers can change it without affecting EventIds.ids.
     */
    public static int[] allIds() {
        return EventIds.copyIds(6);
    }

    public static final String getEventName(int eventId) {
        return eventNameFor(eventId);
    }

    public static String eventNameFor(int eventId) {
        switch (eventId) {
            case 1: return "garderiaWidgetReady";
            case 2: return "garderiaWidgetStateChange";
            case 3: return "garderiaWidgetStateChangeFail";
            case 4: return "garderiaWidgetStartChat";
            case 5: return "garderiaWidgetStartChatFail";
            case 6: return "garderiaWidgetClosed";
            // Any id outside 1..6 throws a NullPointerException.
            default: throw null;
        }
    }
}
