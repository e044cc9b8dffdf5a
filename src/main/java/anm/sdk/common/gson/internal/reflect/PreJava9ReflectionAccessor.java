/*
 * makeAccessible simply calls setAccessible(true) on the given member and adds no checks of its
 * own.
 */
package anm.sdk.common.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * {@link ReflectionAccessor} implementation for Java 8 and below.
 */
final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  @Override public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}
