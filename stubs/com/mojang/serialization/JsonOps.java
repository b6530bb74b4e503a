// Stand-in for DataFixerUpper's JsonOps, on Gson.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    public DataResult<String> getStringValue(JsonElement input) {
        // Any primitive passes here; DataFixerUpper's JsonOps.INSTANCE rejects non-strings.
        return input.isJsonPrimitive() ? new DataResult<>(input.getAsString(), null) : new DataResult<>(null, "Not a string: " + input);
    }
}
