/*
 * Static hook through which internal code makes a JsonReader treat its pending name as a value;
 * INSTANCE stays null until assigned.
 */
package calsavan.sdk.common.gson.internal;

import java.io.IOException;

import calsavan.sdk.common.gson.stream.JsonReader;

public abstract class JsonReaderInternalAccess {

  public static JsonReaderInternalAccess INSTANCE;
  
  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
