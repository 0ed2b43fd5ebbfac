/*
 * Backs a swipeable RecyclerView list of server configurations, where each row is a ConfigItem
 * whose payload is one JSON object string. The adapter keeps items, the full set, beside
 * displayItems, what the search filter leaves. Every import, edit or delete works the same way: it
 * serializes the full set through exportConfigs(), changes that JSONArray, then rebuilds items and
 * the shown entries from it with ids 0 to n-1. Imports come from a scanner, file or link dialog or
 * the clipboard, and a row's popup menu reopens those dialogs for edits. After each change the
 * Listener is told which index to select, so setListener must be called before any import or edit.
 */
package app.pridevex.vpncore.v2ray.view.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;
import unnamed.TextCodec;
import unnamed.QrScanner;
import unnamed.ConfigDialog;
import unnamed.AnimRes;
import unnamed.Logger2;
import unnamed.EncodedStrings;
import unnamed.AppSettings;
import androidx.appcompat.widget.PopupMenu;
import unnamed.ServerConfigDialog;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.ConfigItem;
import unnamed.ResultCallback;

/**
 * rows, reset(), setEntries() and getEntries() come from BaseSwipeAdapter; rows is read here by
 * adapter position for binding, ids and names.
 */
public class ConfigAdapter extends BaseSwipeAdapter implements EncodedStrings {

    /**
     * Picks the row style and menu behaviour: 0 is one style, and bindItem treats any other value
     * as the second, while the selected-row background in bindItem checks for exactly 1.
     */
    private final int mode;
    private final int layoutRes;
    /**
     * Both go to each BaseViewHolder; the constructor fixes dragOnLongPress to false.
     */
    private final int grabHandleId;
    private final boolean dragOnLongPress;

    private final Context context;

    private final SharedPreferences prefs;
    /**
     * One editor, created once and reused; every write through it ends with apply(), which saves
     * asynchronously.
     */
    private final SharedPreferences.Editor prefsEditor;
    private final AppSettings settings;

    /**
     * The very list object passed to the constructor, not a copy, so filter() clears and refills
     * the caller's list as well.
     */
    private final ArrayList displayItems;
    /**
     * The adapter's own copy of every entry; exportConfigs() and entryIndex() read it instead of
     * the shown rows while filtering is true.
     */
    private final ArrayList items;//used for filter

    private Listener listener;
    /**
     * True only while a non-empty search is applied; it also hides each row's badgeView.
     */
    private boolean filtering=false;



    /**
     * displayItems aliases configs while items gets a copy of its elements, so the two start equal
     * but change separately.
     */
    public ConfigAdapter(Context context, ArrayList configs, int layoutRes, int grabHandleId, int mode) {
        this.context = context;
        this.prefs = PrideVexApplication.getAppPrefs();
        this.prefsEditor = prefs.edit();
        this.settings = AppSettings.getInstance(context);
        this.items=new ArrayList<>();

        this.mode = mode;
        this.layoutRes = layoutRes;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = false;


        this.displayItems=configs;
        items.addAll(configs);

        setEntries(configs);
    }

    /**
     * A fresh empty list is made for each import and filled by appendItem with the whole rebuilt
     * set.
     */
    public void importFromScanner() {
        final ArrayList list = new ArrayList<>();
        final ConfigAdapter adapter = this;

        QrScanner dialog = new QrScanner(context);
        dialog.start();

        dialog.setResultListener(new ResultCallback() {
            @Override
            public void onResult(JSONObject imported) {
                adapter.appendItem(list, imported);
            }
        });

        dialog.stop();
    }





    /**
     * Same flow as importFromScanner, but the entry comes from ServerConfigDialog and is added
     * through appendItemFromClipboard.
     */
    public void importFromFile() {
        final ArrayList list = new ArrayList<>();
        final ConfigAdapter adapter=this;

        final ServerConfigDialog dialog = new ServerConfigDialog(context);
        dialog.buildDialog();

        dialog.setListeners(new ResultCallback() {
            @Override
            public void onResult(JSONObject server) {
                adapter.appendItemFromClipboard(list, server);
            }
        });

        dialog.show();
    }

