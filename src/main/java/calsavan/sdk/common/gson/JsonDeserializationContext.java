/*
 * Lets a deserializer turn a nested JsonElement into the given type, or throw JsonParseException.
 */
package calsavan.sdk.common.gson;

import java.lang.reflect.Type;

public abstract interface JsonDeserializationContext {
	
	public abstract <T> T deserialize(JsonElement json, Type typeOfT)
			throws JsonParseException;
}
