/*
 * Lets a serializer convert nested objects, with or without an explicit type.
 */
package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
    abstract JsonElement serialize(Object src);

    abstract JsonElement serialize(Object src, Type typeOfSrc);
}
