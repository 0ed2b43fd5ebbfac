package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Spinner adapter over the names of the bundled assets an entry can show as its icon. */
public class AssetListAdapter extends ArrayAdapter<String> {

    public AssetListAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_spinner_item, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
