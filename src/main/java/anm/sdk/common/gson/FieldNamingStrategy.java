/*
 * Maps a reflected field to the name it takes in JSON.
 */
package anm.sdk.common.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
    public abstract String translateName(Field f);
}
