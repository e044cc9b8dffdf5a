/*
 * A public static field holds the single instance that exposes promoteNameToValue on a JsonReader.
 */
package anm.sdk.common.gson.internal;

import anm.sdk.common.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
  public static JsonReaderInternalAccess INSTANCE;

  public abstract void promoteNameToValue(JsonReader reader) throws IOException;
}
