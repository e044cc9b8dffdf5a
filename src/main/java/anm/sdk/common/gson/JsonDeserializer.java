/*
 * Turns a JSON element into a T, handing nested values to the context.
 */
package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
  abstract T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException;
}
