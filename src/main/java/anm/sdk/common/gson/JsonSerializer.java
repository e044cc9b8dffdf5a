package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
  abstract JsonElement serialize(T paramT, Type paramType, JsonSerializationContext paramJsonSerializationContext);
}
