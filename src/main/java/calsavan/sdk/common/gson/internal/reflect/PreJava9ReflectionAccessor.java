/*
 * Makes reflected members accessible by calling setAccessible(true) on them directly.
 */
package calsavan.sdk.common.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

final class PreJava9ReflectionAccessor extends ReflectionAccessor {
        
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
