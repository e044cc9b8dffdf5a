package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
    abstract JsonElement serialize(Object paramObject);

    abstract JsonElement serialize(Object paramObject, Type paramType);
}
