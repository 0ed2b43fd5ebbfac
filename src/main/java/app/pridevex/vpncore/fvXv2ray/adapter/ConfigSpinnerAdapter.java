/*
 * Shows a searchable, draggable list of JSON entries kept in shared preferences and lets the user
 * reorder them or pick one, in one of two modes given by an intent extra. onCreate reads the mode,
 * builds the rows through buildItems, and passes ConfigItem wrappers to ConfigAdapter. buildItems
 * reads its rows from loadFilteredNetworks or loadNetworks. Drag ends and selections write the
 * exported JSON order and the chosen index back through saveSelection. A pick stores the entry's
 * index and closes the screen. Search text, drag mode and the node filter are kept in the prefs
 * and editor fields that every handler reads and writes, so refreshDragList, updateSearchState and
 * updateTabColors redraw from that stored state.
 */
package app.pridevex.vpncore.fvXv2ray.adapter;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import app.pridevex.vpncore.v2ray.view.swipe.ConfigAdapter;
import app.pridevex.vpncore.v2ray.view.swipe.DragListView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AnimationRes;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.ColorRes;
import unnamed.ColorResolver;
import unnamed.ConfigItem;
import unnamed.DrawableRes;
import unnamed.EncodedStrings;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.LogUtils;
import unnamed.Logger2;
import androidx.appcompat.widget.PopupMenu;
import unnamed.ProfileEntry;
import unnamed.StringDecoder;

/**
 * An activity despite its name: it owns the layout, the list view and all listeners, and holds
 * state in these public fields that the handlers in onCreate share.
 */
public class ConfigSpinnerAdapter extends BaseActivity implements EncodedStrings {
    
    public AppSettings settings;
    public SharedPreferences prefs;
    /**
     * One editor is shared by every handler, and each put is followed by apply, so writes are
     * committed asynchronously one key at a time.
     */
    public SharedPreferences.Editor editor;
    public DragListView dragList;
    public TextView tab1Label, tab2Label;
    public LinearLayout tab1Layout, tab2Layout;
    public ImageView clearButton, searchButton;
    public View dragHint;
    public EditText searchInput;
    /**
     * The mode extra drives every branch below, and it is also passed to Integer.parseInt for the
     * adapter, so it must hold a numeric string.
     */
    public String mode;
    public ConfigAdapter dragAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass is initialised first; settings and prefs are read before any view work
        // because theme and colours depend on them.
        super.onCreate(savedInstanceState);

        settings = AppSettings.getInstance(this);
        prefs = PrideVexApplication.getAppPrefs();
        editor = prefs.edit();

        // The theme is set before setContentView so the inflated layout uses the chosen light or
        // dark theme.
        setTheme(settings.isExperimental()
                ? AnimationRes.darkTheme
                : AnimationRes.lightTheme);
        setContentView(LayoutIds.activityLayout);

        Bundle args = getIntent().getExtras();

        // Without extras there is no mode to show, so the screen closes and the return skips all
        // view setup below.
        if(args == null){
            finish();
            return;
        }

        searchInput = findViewById(IdRes.searchInputId);
        dragList = findViewById(IdRes.dragListId);
        TextView titleView = findViewById(IdRes.titleId);
        View filterBar = findViewById(IdRes.filterBarId);
        dragHint = findViewById(IdRes.dragHintId);

