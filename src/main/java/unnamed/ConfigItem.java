package unnamed;

import androidx.core.util.Pair;

/** One row of the server and network lists: its id and its entry as JSON text (a Pair under the names the lists read). */
public class ConfigItem extends Pair<Long, String> {

    public final Long id;
    public final String payload;

    public ConfigItem(Long id, String payload) {
        super(id, payload);
        this.id = id;
        this.payload = payload;
    }
}
