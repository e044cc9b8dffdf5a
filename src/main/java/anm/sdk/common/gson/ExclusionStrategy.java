/*
 * Predicates that decide whether a whole class or one described field is skipped.
 */
package anm.sdk.common.gson;

public interface ExclusionStrategy {
    boolean shouldSkipClass(Class<?> clazz);

    boolean shouldSkipField(FieldAttributes f);
}
