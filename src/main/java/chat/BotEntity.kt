/*
 * Pairs a bot provider with a config name; hasBotProvider reports whether the provider is
 * non-null.
 */
package chat

data class BotEntity(val botProvider: String?, val botConfigName: String?) {
  fun hasBotProvider(): Boolean {
    return botProvider != null
  }
}
