/*
 * Binds the given labels to a spinner, using the platform's stock layouts for the closed item and
 * for the drop-down rows.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/** A spinner adapter over fixed labels. */
public class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
