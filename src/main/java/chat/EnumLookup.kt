package chat

object EnumLookup {
  @JvmStatic
  fun fromKey(key: String): WidgetEvents? {
    // Returns null when no event name matches; the first match wins.
    return WidgetEvents.values().find { getEventName(it) == key }
  }
}
