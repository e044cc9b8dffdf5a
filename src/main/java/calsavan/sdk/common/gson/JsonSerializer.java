/*
 * Custom hook that turns a T into a JsonElement, using the context for nested values.
 */
package calsavan.sdk.common.gson;

import java.lang.reflect.Type;

public abstract interface JsonSerializer<T>{
	
  public abstract JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