    /**
     * Same flow again with ConfigDialog, adding the entry through appendItemFromNetwork.
     */
    public void importFromLink() {
        final ArrayList list = new ArrayList<>();
        final ConfigAdapter adapter=this;

        final ConfigDialog dialog = new ConfigDialog(context);
        dialog.initViews();

        dialog.bindButtons(new ResultCallback() {
            @Override
            public void onResult(JSONObject server) {
                adapter.appendItemFromNetwork(list, server);
            }
        });

        dialog.show();
    }



    /**
     * onSelected gets an index into the rebuilt full list after a change; onPicked gets the name
     * of a tapped row, which is null when it can't be read.
     */
    public interface Listener {
        void onSelected(int position);
        void onPicked(String name);
    }

    /**
     * The id is the index an entry had at the last rebuild, so ids are renumbered after every add
     * or delete.
     */
    @Override
    public long getUniqueItemId(int position) {
        return ((ConfigItem) rows.get(position)).id;
    }



    /**
     * An empty search restores every entry from items; any other text keeps entries where one of
     * three payload fields contains it, compared in lower case for the default locale. For
     * example, searching "Eu" matches a field "de.eu-1". A payload missing the first field makes
     * getString throw, which ends the loop and is only logged, so setEntries is not reached.
     */
    public void filter(String search) {
        try {
            search = search.toLowerCase(Locale.getDefault());
            displayItems.clear();
            reset();

            if (search.isEmpty()) {
                filtering=false;
                displayItems.addAll(items);
            } else {
                filtering=true;
                for (ConfigItem it : (ArrayList<ConfigItem>) items) {
                    // The first field is read with getString and must exist; the other two use
                    // has() and fall back to an empty string.
                    String host = new JSONObject((String) it.payload).getString(StringDecoder.decode("", ""));
                    String net = new JSONObject((String) it.payload).has(StringDecoder.decode("", "")) ? new JSONObject((String) it.payload).getString(StringDecoder.decode("", "")) : "";
                    String port = new JSONObject((String) it.payload).has(StringDecoder.decode("", "")) ? new JSONObject((String) it.payload).getString(StringDecoder.decode("", "")) : "";

                    if (host.toLowerCase(Locale.getDefault()).contains(search) || port.toLowerCase(Locale.getDefault()).contains(search) || net.toLowerCase(Locale.getDefault()).contains(search)) {
                        displayItems.add(it);
                    }
                }
            }

            setEntries(displayItems);
            notifyDataSetChanged();
        }catch (Exception ex){
            Logger2.log(StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Any exception, such as a bad position or a payload without the field, gives null instead of
     * a name.
     */
    public String getNameAt(int i) {
        try {
            return new JSONObject(((ConfigItem) rows.get(i)).payload).getString(StringDecoder.decode("", ""));
        }catch (Exception ex) {
            return null;
        }
    }

    /**
     * Walks the list stored under KEY_CONFIG_LIST and returns the first index whose name field
     * equals settings.getNetworkName() ignoring case; with names "a" and "B" and a network name of
     * "b" it returns 1. A missing network name, no match or unparsable JSON all give 0.
     */
    public int getSelectedIndex() {
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_CONFIG_LIST, StringDecoder.decode("", "")));
            String route = settings.getNetworkName();

            if (route == null || route.isEmpty()) {
                return 0;
            }

            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).optString(StringDecoder.decode("", ""), "").equalsIgnoreCase(route)) {
                    return i;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    // the rows shown, after the search or node filter
    public List getFilteredItems() {
        return getEntries();
    }

    // a shown row's place in the full list that exportConfigs() holds (the same while no filter is on)
    private int entryIndex(int position) {
        return filtering && position >= 0 ? items.indexOf(rows.get(position)) : position;
    }

    // all entries, also those a search or node filter hides
    public String exportConfigs() {
        try {
            JSONArray data = new JSONArray();

            for (ConfigItem it : (List<ConfigItem>) (filtering ? items : getEntries())) {
                data.put(new JSONObject((String) it.payload));
            }

            return data.toString();
        }catch ( Exception ex) {
            Logger2.log(StringDecoder.decode("", ""), ex.getMessage());
            return null;
        }
    }

    /**
     * Returns true in mode 0 and false in any other mode. Before that it reads an int preference
     * and, depending on whether it is 0 to 4, writes an int back through prefsEditor; a value
     * outside 0 to 4 writes nothing.
     */
    public boolean cycleMode() {

        if (this.mode == 0) {
            if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 4).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 1) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
            } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
                prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
                prefsEditor.putInt(StringDecoder.decode("", ""),  prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
            }
            return true;
        }


        if (prefs.getInt(StringDecoder.decode("", ""), 0) == 0 || prefs.getInt(StringDecoder.decode("", ""), 0) == 1 ) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 0).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 4) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 1).apply();
        } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 2) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 2).apply();
       } else if (prefs.getInt(StringDecoder.decode("", ""), 0) == 3) {
            prefsEditor.putInt(StringDecoder.decode("", ""), 3).apply();
            prefsEditor.putInt(StringDecoder.decode("", ""),  prefs.getInt(StringDecoder.decode("", ""), 0)).apply();
        }
        return false;
    }





    /**
     * The new entry is appended last, so with three stored entries it lands at index 3 and the
     * listener is told 3. items is cleared and reset() called before list is refilled, and the
     * listener must already be set.
     */
    public final void appendItem(ArrayList list, JSONObject imported) {
        try {
            JSONArray stored = new JSONArray(exportConfigs());
            stored.put(imported);

            items.clear();
            reset();

            for (int i = 0; i < stored.length(); i++) {
                // Ids are rebuilt as positions, so the entry at index i always gets id i here.
                list.add(new ConfigItem(Long.valueOf(i), stored.getJSONObject(i).toString()));
            }
            items.addAll(list);
            setEntries(list);
            notifyDataSetChanged();

            this.listener.onSelected(stored.length() - 1);
        } catch (JSONException ex) {
            Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Does the same as appendItem: appends, rebuilds with ids 0 to n-1 and selects the last index.
     */
    public final void appendItemFromClipboard(ArrayList list, JSONObject imported) {
        try {
            JSONArray stored = new JSONArray(exportConfigs());
            stored.put(imported);

            items.clear();
            reset();

            for (int i = 0; i < stored.length(); i++) {
                list.add(new ConfigItem(Long.valueOf(i), stored.getJSONObject(i).toString()));
            }
            items.addAll(list);
            setEntries(list);
            notifyDataSetChanged();

            this.listener.onSelected(stored.length() - 1);
        } catch (JSONException ex) {
            Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
        }
    }

    /**
     * Same steps as appendItem, except that any exception is caught and logged, not just
     * JSONException.
     */
    public final void appendItemFromNetwork(ArrayList list, JSONObject imported) {
        try {
            JSONArray stored = new JSONArray(exportConfigs());
            stored.put(imported);

            items.clear();
            reset();

            for (int i = 0; i < stored.length(); i++) {
                list.add(new ConfigItem(Long.valueOf(i), stored.getJSONObject(i).toString()));
            }
            items.addAll(list);
            setEntries(list);
            notifyDataSetChanged();

            this.listener.onSelected(stored.length() - 1);
        } catch (Exception ex) {
            Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
        }
    }


    /**
     * Styles one row from its parsed payload; any exception during binding shows its message as
     * the row title instead.
     */
    public void bindItem(final ViewHolder holder, final int position) {

        super.bindBase(holder, position);
        // a recycled row starts without the note and the blink of the entry it showed before
        holder.noteView.setVisibility(View.GONE);
        holder.container.clearAnimation();

        //set style per mode
        InputStream ims = null;
        try {

            JSONObject cfg = new JSONObject(((ConfigItem) rows.get(position)).payload);

            // The menu button shows only when the payload has a certain field and the
            // KEY_MENU_ENABLED preference is on.
            if (cfg.has(StringDecoder.decode("", "")) && prefs.getBoolean(KEY_MENU_ENABLED, false)) {
                holder.itemView.findViewById(IdRes.menuButton).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(IdRes.menuButton).setVisibility(View.GONE);
            }

            holder.titleView.setText(cfg.getString(StringDecoder.decode("", "")));
            holder.itemView.setTag(rows.get(position));

            //style per ui mode
            if (this.mode == 0) {
                // In mode 0 the background tint comes from settings.getStoredPort(), which is used
                // as a colour int.
                holder.background.setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));

                if (cfg.has(StringDecoder.decode("", "")) && !cfg.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteView.setText(cfg.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                }

                // An expired entry gets red status text, a fixed tint and the blink animation; any
                // other entry cancels the animation and shows the expiry text, hidden when that
                // text is empty.
                if (cfg.has(StringDecoder.decode("", ""))) {
                    Animation anim= AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.blink);
                    String expiry = getExpiryText(cfg);

                    holder.statusView.setVisibility( (expiry.isEmpty()) ? View.GONE : View.VISIBLE);

                    if (hasExpired(cfg)) {
                        holder.statusView.setTextColor(Color.RED);
                        holder.subtitleView.setText(StringDecoder.decode("", ""));
                        holder.statusView.setText(StringDecoder.decode("", ""));
                        holder.background.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(StringDecoder.decode("", ""))));
                        holder.container.startAnimation(anim);
                    } else {
                        anim.cancel();
                        holder.statusView.setTextColor(Color.parseColor( (settings.isExperimental()) ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                        holder.subtitleView.setText(getStatusLabel(cfg));
                        holder.statusView.setText(expiry);
                        holder.container.clearAnimation();
                    }
                }else{
                    holder.subtitleView.setText(getStatusLabel(cfg));
                    holder.statusView.setVisibility(View.GONE);
                }


                // The icon's asset path is built from a prefix, a payload field and a suffix; a
                // missing asset throws and falls into the catch below.
                ims = context.getAssets().open(StringDecoder.decode("", "") + cfg.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            }else{
                //type
                holder.subtitleView.setText(getTypeLabel(cfg));

                //note
                if (cfg.has(StringDecoder.decode("", "")) && !cfg.getString(StringDecoder.decode("", "")).isEmpty()) {
                    holder.noteView.setText(cfg.getString(StringDecoder.decode("", "")));
                    holder.noteView.setVisibility(View.VISIBLE);
                }

                ims = context.getAssets().open(StringDecoder.decode("", "") + cfg.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));


                //background
                if (settings.getLastMessage().equals(StringDecoder.decode("", ""))) {
                    holder.background.setVisibility(View.VISIBLE);
                } else if (settings.getLastMessage().equals(StringDecoder.decode("", ""))) {
                    holder.background.setVisibility(View.VISIBLE);
                } else {
                    holder.background.setVisibility(View.VISIBLE);
                    holder.background.setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));
                }
            }

            //hide while filtering
            holder.badgeView.setVisibility((!filtering) ? View.VISIBLE : View.GONE);

            //set item background
            if (position ==  prefs.getInt(KEY_SELECTED_INDEX, 0) && this.mode == 0) {
                holder.container.setBackgroundResource(prefs.getBoolean(StringDecoder.decode("", ""), false) ?  DrawableRes.background_active : DrawableRes.background_inactive);
            }else if (position ==  getSelectedIndex() && this.mode == 1) {
                holder.container.setBackgroundResource( DrawableRes.background_inactive);
            }else{
                holder.container.setBackgroundResource( DrawableRes.background_active);
            }

            //set item image
            holder.iconView.setImageDrawable(Drawable.createFromStream(ims, null));
            ims.close();

        }catch (Exception ex){
            holder.titleView.setText(ex.getMessage());
            try { if (ims != null) ims.close(); } catch (Exception closing) { } // the icon's asset stream
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.layoutRes, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds as long as onCreateViewHolder creates every holder.
        bindItem((ViewHolder)holder, position);
    }

    /**
     * The clipboard text must start with a set prefix; the rest is passed to
     * TextCodec.decryptSecret and parsed as one JSON object, which is then appended like any other
     * import and selected as the last index.
     */
    public void importFromClipboard() {
        try {
            String cloud = TextCodec.readClipboardText(context);

            if (cloud != null && cloud.startsWith(StringDecoder.decode("", ""))) {

                // replace() removes every occurrence of the prefix, not only the leading one,
                // before trim() drops outer whitespace.
                String base64 = cloud.replace(StringDecoder.decode("", ""), "").trim();
                String wiring = TextCodec.decryptSecret(base64);
                JSONObject imported = new JSONObject(wiring);


                JSONArray stored = new JSONArray(exportConfigs());
                stored.put(imported);


                ArrayList list = new ArrayList<>();
                items.clear();
                reset();

                for (int i = 0; i < stored.length(); i++) {
                    list.add(new ConfigItem(Long.valueOf(i), stored.getJSONObject(i).toString()));
                }
                items.addAll(list);
                setEntries(list);
                notifyDataSetChanged();

                // Unlike the append methods, this calls the listener field directly; it still has
                // to be set beforehand.
                listener.onSelected(stored.length() - 1);
                Logger2.log( StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else {
                Logger2.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        } catch (Exception ex) {
            Logger2.log(StringDecoder.decode("", ""), StringDecoder.decode("", "") + ex.getMessage());
        }
    }

    /**
     * An inner class, so each holder reads the adapter's context, prefs, mode, items and listener
     * directly.
     */
    public class ViewHolder extends BaseViewHolder {

        public LinearLayout container;
        public RelativeLayout background;
        public TextView titleView;
        public TextView statusView;
        public TextView subtitleView;
        public TextView noteView;
        public ImageView iconView;
        public RelativeLayout badgeView;


        /**
         * Text colours come from the settings at creation time, so a recycled holder keeps the
         * colours it was made with.
         */
        public ViewHolder(View v) {
            super(v, grabHandleId, dragOnLongPress);

            container = (LinearLayout) v.findViewById(IdRes.itemContainer);
            background = (RelativeLayout) v.findViewById(IdRes.itemBackground);
            titleView  = (TextView) v.findViewById(IdRes.titleText);
            statusView  = (TextView) v.findViewById(IdRes.statusText);
            subtitleView  = (TextView) v.findViewById(IdRes.subtitleText);
            noteView = (TextView) v.findViewById(IdRes.noteText);
            iconView = (ImageView) v.findViewById(IdRes.iconImage);
            badgeView = (RelativeLayout) v.findViewById(IdRes.badgeLayout);
            titleView.setTextColor(settings.getPreferredIcon());
            subtitleView.setTextColor(settings.isExperimental() ? Color.BLACK : Color.WHITE);
            noteView.setTextColor(settings.getStoredPort());
            // Sizes are in dip: 11 for the title and 6 for the status and subtitle.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            v.findViewById(IdRes.menuButton).setOnClickListener(view -> {
                //open popup menu for this item
                showPopupMenu(view);
            });
        }

        /**
         * Returns true and does nothing else on a long press.
         */
        @Override
        public boolean onItemLongClick(View view) {
            return true;
        }

        /**
         * Passes the row's name, or null when getNameAt fails, for example on an unbound position.
         */
        @Override
        public void onItemClick(View view) {
            listener.onPicked(getNameAt(getAdapterPosition()));
        }

        /**
         * Overwrites entry index of stored with the dialog result and rebuilds every row from
         * stored. One of two field lists applies, 16 names or 17 when a boolean on the entry is
         * true, and all of them are removed from the entry first.
         */
        public final void applyFullEdit(JSONArray stored, int index, ArrayList list, JSONObject imported) {
            try {
                items.clear();
                reset();

                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};

                if (stored.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", "")};
                }

                for (String field : fields) {
                    stored.getJSONObject(index).remove(field);
                }

                // The count of keys in imported decides how many names are copied, taken from the
                // start of fields in order: with 3 keys, fields[0] to fields[2] are read from
                // imported, and getString throws if one is missing.
                for (int j = 0; j < imported.length(); j++) {
                    stored.getJSONObject(index).put(fields[j], imported.getString(fields[j]));
                }

                // stored was parsed when the dialog opened, so this rebuild writes back that
                // snapshot with the edit applied.
                for (int i = 0; i < stored.length(); i++) {
                    list.add(new ConfigItem(Long.valueOf(i), stored.getJSONObject(i).toString()));
                }

                items.addAll(list);
                setEntries(list);
                notifyDataSetChanged();

                // The listener is told the edited index, counted in the full list.
                listener.onSelected(index);
            } catch (JSONException ex) {
                Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * Same steps as applyFullEdit, but with a list of 13 field names, or 14 when the entry's
         * boolean is true.
         */
        public final void applyShortEdit(JSONArray stored, int index, ArrayList list, JSONObject imported) {
            try {
                items.clear();
                reset();

                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};

                if (stored.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }

                for (String field : fields) {
                    stored.getJSONObject(index).remove(field);
                }

                for (int j = 0; j < imported.length(); j++) {
                    stored.getJSONObject(index).put(fields[j], imported.getString(fields[j]));
                }

                for (int i = 0; i < stored.length(); i++) {
                    list.add(new ConfigItem(Long.valueOf(i), stored.getJSONObject(i).toString()));
                }

                items.addAll(list);
                setEntries(list);
                notifyDataSetChanged();

                listener.onSelected(index);
            } catch (JSONException ex) {
                Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * Same steps as applyFullEdit, but with a list of 25 field names, or 26 when the entry's
         * boolean is true.
         */
        public final void applyExtendedEdit(JSONArray stored, int index, ArrayList list, JSONObject imported) {
            try {
                items.clear();
                reset();

                String[] fields = {StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};

                if (stored.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    fields = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""), StringDecoder.decode("", "")};
                }

                for (String field : fields) {
                    stored.getJSONObject(index).remove(field);
                }

                for (int j = 0; j < imported.length(); j++) {
                    stored.getJSONObject(index).put(fields[j], imported.getString(fields[j]));
                }

                for (int i = 0; i < stored.length(); i++) {
                    list.add(new ConfigItem(Long.valueOf(i), stored.getJSONObject(i).toString()));
                }

                items.addAll(list);
                setEntries(list);
                notifyDataSetChanged();

                listener.onSelected(index);
            } catch (JSONException ex) {
                Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * The menu ids here match those added in showPopupMenu: 0 edits, 1 deletes, 2 copies a
         * share string. Any other id does nothing, and true is returned in every case.
         */
        public final boolean handleMenuItem(JSONObject cfg, JSONArray stored, int index, MenuItem item) {
            switch (item.getItemId()) {
                // The dialog depends on the mode and a type field: mode 0 opens the link dialog;
                // otherwise types 3, 4 and 5 open the file dialog and any other type the scanner
                // dialog. Exceptions here are dropped.
                case 0:
                    try {
                        if (cfg.has(StringDecoder.decode("", ""))) {

                            if (mode == 0) {
                                if (cfg.has(StringDecoder.decode("", ""))) {
                                    showLinkDialog();
                                }
                            }else{
                                int cfgType = cfg.optInt(StringDecoder.decode("", ""), 0);
                                if (cfgType == 3 || cfgType == 4 || cfgType == 5) {
                                    if (cfg.has(StringDecoder.decode("", ""))) {
                                        showFileDialog();
                                    }
                                }else{
                                    if (cfg.has(StringDecoder.decode("", ""))) {
                                        showScannerDialog();
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){}

                    break;
                // Copies every entry except index into a new array, rebuilds the rows from it with
                // ids 0 to n-1 and selects index 0.
                case 1:
                    try {
                        JSONArray updated = new JSONArray();

                        for (int j = 0; j < stored.length(); j++) {
                            if (index != j) {
                                updated.put(stored.getJSONObject(j));
                            }
                        }

                        ArrayList list = new ArrayList<>();
                        items.clear();
                        reset();

                        for (int i = 0; i < updated.length(); i++) {
                            list.add(new ConfigItem(Long.valueOf(i), updated.getJSONObject(i).toString()));
                        }

                        items.addAll(list);
                        setEntries(list);
                        notifyDataSetChanged();

                        listener.onSelected(0);
                    } catch (Exception ex) {
                        Logger2.log(StringDecoder.decode("", ""), ex.getMessage());
                    }
                    break;

                // cfg comes from a fresh parse of exportConfigs(), so the fields changed here go
                // only into the copied text and never into the adapter's rows.
                case 2:
                    if (cfg.has(StringDecoder.decode("", ""))) {
                        try {
                            if (cfg.getString(StringDecoder.decode("", "")).endsWith(StringDecoder.decode("", ""))) {
                                cfg.put(StringDecoder.decode("", ""), cfg.getString(StringDecoder.decode("", "")));
                            } else {
                                cfg.put(StringDecoder.decode("", ""), cfg.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
                            }

                            // Sets a boolean field to false, then the whole object is encrypted
                            // with TextCodec.encryptSecret and put on the clipboard behind a
                            // prefix.
                            cfg.put(StringDecoder.decode("", ""), false);

                            TextCodec.copyToClipboard(context, StringDecoder.decode("", "") + TextCodec.encryptSecret(cfg.toString()));
                            Logger2.log( StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                        } catch (Exception ex) {
                            Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
                        }
                    }
                    break;

            }
            return true;
        }

        /**
         * Builds the menu for this row from the full list, reached through entryIndex so the right
         * entry is found while a filter is on.
         */
        public final void showPopupMenu(View v) {
            PopupMenu popup = new PopupMenu(context, v);
            //get selected
            try {
                JSONArray stored = new JSONArray(exportConfigs());
                int index=entryIndex(getAdapterPosition());
                // An index outside stored, such as -1 for a row no longer in the adapter, only
                // logs and shows no menu.
                if (index >= 0 && index < stored.length()) {
                    final JSONObject cfg = stored.getJSONObject(index);
                    if (cfg.has(StringDecoder.decode("", ""))) {

                        //check popup menu options by configuration
                        boolean readOnly=prefs.getBoolean(KEY_READ_ONLY, false);
                        // Option 0 needs a boolean field to be true and option 1 needs
                        // KEY_READ_ONLY off; option 2 is always added. All three are added only
                        // when the payload has a certain field.
                        if (cfg.getBoolean(StringDecoder.decode("", "")) && !readOnly) {
                            popup.getMenu().add(0, 0, 0, StringDecoder.decode("", ""));
                        }
                        if (!readOnly) {
                            popup.getMenu().add(1, 1, 1,  StringDecoder.decode("", ""));
                        }
                        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));

                    }

                    // The lambda keeps this stored array and index, so the chosen action works on
                    // the state from when the menu opened.
                    popup.setOnMenuItemClickListener(item -> handleMenuItem(cfg, stored, index, item));
                    popup.show();
                }else {
                    Logger2.log( StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                }
            }catch (Exception ex){
                Logger2.log( StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }

        /**
         * Uses the full-list index of this row; if the boolean field on the entry is true, the
         * dialog is prefilled with it, and its result is written back through applyFullEdit.
         */
        public final void showScannerDialog(){
            int index = entryIndex(getAdapterPosition());
            final QrScanner dialog = new QrScanner(context);
            try {
                JSONArray stored = new JSONArray(exportConfigs());
                final ArrayList list = new ArrayList<>();

                if (stored.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    dialog.prefill(stored.getJSONObject(index));
                }

                dialog.setResultListener(new ResultCallback() {
                    @Override
                    public void onResult(JSONObject item) {
                        applyFullEdit(stored, index, list, item);
                    }
                });

                dialog.stop();
            }catch (JSONException ex){
                Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
            }

        }

        /**
         * Same as showScannerDialog, with ServerConfigDialog prefilled through bindSettings, and
         * the result written through applyShortEdit.
         */
        public final void showFileDialog(){
            int index = entryIndex(getAdapterPosition());
            final ServerConfigDialog dialog = new ServerConfigDialog(context);
            try {
                JSONArray stored = new JSONArray(exportConfigs());
                final ArrayList list = new ArrayList<>();

                //prefill object
                if (stored.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    dialog.bindSettings(stored.getJSONObject(index));
                }

                dialog.setListeners(new ResultCallback() {
                    @Override
                    public void onResult(JSONObject item) {
                        applyShortEdit(stored, index, list, item);
                    }
                });

                dialog.show();
            } catch (JSONException ex) {
                Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
            }
        }

        /**
         * Same as showScannerDialog, with ConfigDialog prefilled through initViewsFromJson, and
         * the result written through applyExtendedEdit.
         */
        public final void showLinkDialog(){
            int index = entryIndex(getAdapterPosition());
            final ConfigDialog dialog = new ConfigDialog(context);
            try {
                JSONArray stored = new JSONArray(exportConfigs());
                final ArrayList list = new ArrayList<>();

                if (stored.getJSONObject(index).getBoolean(StringDecoder.decode("", ""))) {
                    dialog.initViewsFromJson(stored.getJSONObject(index));
                }

                dialog.bindButtons(new ResultCallback() {
                    @Override
                    public void onResult(JSONObject item) {
                        applyExtendedEdit(stored, index, list, item);
                    }
                });

                dialog.show();
            }catch (JSONException ex){
                Logger2.log( StringDecoder.decode("", ""), ex.getMessage());
            }
        }

    }

    /**
     * Compares int fields against 1, 2 and 6 in turn, then against values other than 2 and 3,
     * returning a label for the first match. getInt throws JSONException for a missing or
     * non-numeric field, which bindItem turns into the error title.
     */
    private String getTypeLabel(JSONObject cfg) throws JSONException {
        if (cfg.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (cfg.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        } else if (cfg.getInt(StringDecoder.decode("", "")) == 6) {
            return StringDecoder.decode("", "");
        } else if (cfg.getInt(StringDecoder.decode("", "")) != 2 && cfg.getInt(StringDecoder.decode("", "")) != 3) {
            return StringDecoder.decode("", "");
        }

        return StringDecoder.decode("", "");
    }

    /**
     * Returns one of four labels for an int field of 0, 1, 2 or anything else; a missing field
     * throws.
     */
    private String getStatusLabel(JSONObject cfg) throws JSONException {
        if (cfg.getInt(StringDecoder.decode("", "")) == 0) {
            return StringDecoder.decode("", "");
        } else if (cfg.getInt(StringDecoder.decode("", "")) == 1) {
            return StringDecoder.decode("", "");
        } else if (cfg.getInt(StringDecoder.decode("", "")) == 2) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * The field holds two parts split by a separator: a time in milliseconds and a text appended
     * to the result. A time of 0 or a missing field gives an empty string. A non-numeric time or a
     * missing second part throws a runtime exception, not a JSONException.
     */
    public final String getExpiryText(JSONObject cfg) throws JSONException {
        if (cfg.has(StringDecoder.decode("", ""))) {
            long value = Long.parseLong(cfg.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
            String branding = cfg.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];

            if (value != 0) {
                Calendar cal = Calendar.getInstance();
                long now = cal.getTimeInMillis();
                cal.setTimeInMillis(now + DateUtils.DAY_IN_MILLIS);
                Format formatter = DateFormat.getDateInstance();
                // Integer division truncates toward zero: a time 36 hours ahead gives 1 day, and
                // one 12 hours in the past gives 0.
                long days = (value - now) / 1000L / 60L / 60L / 24L;
                String formattedDate = String.format(StringDecoder.decode("", ""), days, formatter.format(value));

                // The first format's output picks which of two formats builds the returned text.
                if (formattedDate.startsWith(StringDecoder.decode("", ""))) {
                    return String.format(StringDecoder.decode("", ""), days, formatter.format(value)) + branding;
                } else {
                    return String.format(StringDecoder.decode("", ""), days, formatter.format(value)) + branding;
                }
            }
        }
        return "";
    }

    /**
     * Uses the same first part as getExpiryText; a time of 0 never counts as expired.
     */
    private boolean hasExpired(JSONObject cfg) {
        try {
            if (cfg.has(StringDecoder.decode("", ""))) {
                long value = Long.parseLong(cfg.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                return value > 0 && isPastTime(value);
            }
        } catch (Exception ex) {
            // a malformed value counts as not expired
        }

        return false;
    }

    /**
     * Compares against the current wall-clock time in milliseconds; 0 means no time set.
     */
    private boolean isPastTime(long t) {
        if (t == 0) {
            return false;
        }

        Calendar cal = Calendar.getInstance();

        long now = cal.getTime().getTime();

        // A time equal to now already counts as past.
        return now >= t;
    }


    /**
     * Must be called before any import, edit, delete or row tap, since those paths call the
     * listener without a null check.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }


}
