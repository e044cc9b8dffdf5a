/*
 * Single-method contract that produces an instance for the given reflected type.
 */
package calsavan.sdk.common.gson;

import java.lang.reflect.Type;

public abstract interface InstanceCreator<T> {
	public abstract T createInstance(Type type);
}
