/*
 * Mirrors the status hub's log text into a RecyclerView. update() rereads Logger's whole log,
 * splits it into lines, rebuilds the list and scrolls to the last row. refresh() clears the log
 * first and then updates. The layout manager passed in is the one the scroll goes through, so it
 * must be the list's own. Each row is a plain 12sp TextView made in code, and binding only sets
 * its text.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The session log on the main screen's sheet: one row per line of the status hub's log, newest at the bottom. */
public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.LineHolder> {

    public final LinearLayoutManager layoutManager;
    public final Context context;
    public final List<String> lines = new ArrayList<>();

    public static class LineHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public LineHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }

    public ServerListAdapter(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
        this.context = context;
        update();
    }

    /** Shows the log as it is now. */
    public void update() {
        // The list is rebuilt from scratch each time, so rows never pile up; notifyDataSetChanged
        // then redraws them all.
        lines.clear();
        String text = Logger.getLogText();
        // An empty log gives no rows rather than one blank row, since "".split("\n") yields a
        // single empty string; trailing newlines add no rows ("a\nb\n" gives two).
        if (!text.isEmpty()) {
            lines.addAll(Arrays.asList(text.split("\n")));
        }
        notifyDataSetChanged();
        // Skips the scroll on an empty list, where the last position would be -1.
        if (!lines.isEmpty()) {
            layoutManager.scrollToPosition(lines.size() - 1);
        }
    }

    /** Clears the log. */
    public void refresh() {
        Logger.clear();
        update();
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setTextSize(12);
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        holder.text.setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }
}
