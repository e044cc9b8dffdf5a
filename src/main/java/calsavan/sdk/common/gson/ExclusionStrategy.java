/*
 * Callback pair deciding whether a given field or a whole class is skipped.
 */
package calsavan.sdk.common.gson;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);
}
