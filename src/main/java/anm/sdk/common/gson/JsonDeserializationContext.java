package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
    abstract <T> T deserialize(JsonElement paramJsonElement, Type paramType)
            throws JsonParseException;
}
