/*
 * Answers questions about stored server profiles held by ProfileStore. It reads a numeric setting
 * with a fallback and finds a profile by its remarks. It also checks whether the selected server
 * sends a given domain or IP entry to a given outbound tag, reading the parsed raw JSON for custom
 * profiles and the stored routing rulesets for all others.
 */
package unnamed;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.util.Utils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileHelper {

    public static final ProfileHelper INSTANCE = new ProfileHelper();

    /**
     * Reads a string under a StringDecoder key from settings storage and passes it to
     * Utils.parseInt, with a fallback parsed from another decoded string. When there is no storage
     * the value passed is null. Integer.parseInt throws NumberFormatException if the fallback text
     * is not an integer.
     */
    public final int readStoredIndex() {
        Utils utils = Utils.INSTANCE;
        MMKV storage = ProfileStore.INSTANCE.settingsStorage();
        return utils.parseInt(storage != null ? storage.decodeString(StringDecoder.decode("", "")) : null, Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * Scans server guids in list order and decodes each profile, so the first match wins when
     * remarks repeat. Guids whose profile fails to decode are skipped, and null remarks returns
     * null without reading storage.
     */
    public final ProfileItem findProfileByRemarks(String remarks) {
        if (remarks == null) {
            return null;
        }
        for (String guid : (List<String>) ProfileStore.INSTANCE.serverList()) {
            ProfileItem item = ProfileStore.INSTANCE.decodeProfile(guid);
            if (item != null && Intrinsics.areEqual(item.getRemarks(), remarks)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Performs the same lookup as readStoredIndex.
     */
    public final int readStoredIndexAlt() {
        Utils utils = Utils.INSTANCE;
        MMKV storage = ProfileStore.INSTANCE.settingsStorage();
        return utils.parseInt(storage != null ? storage.decodeString(StringDecoder.decode("", "")) : null, Integer.parseInt(StringDecoder.decode("", "")));
    }

    /**
     * Returns true when a rule for the selected server has the decoded outbound tag and lists the
     * decoded entry in its domain or ip list. No selection, or a profile that does not decode,
     * gives false.
     */
    public final boolean hasBypassRule() {
        String selectedGuid = ProfileStore.INSTANCE.selectedServer();
        Boolean bool = null;
        if (selectedGuid == null) {
            return false;
        }
        ProfileItem item = ProfileStore.INSTANCE.decodeProfile(selectedGuid);
        if (item == null) {
            return false;
        }
        if (item.getConfigType() == EConfigType.CUSTOM) {
            String rawConfig = ProfileStore.INSTANCE.decodeRawConfig(selectedGuid);
            if (rawConfig == null) {
                return false;
            }
            // The whole raw config is parsed on each call, and only its routing rules are
            // examined.
            Iterable rules = ((V2rayConfig) JsonHelper.INSTANCE.fromJson(rawConfig, V2rayConfig.class)).getRouting().getRules();
            ArrayList<V2rayConfig.RoutingBean.RulesBean> arrayList = new ArrayList<>();
            for (Object next : rules) {
                if (Intrinsics.areEqual(((V2rayConfig.RoutingBean.RulesBean) next).getOutboundTag(), StringDecoder.decode("", ""))) {
                    arrayList.add((V2rayConfig.RoutingBean.RulesBean) next);
                }
            }
            // A rule whose domain and ip lists are both null is passed over.
            if (!arrayList.isEmpty()) {
                for (V2rayConfig.RoutingBean.RulesBean rulesBean : arrayList) {
                    ArrayList<String> domain = rulesBean.getDomain();
                    if (domain != null && domain.contains(StringDecoder.decode("", ""))) {
                        return true;
                    }
                    ArrayList<String> ip = rulesBean.getIp();
                    if (ip != null && ip.contains(StringDecoder.decode("", ""))) {
                        return true;
                    }
                }
            }
            return false;
        }
        Iterable<RulesetItem> rulesets = ProfileStore.INSTANCE.routingRulesets();
        if (rulesets != null) {
            ArrayList<RulesetItem> arrayList2 = new ArrayList<>();
            for (RulesetItem next2 : rulesets) {
                // Disabled rulesets are ignored even when their tag and entries match.
                if (next2.getEnabled()) {
                    if (Intrinsics.areEqual(next2.getOutboundTag(), StringDecoder.decode("", ""))) {
                        arrayList2.add(next2);
                    }
                }
            }
            // bool stays null when routingRulesets returns null, and areEqual(null, true) is then
            // false. Once rulesets exist, bool starts at false and the break stops at the first
            // hit.
            bool = false;
            if (!arrayList2.isEmpty()) {
                for (RulesetItem rulesetItem : arrayList2) {
                    List<String> domain = rulesetItem.getDomain();
                    if (domain != null && domain.contains(StringDecoder.decode("", ""))) {
                        bool = true;
                        break;
                    }
                    List<String> ip = rulesetItem.getIp();
                    if (ip != null && ip.contains(StringDecoder.decode("", ""))) {
                        bool = true;
                        break;
                    }
                }
            }
        }
        return Intrinsics.areEqual(bool, true);
    }
}
