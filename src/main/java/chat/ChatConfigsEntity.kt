/*
 * Groups the teaser and bot settings into one chat configuration value.
 */
package chat

data class ChatConfigsEntity(val teaser: TeaserEntity, val bot: BotEntity)
