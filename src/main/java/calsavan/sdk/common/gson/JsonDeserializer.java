/*
 * Custom hook that turns a JsonElement into a T, with the context available for nested values.
 */
package calsavan.sdk.common.gson;

import java.lang.reflect.Type;

public abstract interface JsonDeserializer<T>
{
  public abstract T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    throws JsonParseException;
}