        // Only sizes and colours are set here; list content is not built until the adapter is
        // created further down.
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        titleView.setTextColor(
                settings.isExperimental()
                        ? Color.BLACK
                        : Color.WHITE);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this);

        // Mode is read under a decoded key; a missing value gives null, which matches neither
        // branch below.
        mode = args.getString(StringDecoder.decode("",""));

        // The first decoded mode shows the filter bar and the second hides it; any other mode
        // leaves title and bar as the layout defines them.
        if(Objects.equals(mode,StringDecoder.decode("",""))){

            titleView.setText(StringDecoder.decode("",""));
            filterBar.setVisibility(View.VISIBLE);

        }else if(Objects.equals(mode,StringDecoder.decode("",""))){

            titleView.setText(StringDecoder.decode("",""));
            filterBar.setVisibility(View.GONE);
        }

        dragList.setBackgroundColor(Color.TRANSPARENT);
        ((TextView)findViewById(IdRes.titleTextId)).setTextColor(!settings.isExperimental() ?
                Color.WHITE : Color.BLACK);
        ((TextView) findViewById(IdRes.headerTextId)).setTextColor(settings.getPreferredIcon());
        ((TextView) findViewById(IdRes.headerLeftTextId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        ((TextView) findViewById(IdRes.headerRightTextId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        findViewById(IdRes.bottomBarId).setBackgroundColor(
                settings.getStoredPort());
        findViewById(IdRes.rootId).setBackgroundColor(
                settings.isExperimental() ? ColorResolver.resolve(
                        this, ColorRes.colorBackground) : Color.WHITE);
        // The drag hint shows only while drag mode is stored as on; refreshDragList repeats this
        // check after each rebuild.
        dragHint.setVisibility(
                prefs.getBoolean(keyDragMode, false)
                        ? View.VISIBLE : View.GONE);

        dragList.getRecyclerView().setVerticalScrollBarEnabled(false);
        dragList.setLayoutManager(layoutManager);
        // buildItems both returns the rows and refills the items field that onPicked later
        // searches; a non-numeric mode makes parseInt throw here.
        dragAdapter = new ConfigAdapter(
                this,
                buildItems(mode),
                LayoutIds.itemLayout,
                IdRes.itemTextId,
                Integer.parseInt(mode)
        );

        dragList.setAdapter(dragAdapter, true);
        dragList.setCanDragHorizontally(false);
        dragList.setCanDragVertically(true);
        // When a drag finishes, the adapter's exported JSON order is saved, and the drop position
        // becomes the stored selected position.
        dragList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                saveSelection(dragAdapter.exportConfigs(), toPosition);
            }
        });

        clearButton = findViewById(IdRes.clearButtonId);
        searchButton = findViewById(IdRes.searchButtonId);
        RelativeLayout tab1 = findViewById(IdRes.tab1ContainerId);
        RelativeLayout tab2 = findViewById(IdRes.tab2ContainerId);

        // The search text is stored per mode, under a decoded prefix plus the mode string, so each
        // mode restores its own last query.
        searchInput.setText(prefs.getString(StringDecoder.decode("","") + mode, ""));
        // initTabs has to run after dragAdapter is assigned, because it calls refreshDragList with
        // it. It also sets the tab fields that updateTabColors and updateSearchState use later.
        initTabs();

        dragAdapter.setListener(new ConfigAdapter.Listener() {
            @Override
            public void onSelected(int position) {
                // A tap saves the current exported order with this position as the selection, then
                // scrolls the list to it.
                saveSelection(dragAdapter.exportConfigs(), position);
                dragList.getRecyclerView().scrollToPosition(position);
                applyFilter(
                        Objects.equals(mode, StringDecoder.decode("","")),
                        prefs.getString(StringDecoder.decode("",""), StringDecoder.decode("",""))
                );
            }

            @Override
            public void onPicked(String value) {
                // Refills items from stored data before the lookup; the returned row list is not
                // used here.
                buildItems(mode);
                // position stays 0 when no name matches. The loop does not break, so with
                // duplicate names the last match wins: for entries A at 0, B at 1 and A at 2,
                // picking A gives 2.
                int position = 0;
                // Look up the stored index of the chosen entry by its name
                for (ProfileEntry i : items) {
                    String name = i.getName();
                    int index = i.getIndex();
                    if (name.equals(value))
                        position = index;
                }

                // The first mode stores the index as the config position and clears a decoded
                // flag; the second also records the network name. Both close the screen.
                if (Objects.equals(mode, StringDecoder.decode("", ""))) {
                    editor.putInt(keyConfigPosition, position).apply();
                    editor.putBoolean(StringDecoder.decode("", ""), false).apply();
                } else if (Objects.equals(mode, StringDecoder.decode("", ""))) {
                    settings.setNetworkName(value);
                    editor.putInt(keyNetworkPosition, position).apply();
                }
                finish();
            }
        });

        // The keyboard action persists the trimmed query, filters, and rebuilds the list. It then
        // shows the filter bar only when a stored flag is on, the mode matches, and at least two
        // filtered rows remain.
        searchInput.setOnEditorActionListener(
                (v, actionId, event) -> {
                    String query = searchInput.getText().toString().trim();
                    editor.putString(StringDecoder.decode("", "") + mode, query).apply();

                    // Whitespace-only input trims to empty, so both branches end up calling filter
                    // with the trimmed text.
                    if (TextUtils.isEmpty(query))
                        dragAdapter.filter("");
                    else
                        dragAdapter.filter(query);

                    refreshDragList(dragList, dragAdapter);
                    filterBar.setVisibility(
                            prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                                    Objects.equals(mode, StringDecoder.decode("", "")) &&
                                    dragAdapter.getFilteredItems().size() >= 2
                                    ? View.VISIBLE : View.GONE
                    );
                    hideKeyboard(v);
                    // Returning false leaves the editor's default action handling in place.
                    return false;
                }
        );

        // Runs on every edit, including the clear in the clear button's handler and the restore at
        // startup. Button visibility uses the raw length, so spaces alone show the buttons while
        // the filter gets an empty query.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = searchInput.getText().toString().trim();
                editor.putString(StringDecoder.decode("", "") + mode, query).apply();
                clearButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);
                searchButton.setVisibility(searchInput.length() > 0 ? View.VISIBLE : View.GONE);

                if (TextUtils.isEmpty(query))
                    dragAdapter.filter("");
                else
                    dragAdapter.filter(query);

                refreshDragList(dragList, dragAdapter);
                filterBar.setVisibility(
                        prefs.getBoolean(StringDecoder.decode("", ""), false) &&
                                Objects.equals(mode, StringDecoder.decode("", "")) &&
                                dragAdapter.getFilteredItems().size() >= 2
                                ? View.VISIBLE : View.GONE
                );
            }

            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(v -> {
            // Clearing the text fires onTextChanged, which already stores the empty query; the
            // explicit put below writes the same empty value again.
            searchInput.getText().clear();
            editor.putString(StringDecoder.decode("","") + mode, "").apply();
            // The list scrolls back to the stored position only when updateSearchState reports
            // neither a search query nor the node filter as active.
            if(updateSearchState())
                dragList.getRecyclerView().scrollToPosition(
                        Objects.equals(mode,StringDecoder.decode("",""))
                                ? prefs.getInt(keyConfigPosition,0)
                                : getNetworkPositionN());
        });

        // Same filtering as the keyboard action, but the filter bar visibility is left unchanged.
        searchButton.setOnClickListener(v -> {
            String query = searchInput.getText().toString().trim();
            editor.putString(StringDecoder.decode("", "") + mode, query).apply();

            if (TextUtils.isEmpty(query))
                dragAdapter.filter("");
            else
                dragAdapter.filter(query);

            refreshDragList(dragList, dragAdapter);
            hideKeyboard(v);
        });

        // The bar's background mirrors a decoded stored flag. Tapping it sets that flag to true
        // and closes the screen.
        filterBar.setBackgroundResource(
                prefs.getBoolean(StringDecoder.decode("",""), false)
                        ? DrawableRes.toggleOn
                        : DrawableRes.toggleOff);
        filterBar.setOnClickListener(v -> {
            editor.putBoolean(StringDecoder.decode("",""), true).apply();
            finish();
        });
        tab1.setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));
        tab2.setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));
        findViewById(IdRes.menuButtonId).setBackgroundResource(
                settings.isExperimental() ? DrawableRes.backgroundLight : DrawableRes.backgroundDark);
        ((TextView)findViewById(IdRes.tabTextId)).setTextColor(settings.getStoredPort());
        // The first tab container simply closes the screen.
        tab1.setOnClickListener(v -> finish());
        initMenuButton();

        // Initial pass: applies any restored query or node filter, and scrolls to the saved
        // position only when neither is active.
        if(updateSearchState())
            dragList.getRecyclerView().scrollToPosition(
                    Objects.equals(mode,StringDecoder.decode("",""))
                            ? prefs.getInt(keyConfigPosition,0)
                            : getNetworkPositionN()
            );

        // Final filter bar state: it shows only when a stored flag is on and the mode matches, and
        // then only with two or more filtered rows.
        if(prefs.getBoolean(StringDecoder.decode("",""), false) &&
                Objects.equals(mode,StringDecoder.decode("",""))){

            filterBar.setVisibility(
                    dragAdapter.getFilteredItems().size() >= 2
                            ? View.VISIBLE
                            : View.GONE
            );
        }else {

            filterBar.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard(View v) {
        // The input method service is looked up by a decoded name, and the keyboard is hidden for
        // the window that holds the given view.
        InputMethodManager imm =
                (InputMethodManager)
                        getSystemService(StringDecoder.decode("",""));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public final void initMenuButton() {
        findViewById(IdRes.menuButtonId)
                .setOnClickListener(view ->
                        showPopupMenu(view));
    }

    /**
     * Builds the menu each time it opens; each item uses the same number for group, id and order,
     * and the click handler branches on those ids.
     */
    private void showPopupMenu(
            View anchor
    ) {
        // Drag mode is captured when the menu is built, so item 0 toggles from the state shown
        // when it opened.
        boolean dragMode =
                prefs.getBoolean(keyDragMode, false);
        PopupMenu popupMenu =
                new PopupMenu(this, anchor);
        popupMenu.getMenu()
                .add(
                        0,
                        0,
                        0,
                        dragMode
                                ? StringDecoder.decode("","")
                                : StringDecoder.decode("","")
                );
        // Item 1's label depends on settings.getLastMessage, a stored int and the mode. Item 2 is
        // added only in the last branch, and only for one mode.
        if(settings.getLastMessage().equals(StringDecoder.decode("",""))){
            if(Objects.equals(mode, StringDecoder.decode("",""))){
                popupMenu.getMenu().add(1, 1, 1,
                        StringDecoder.decode("",""));
            }else {
                popupMenu.getMenu().add(1, 1, 1,
                        StringDecoder.decode("",""));
            }
        }else {
            if(prefs.getInt(StringDecoder.decode("",""), 0) != 0
                    && !settings.getLastMessage().equals(StringDecoder.decode("",""))){
                if(Objects.equals(mode, StringDecoder.decode("",""))){
                    popupMenu.getMenu().add(1, 1, 1,
                            StringDecoder.decode("",""));
                }else {
                    popupMenu.getMenu().add(1, 1, 1,
                            StringDecoder.decode("",""));
                }
            }
            else{
                if(Objects.equals(mode, StringDecoder.decode("",""))){
                    popupMenu.getMenu().add(1, 1, 1,
                            StringDecoder.decode("",""));
                }else {
                    popupMenu.getMenu().add(1, 1, 1,
                            StringDecoder.decode("",""));
                }
                if(Objects.equals(mode, StringDecoder.decode("",""))){
                    popupMenu.getMenu().add(2, 2, 2,
                            StringDecoder.decode("",""));
                }
            }
        }

        // Item 3 is added in every case.
        popupMenu.getMenu().add(3, 3, 3,
                StringDecoder.decode("",""));
        popupMenu.setOnMenuItemClickListener(
                (MenuItem item) -> {
                    if (item.getItemId() == 0) {
                        // Either branch stores the new drag mode, then refreshDragList rebuilds
                        // the list and updates the hint for it.
                        if (dragMode) {
                            editor.putBoolean(keyDragMode, false).apply();
                            refreshDragList(dragList, dragAdapter);
                        } else {
                            editor.putBoolean(keyDragMode, true).apply();
                            refreshDragList(dragList, dragAdapter);
                        }
                    }
                    else if (item.getItemId() == 1) {
                        if (dragAdapter != null) {
                            // cycleMode's boolean result picks the link import over the scanner
                            // import.
                            if (dragAdapter.cycleMode())
                                dragAdapter.importFromLink();
                            else
                                dragAdapter.importFromScanner();
                        }
                    }
                    else if (item.getItemId() == 2) {
                        if (dragAdapter != null)
                            dragAdapter.importFromFile();
                    }
                    else if (item.getItemId() == 3) {
                        if (dragAdapter != null)
                            dragAdapter.importFromClipboard();
                    }
                    popupMenu.dismiss();
                    // Returning false reports the click as not consumed; the menu is dismissed
                    // explicitly just above.
                    return false;
                }
        );

        popupMenu.show();
    }

    // Applies the current search or node filter; returns true when neither is active
    public final boolean updateSearchState() {
        String query =
                searchInput.getText().toString().trim();
        String savedQuery =
                prefs.getString(keyNodeFilter, "");
        clearButton.setVisibility(
                query.isEmpty()
                        ? View.GONE
                        : View.VISIBLE);
        searchButton.setVisibility(
                query.isEmpty()
                        ? View.GONE
                        : View.VISIBLE);
        // When the node filter flag is on and the mode matches, the saved node filter takes
        // priority over any typed query.
        if (
                prefs.getBoolean(keyNodeFilterActive, false)
                        && StringDecoder.decode("","")
                        .equals(mode)
        ) {
            dragAdapter.filter(savedQuery);
        } else {
            if (!TextUtils.isEmpty(query))
                dragAdapter.filter(query);
            else
                dragAdapter.filter("");
        }
        updateTabColors();
        // With the node filter flag on but the mode not matching, the typed query is applied, yet
        // this still returns false.
        return TextUtils.isEmpty(query)
                && !prefs.getBoolean(keyNodeFilterActive, false);
    }

    public final void applyFilter(boolean active, String search) {
    }

    /**
     * Rebuilds the list binding with a fresh layout manager, re-applies the vertical-only drag
     * settings, and syncs the hint. It then scrolls to the stored position; the choice of position
     * follows the mode field, not the parameters.
     */
    public final void refreshDragList(
            DragListView list,
            ConfigAdapter adapter
    ) {
        LinearLayoutManager l = new LinearLayoutManager(this);
        dragHint.setVisibility(
                prefs
                        .getBoolean(keyDragMode, false)
                        ? View.VISIBLE
                        : View.GONE
        );
        list.setLayoutManager(l);
        list.setAdapter(adapter, true);
        list.setCanDragHorizontally(false);
        list.setCanDragVertically(true);

        l.scrollToPosition(
                Objects.equals(
                        mode, StringDecoder.decode(
                                "",""))
                        ? prefs.getInt(keyConfigPosition, 0)
                        : getNetworkPositionN()
        );
    }

    public int getNetworkPositionN() {
        try {
            // The stored network array is parsed, falling back to a decoded default when the key
            // is absent; a parse error ends in the final return 0.
            JSONArray allNetworks =
                    new JSONArray(
                            prefs.getString(
                                    keyNetworks,
                                    StringDecoder.decode("","")));
            String networkName = settings.getNetworkName();
            // Without a current network name there is nothing to match, so index 0 is used.
            if (networkName == null || networkName.isEmpty())
                return 0;
            for (int i = 0; i < allNetworks.length(); i++) {
                JSONObject o = allNetworks.getJSONObject(i);
                String networkNameManual =
                        o.optString(
                                StringDecoder.decode("",""), "");
                // Matching ignores case, and the first match wins: for stored names Home and Work,
                // a current name of work returns 1.
                if (networkNameManual.equalsIgnoreCase(networkName))
                    return i;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final void updateTabColors() {
        // In this mode the hidden-tabs view is hidden and nothing else changes.
        if (StringDecoder.decode("","").equals(mode)) {
            findViewById(IdRes.hiddenTabsId).setVisibility(View.GONE);
            return;
        }

        // The two tabs take opposite tint and text colours, so the active tab stands out. The menu
        // button is hidden while the node filter is active. tab1Layout and tab2Layout must already
        // be set by initTabs.
        if (StringDecoder.decode("","").equals(mode)) {
            boolean networkActive = prefs.getBoolean(keyNodeFilterActive, false);
            tab1Layout.setBackgroundTintList(ColorStateList.valueOf(networkActive
                    ? settings.getStoredPort()
                    : settings.getIconColor()));
            tab2Layout.setBackgroundTintList(ColorStateList.valueOf(networkActive
                    ? settings.getIconColor()
                    : settings.getStoredPort()));
            findViewById(IdRes.hiddenTabsId).setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));
            tab1Label.setTextColor(networkActive
                    ? ColorResolver.resolve(this, ColorRes.colorText)
                    : settings.getStoredPort());
            tab2Label.setTextColor(networkActive
                    ? settings.getStoredPort()
                    : ColorResolver.resolve(this, ColorRes.colorText));
            findViewById(IdRes.menuButtonId).setVisibility(networkActive
                    ? View.GONE : View.VISIBLE);
        }
    }

    public final void initTabs() {
        // The selected node is read once, so the first tab's handler keeps using this value until
        // the screen is recreated.
        String selectedNode = prefs.getString(keySelectedNode, "");
        tab1Layout = findViewById(IdRes.tab1LayoutId);
        tab2Layout = findViewById(IdRes.tab2LayoutId);
        tab1Label = findViewById(IdRes.tab1LabelId);
        tab2Label = findViewById(IdRes.tab2LabelId);
        tab1Label.setText(StringDecoder.decode("",""));
        // dragAdapter must already exist, since it is rebound here before the tab colours are set.
        refreshDragList(dragList, dragAdapter);
        updateTabColors();

        tab1Layout.setOnClickListener(v -> {
            // With no selected node, the first tab only clears the filter and leaves the stored
            // flag unchanged. Otherwise it stores the node as the filter and turns the flag on.
            if (TextUtils.isEmpty(selectedNode)) {
                dragAdapter.filter("");
            } else {
                dragAdapter.filter(selectedNode);
                editor.putString(keyNodeFilter, selectedNode).apply();
                editor.putBoolean(keyNodeFilterActive, true).apply();
            }
            updateTabColors();
            scrollToCurrent(v);
        });

        tab2Layout.setOnClickListener(v -> {
            // The second tab clears both the filter text and the flag, so updateSearchState will
            // then fall back to the typed query.
            dragAdapter.filter("");
            editor.putString(keyNodeFilter, "").apply();
            editor.putBoolean(keyNodeFilterActive, false).apply();
            updateTabColors();
            scrollToCurrent(v);
        });
    }

    private void scrollToCurrent(
            View v
    ) {

        // Hides the keyboard, then installs a new layout manager and scrolls to the stored
        // position. Unlike refreshDragList, it does not re-set the adapter.
        InputMethodManager imm =
                (InputMethodManager)
                        getSystemService(StringDecoder.decode("",""));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        LinearLayoutManager l = new LinearLayoutManager(this);
        dragList.setLayoutManager(l);
        l.scrollToPosition(
                Objects.equals(
                        mode, StringDecoder.decode(
                                "",""))
                        ? prefs.getInt(keyConfigPosition, 0)
                        : getNetworkPositionN()
        );
    }

    public JSONArray loadNetworks() {
        try {
            // Copies each stored element into a new array. getJSONObject throws on any non-object
            // element, which leads to logging and a null result.
            JSONArray temp = new JSONArray();
            JSONArray allNetworks =
                    new JSONArray(
                            prefs.getString(keyNetworks,
                                    StringDecoder.decode("","")));
            for (int i = 0; i < allNetworks.length(); i++)
                temp.put(allNetworks.getJSONObject(i));
            return temp;
        } catch (JSONException exception) {
            LogUtils.error(StringDecoder.decode("",""), exception.getMessage());
        }
        return null;
    }

    // Returns the stored entries whose type matches the selected filter type
    public JSONArray loadFilteredNetworks() {
        try {
            JSONArray temp = new JSONArray();
            // The filter type is a stored int defaulting to 0. Each branch keeps the entries whose
            // decoded type field equals that number; any other type value returns an empty array.
            int filterType = prefs.getInt(StringDecoder.decode("",""), 0);
            if (filterType == 0) {
                JSONArray routes =
                        new JSONArray(prefs.getString(
                                StringDecoder.decode(
                                        "",""),
                                StringDecoder.decode(
                                        "","")));
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject route = routes.getJSONObject(i);
                    if (route.getInt(StringDecoder.decode("","")) == 0)
                        temp.put(route);
                }
            } else if (filterType == 1) {

                // For example, with type 1 and stored types 0, 1, 1, two entries are kept and the
                // flag below is stored as true.
                JSONArray routes =
                        new JSONArray(prefs.getString(
                                StringDecoder.decode("",""),
                                StringDecoder.decode("","")));
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject route = routes.getJSONObject(i);
                    if (route.getInt(StringDecoder.decode("","")) == 1)
                        temp.put(route);
                }
            } else if (filterType == 2) {

                JSONArray networks =
                        new JSONArray(prefs.getString(
                                StringDecoder.decode("",""),
                                StringDecoder.decode("","")));
                for (int i = 0; i < networks.length(); i++) {
                    JSONObject net = networks.getJSONObject(i);
                    if (net.getInt(StringDecoder.decode("","")) == 2)
                        temp.put(net);
                }
            } else if (filterType == 3) {

                JSONArray gamesTunnels =
                        new JSONArray(prefs.getString(
                                StringDecoder.decode("",""),
                                StringDecoder.decode("","")));
                // Type 3 also needs a decoded field equal to a value read from the currently
                // selected network, found by getNetworkPositionN. Entries without that field are
                // skipped by the has check.
                int netPos =
                        loadNetworks()
                                .getJSONObject(getNetworkPositionN())
                                .getInt(StringDecoder.decode("",""));
                for (int i = 0; i < gamesTunnels.length(); i++) {
                    JSONObject t = gamesTunnels.getJSONObject(i);
                    if (t.getInt(StringDecoder.decode("","")) == 3
                            && t.has(StringDecoder.decode("",""))
                            && t.getInt(StringDecoder.decode("",""))
                            == netPos)
                        temp.put(t);
                }
            } else if (filterType == 4) {

                JSONArray dnsTunnels =
                        new JSONArray(prefs.getString(
                                StringDecoder.decode("",""),
                                StringDecoder.decode("","")));
                for (int i = 0; i < dnsTunnels.length(); i++) {
                    JSONObject t = dnsTunnels.getJSONObject(i);
                    if (t.getInt(StringDecoder.decode("","")) == 4)
                        temp.put(t);
                }
            }
            // Stores whether two or more entries matched, under a decoded key.
            editor.putBoolean(StringDecoder.decode("",""), temp.length() >= 2).apply();
            return temp;
        } catch (JSONException exception) {
            // On a JSON error, two decoded flags are reset to false before logging, and null is
            // returned.
            editor.putBoolean(StringDecoder.decode("",""), false).apply();
            editor.putBoolean(StringDecoder.decode("",""), false).apply();
            LogUtils.error(StringDecoder.decode("",""), exception.getMessage());
        }
        return null;
    }
    /**
     * Name and index pairs rebuilt by every buildItems call; onPicked searches them to turn a
     * picked name into a stored index.
     */
    public final ArrayList<ProfileEntry> items = new ArrayList<>();
    public final ArrayList buildItems(String m) {
        final ArrayList<ConfigItem> list = new ArrayList<>();
        items.clear();
        try {
            JSONArray array = null;
            // The mode picks the source: the first decoded mode reads the type-filtered entries,
            // the second reads all networks, and any other mode leaves the array null.
            if (Objects.equals(m, StringDecoder.decode("", "")))
                array = loadFilteredNetworks();
            else if (Objects.equals(m, StringDecoder.decode("", "")))
                array = loadNetworks();

            for (int i = 0; i < array.length(); i++) {
                // Each row's name comes from a decoded string field. The loop index becomes both
                // the ProfileEntry index and the ConfigItem id, while the ConfigItem text is the
                // entry's full JSON.
                String name = array.getJSONObject(i).getString(StringDecoder.decode("", ""));
                items.add(new ProfileEntry(name, i));
                list.add(new ConfigItem((long) i, array.getJSONObject(i).toString()));
            }

            return list;

        } catch (Exception e) {
            return null;
        }
    }

    public final void saveSelection(String list, int initial) {
        try {
            // In the first mode, the position is saved first, and then the destination key is
            // chosen from the stored filter type (0, 4, 1, 2 or 3). Any other type keeps the
            // initial decoded key.
            if (Objects.equals(mode, StringDecoder.decode("","")))
            {
                String populatedKey = StringDecoder.decode("","");

                editor.putInt(keyConfigPosition, initial).apply();
                if (prefs.getInt(StringDecoder.decode("",""), 0) == 0)
                    populatedKey = StringDecoder.decode("","");
                else if (prefs.getInt(StringDecoder.decode("",""), 0) == 4)
                    populatedKey = StringDecoder.decode("","");
                else if (prefs.getInt(StringDecoder.decode("",""), 0) == 1)
                    populatedKey = StringDecoder.decode("","");
                else if (prefs.getInt(StringDecoder.decode("",""), 0) == 2)
                    populatedKey = StringDecoder.decode("","");
                else if (prefs.getInt(StringDecoder.decode("",""), 0) == 3)
                    populatedKey = StringDecoder.decode("","");

                // The exported list replaces the whole stored array under the chosen key, so the
                // dragged order is the new stored order.
                editor.putString(populatedKey, list).apply();
                return;
            }

            // In the second mode, the position and the full network array are stored directly;
            // exceptions in either mode are ignored.
            if (Objects.equals(mode, StringDecoder.decode("", ""))) {
                editor.putInt(keyNetworkPosition, initial).apply();
                editor.putString(keyNetworks, list).apply();
            }
        } catch (Exception ignored) {
        }
    }
}
