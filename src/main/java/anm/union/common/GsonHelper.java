/*
 * Turns plain objects and JSON objects into flat String-to-String HashMaps, with no fixed key
 * order.
 */
package anm.union.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GsonHelper {

    /**
     * The object's own fields as text, keyed by field name. Null fields are left out, as Gson
     * leaves them out of its JSON.
     */
    public static Map<String, String> toMap(Object object) {
        Map<String, String> map = new HashMap<>();
        // Only the class's own declared fields are read, not inherited ones, and setAccessible
        // lets private fields in; e.g. fields int a = 1 and String b = null give {"a":"1"}.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) {
                    map.put(field.getName(), value.toString());
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged and left out; the rest of the map is still
                // built.
                e.printStackTrace();
            }
        }
        return map;
    }

    public static Map<String, String> JSONObjectToMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value becomes text, so a number 5 is stored as "5" and a nested object as its
            // JSON text.
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
