package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
  abstract T deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramJsonDeserializationContext)
          throws JsonParseException;
}
