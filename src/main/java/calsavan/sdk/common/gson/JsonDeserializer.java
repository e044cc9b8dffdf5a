package calsavan.sdk.common.gson;

import java.lang.reflect.Type;

public abstract interface JsonDeserializer<T>
{
  public abstract T deserialize(JsonElement json, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
    throws JsonParseException;
}
