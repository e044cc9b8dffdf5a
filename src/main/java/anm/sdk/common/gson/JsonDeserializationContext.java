/*
 * Lets a deserializer turn a nested JSON element into a given type.
 */
package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
    abstract <T> T deserialize(JsonElement json, Type typeOfT)
            throws JsonParseException;
}
