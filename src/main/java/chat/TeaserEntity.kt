/*
 * Holds teaser display settings; the avatar fields are required and the other four flags may be
 * null.
 */
package chat

data class TeaserEntity(
  val showAvatar: Boolean,
  val urlAvatar: String,
  val closableByCustomer: Boolean?,
  val displayNewMessageOnMinimizeChatBox: Boolean?,
  val hideTeaserOnScrollDown: Boolean?,
  val animateTeaserOnScrollDown: Boolean?
)
