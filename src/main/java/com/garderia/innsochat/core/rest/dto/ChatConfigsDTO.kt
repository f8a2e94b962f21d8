/*
 * Parses the chat configuration by handing its teaser and bot sub-objects to their DTO parsers,
 * then maps both into a ChatConfigsEntity.
 */
package com.garderia.innsochat.core.rest.dto

import chat.ChatConfigsEntity
import org.json.JSONObject

data class ChatConfigsDTO(
    val teaser: TeaserDTO,
    val bot: BotDTO
){
    companion object{
        fun fromJson(jsonObject: JSONObject): ChatConfigsDTO{
            // If teaser is missing or is not an object, this throws JSONException before bot is
            // read.
            val teaserJson = jsonObject.getJSONObject("teaser")
            val teaserDTO = TeaserDTO.fromJSON(teaserJson)

            val botJson = jsonObject.getJSONObject("bot")
            val botDTO = BotDTO.fromJSON(botJson)

            return ChatConfigsDTO(
                teaser = teaserDTO,
                bot = botDTO
            )
        }
    }

    fun toEntity(): ChatConfigsEntity{
        return  ChatConfigsEntity(
            teaser = teaser.toEntity(),
            bot = bot.toEntity()
        )
    }
}
