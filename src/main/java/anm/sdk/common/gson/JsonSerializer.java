/*
 * Builds a JSON element from a T, handing nested values to the context.
 */
package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
  abstract JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
