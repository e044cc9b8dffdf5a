/*
 * Given a Gson instance and a type token, yields a TypeAdapter for that type.
 */
package anm.sdk.common.gson;

import anm.sdk.common.gson.reflect.TypeToken;

public abstract interface TypeAdapterFactory
{
  public abstract <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
