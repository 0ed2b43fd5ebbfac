package unnamed;

import org.json.JSONObject;

/** Receives the entry an editor dialog built when its save button is pressed. */
public interface ResultCallback {
    void onResult(JSONObject result);
}
