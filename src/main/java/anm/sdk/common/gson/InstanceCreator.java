/*
 * Supplies a new instance of the requested type when called.
 */
package anm.sdk.common.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
    public abstract T createInstance(Type type);
}
