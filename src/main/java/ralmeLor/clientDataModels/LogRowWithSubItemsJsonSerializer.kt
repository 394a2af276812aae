/*
 * Gson serializer that writes a row with sub items as a plain row, leaving the sub items out of
 * the JSON.
 */
package ralmeLor.clientDataModels

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import ralmeLor.progress.log.LogRow
import ralmeLor.progress.log.LogRowWithSubItems
import java.lang.reflect.Type

class LogRowWithSubItemsJsonSerializer:JsonSerializer<LogRowWithSubItems> {
    override fun serialize(
        src: LogRowWithSubItems?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?): JsonElement {

        // A null source, a null context, or a null result from serialize all fall through to an
        // empty JSON object.
        return src?.let {
            // Copies only message, type and time, so nested sub items are dropped.
            val simpleRow = LogRow(it.Message, it.Type, it.Time)
            context?.serialize(simpleRow)
        } ?: JsonObject()
   }
}
