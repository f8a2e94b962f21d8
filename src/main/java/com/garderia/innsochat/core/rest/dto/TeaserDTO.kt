/*
 * Reads teaser display settings from a JSON object, where the avatar flag and URL are required and
 * the four behaviour flags are optional, and copies all six values into a TeaserEntity.
 */
package com.garderia.innsochat.core.rest.dto

import chat.TeaserEntity
import org.json.JSONObject

data class TeaserDTO(
    val showAvatar: Boolean,
    val urlAvatar: String,
    val closableByCustomer: Boolean?,
    val displayNewMessageOnMinimizeChatBox: Boolean?,
    val hideTeaserOnScrollDown: Boolean?,
    val animateTeaserOnScrollDown: Boolean?

    ){
        companion object{
            /**
             * getBoolean and getString throw JSONException when showAvatar or urlAvatar is absent;
             * each optional flag becomes null when absent or JSON null, but a present non-boolean
             * value still throws.
             */
            fun fromJSON(jsonObject: JSONObject): TeaserDTO{

                // The JSON key for the minimize flag is spelled with a lowercase "box", unlike the
                // property name.
                return TeaserDTO(
                    showAvatar = jsonObject.getBoolean("showAvatar"),
                    urlAvatar = jsonObject.getString("urlAvatar"),
                    closableByCustomer = if (!jsonObject.isNull("closableByCustomer")) jsonObject.getBoolean("closableByCustomer") else null,
                    displayNewMessageOnMinimizeChatBox = if (!jsonObject.isNull("displayNewMessageOnMinimizeChatbox")) jsonObject.getBoolean("displayNewMessageOnMinimizeChatbox") else null,
                    hideTeaserOnScrollDown = if (!jsonObject.isNull("hideTeaserOnScrollDown")) jsonObject.getBoolean("hideTeaserOnScrollDown") else null,
                    animateTeaserOnScrollDown = if (!jsonObject.isNull("animateTeaserOnScrollDown")) jsonObject.getBoolean("animateTeaserOnScrollDown") else null
                )
            }
        }

    fun toEntity(): TeaserEntity{
        return TeaserEntity(
            showAvatar = showAvatar,
            urlAvatar = urlAvatar,
            closableByCustomer = closableByCustomer,
            displayNewMessageOnMinimizeChatBox = displayNewMessageOnMinimizeChatBox,
            hideTeaserOnScrollDown = hideTeaserOnScrollDown,
            animateTeaserOnScrollDown = animateTeaserOnScrollDown
        )
    }
}
