/*
 * Zero-argument factory whose construct call yields a T.
 */
package calsavan.sdk.common.gson.internal;

public abstract interface ObjectConstructor<T> {

	public abstract T construct();
}
