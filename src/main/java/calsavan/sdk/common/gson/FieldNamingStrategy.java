/*
 * Single-method contract that turns a reflected field into the name string used for it.
 */
package calsavan.sdk.common.gson;

import java.lang.reflect.Field;

public abstract interface FieldNamingStrategy {
	public abstract String translateName(Field f);
}
