/*
 * Wraps one shared Gson instance as a singleton, so every caller binds JSON to beans and back with
 * the same default settings.
 */
package unnamed;

import com.google.gson.Gson;

/** JSON binding of the program's beans. */
public final class JsonHelper {

    public static final JsonHelper INSTANCE = new JsonHelper();

    private final Gson gson = new Gson();

    private JsonHelper() {
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
