/*
 * Converts data objects and JSON answers into flat String maps for channels and the game. toMap
 * reads an object's declared fields by reflection, and JSONObjectToMap walks a JSONObject's
 * top-level keys. Both return a new HashMap, empty for null input and never null.
 */
package calsavan.union.common;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns the SDK's data objects and JSON answers into the String maps that channels and the game
 * get.
 */
public class GsonHelper {

    /**
     * The object's own fields (LoginInfo, UserInfo), field name to value as a String; a null
     * object gives an empty map and a null field is left out.
     */
    public static Map<String, String> toMap(Object object) {
        Map<String, String> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        // getDeclaredFields covers only the object's own class, not its superclasses, and includes
        // private fields, hence the setAccessible call below.
        for (Field field : object.getClass().getDeclaredFields()) {
            // Static constants and compiler-made fields are skipped, so only instance data reaches
            // the map.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) {
                    // Each value becomes its String.valueOf text; an Integer 5, for example,
                    // becomes "5".
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (Exception e) {
                // A field that cannot be read is logged and skipped, and the rest of the map is
                // still filled.
                BLog.e("读取字段异常：" + field.getName() + " " + e);
            }
        }
        return map;
    }

    /**
     * Each key to its optString value; a null object gives an empty map.
     */
    public static Map<String, String> JSONObjectToMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns any value into text, so a nested object or array comes out as its
            // JSON string.
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
