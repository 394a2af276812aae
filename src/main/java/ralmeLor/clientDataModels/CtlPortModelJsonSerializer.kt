package ralmeLor.clientDataModels

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

// IdeCtlPortModel overrides Power and IsPowerFault with fields of its own: Gson's reflection refuses the doubled names
class CtlPortModelJsonSerializer : JsonSerializer<CtlPortModelBase> {
    override fun serialize(src: CtlPortModelBase, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement =
        JsonObject().apply {
            add("Location", context.serialize(src.Location))
            addProperty("Power", src.Power)
            addProperty("IsPowerFault", src.IsPowerFault)
            addProperty("IsLedOn", src.IsLedOn)
            addProperty("IsMeasure", src.IsMeasure)
            addProperty("I5", src.I5)
            addProperty("I12", src.I12)
        }
}
