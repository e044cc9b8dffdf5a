package anm.sdk.common.gson;

public interface ExclusionStrategy {
    boolean shouldSkipClass(Class<?> paramClass);

    boolean shouldSkipField(FieldAttributes paramFieldAttributes);
}
