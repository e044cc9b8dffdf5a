/*
 * Creates a new T each time construct is called.
 */
package anm.sdk.common.gson.internal;

public interface ObjectConstructor<T> {
  public T construct();
}
