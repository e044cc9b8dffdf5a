package calsavan.sdk.common.gson;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes paramFieldAttributes);

    boolean shouldSkipClass(Class<?> paramClass);
}
