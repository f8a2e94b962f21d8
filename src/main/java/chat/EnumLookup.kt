/*
 * Finds the first WidgetEvents id whose event name equals the key, or null.
 */
package chat

object EnumLookup {
  @JvmStatic
  fun fromKey(key: String): Int? {
    return WidgetEvents.allIds().find { WidgetEvents.getEventName(it) == key }
  }
}
