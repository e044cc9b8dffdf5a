package calsavan.sdk.common.gson;

import java.lang.reflect.Type;

public abstract interface JsonSerializer<T>{
	
  public abstract JsonElement serialize(T paramT, Type paramType, JsonSerializationContext paramJsonSerializationContext);
}
