package unnamed;

import android.content.Context;

import java.util.List;

/** The asset-name spinner adapter, as the server editor names it. */
public class FileListAdapter extends AssetListAdapter {

    public FileListAdapter(Context context, List<String> names) {
        super(context, names);
    }
}
