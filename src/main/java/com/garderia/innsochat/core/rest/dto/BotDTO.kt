/*
 * Reads the bot provider and config name from JSON into nullable fields, then copies them
 * unchanged into a BotEntity.
 */
package com.garderia.innsochat.core.rest.dto

import chat.BotEntity
import org.json.JSONObject

data class BotDTO (
    val botProvider: String?,
    val botConfigName: String?
        ){
    companion object {
        /**
         * Absent or JSON-null keys become null; other values pass through optString, so a number 5
         * becomes "5".
         */
        fun fromJSON(jsonObject: JSONObject): BotDTO {
            return BotDTO(
                botProvider = if (!jsonObject.isNull("botProvider")) jsonObject.optString("botProvider") else null,
                botConfigName = if (!jsonObject.isNull("botConfigName")) jsonObject.optString("botConfigName") else null
            )
        }
    }

    fun toEntity(): BotEntity {
        return BotEntity(
            botProvider = botProvider,
            botConfigName = botConfigName
        )
    }
}
