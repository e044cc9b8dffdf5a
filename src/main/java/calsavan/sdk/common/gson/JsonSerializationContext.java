/*
 * Lets a serializer turn nested objects into JsonElements, either from the object alone or with an
 * explicit Type.
 */
package calsavan.sdk.common.gson;

import java.lang.reflect.Type;

public abstract interface JsonSerializationContext {

	public abstract JsonElement serialize(Object src);

	public abstract JsonElement serialize(Object src, Type typeOfSrc);
}
