/*
 * Persists profiles in the private "profiles" SharedPreferences. An ordered JSON array under
 * server_list holds the ids; each profile's JSON sits under profile_ plus its id, and its raw
 * configuration under raw_ plus its id. saveProfile and removeSubscription keep the list and the
 * per-id entries in step. decodeProfile, findSubscription and routingRulesets read JSON back
 * through JsonHelper and return null when the key is absent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.SubscriptionItem;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

/**
 * The imported server configurations (profiles), their raw configurations, the selected one, the subscriptions and
 * the routing rule sets, kept as JSON in the app's "profiles" preferences.
 */
public final class ProfileStore {

    public static final ProfileStore INSTANCE = new ProfileStore();

    private static final String SERVER_LIST = "server_list";
    private static final String SELECTED = "selected_server";
    private static final String PROFILE = "profile_";
    private static final String RAW = "raw_";
    private static final String SUBSCRIPTION = "subscription_";
    private static final String RULESETS = "routing_rulesets";

    private ProfileStore() {
    }

    /**
     * Each call fetches the preferences through the application instance, which must exist before
     * any store method runs.
     */
    private SharedPreferences prefs() {
        return PrideVexApplication.getInstance().getSharedPreferences("profiles", Context.MODE_PRIVATE);
    }

    /** The settings the parsers read. */
    public SharedPreferences getSettings() {
        return PrideVexApplication.getDefaultPrefs();
    }

    /** The app's MMKV settings store. */
    public MMKV settingsStorage() {
        return MmkvFactory.INSTANCE.invoke();
    }

    public void setSubscriptionFilter(String filter) {
        prefs().edit().putString("subscription_filter", filter).apply();
    }

    public void setAutoSelect(boolean autoSelect) {
        prefs().edit().putBoolean("auto_select", autoSelect).apply();
    }

    public List<String> serverList() {
        String json = prefs().getString(SERVER_LIST, "[]");
        // A missing list reads as an empty array. The result is a mutable copy that callers may
        // change before saving it back.
        return new ArrayList<>(Arrays.asList(JsonHelper.INSTANCE.fromJson(json, String[].class)));
    }

    private void saveServerList(List<String> guids) {
        prefs().edit().putString(SERVER_LIST, JsonHelper.INSTANCE.toJson(guids)).apply();
    }

    public ProfileItem decodeProfile(String guid) {
        String json = prefs().getString(PROFILE + guid, null);
        return json == null ? null : JsonHelper.INSTANCE.fromJson(json, ProfileItem.class);
    }

    public String decodeRawConfig(String guid) {
        return prefs().getString(RAW + guid, null);
    }

    /** Saves the profile under its key (a new one when empty) and lists it; returns the key. */
    public String saveProfile(String key, ProfileItem item) {
        // A null or empty key gets a new UUID with its dashes removed, 32 hex characters. An
        // existing key overwrites that profile's JSON in place.
        String guid = key == null || key.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : key;
        prefs().edit().putString(PROFILE + guid, JsonHelper.INSTANCE.toJson(item)).apply();
        List<String> guids = serverList();
        // The id is appended only once, so overwriting a listed profile keeps its position in the
        // list.
        if (!guids.contains(guid)) {
            guids.add(guid);
            saveServerList(guids);
        }
        return guid;
    }

    public void putProfile(String guid, String rawConfig) {
        prefs().edit().putString(RAW + guid, rawConfig).apply();
    }

    /** Removes the profiles that came from the subscription. */
    public void removeSubscription(String subscriptionId) {
        List<String> guids = serverList();
        // The loop runs over a copy because matching ids are removed from guids during it. All
        // profile and raw removals go through one editor, and the shortened list is saved
        // afterwards. A null subscriptionId throws NullPointerException on the first stored
        // profile.
        SharedPreferences.Editor editor = prefs().edit();
        for (String guid : new ArrayList<>(guids)) {
            ProfileItem item = decodeProfile(guid);
            if (item != null && subscriptionId.equals(item.getSubscriptionId())) {
                guids.remove(guid);
                editor.remove(PROFILE + guid).remove(RAW + guid);
            }
        }
        editor.apply();
        saveServerList(guids);
    }

    public String selectedServer() {
        return prefs().getString(SELECTED, null);
    }

    public void setSelectedServer(String guid) {
        prefs().edit().putString(SELECTED, guid).apply();
    }

    public SubscriptionItem findSubscription(String subscriptionId) {
        String json = prefs().getString(SUBSCRIPTION + subscriptionId, null);
        return json == null ? null : JsonHelper.INSTANCE.fromJson(json, SubscriptionItem.class);
    }

    public List<RulesetItem> routingRulesets() {
        String json = prefs().getString(RULESETS, null);
        // Returns a fixed-size list view of the stored array, or null when no rule sets are
        // stored.
        return json == null ? null : Arrays.asList(JsonHelper.INSTANCE.fromJson(json, RulesetItem[].class));
    }
}
