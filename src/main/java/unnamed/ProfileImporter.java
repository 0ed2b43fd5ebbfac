/*
 * Imports server configurations from pasted or downloaded text into ProfileStore.
 * importSubscriptionText records the subscription filter and auto-select flag, clears the
 * subscription's old profiles unless appending, then feeds each distinct line to importConfigText
 * in append mode. importConfigText sends text carrying three marker strings to importPayload,
 * which reads whole JSON or WireGuard configurations. For other text it remembers the selected
 * server, clears old profiles unless appending, and passes each distinct line to
 * importSingleConfig. importSingleConfig picks a URI parser by scheme, applies the remark filter
 * and saves the profile.
 */
package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.List;

public final class ProfileImporter {
   public static final ProfileImporter INSTANCE = new ProfileImporter();
   /**
    * The MMKV store is created lazily through MmkvFactory the first time getMmkv is called.
    */
   public static final Lazy mmkvLazy = LazyKt.lazy(MmkvFactory.INSTANCE);

   public final MMKV getMmkv() {
      return (MMKV)mmkvLazy.getValue();
   }

   /**
    * Returns how many lines were saved as profiles; null content or any exception returns 0. Lines
    * are de-duplicated first, so a link repeated in the subscription is imported once.
    */
   public final int importSubscriptionText(String content, String subscriptionId, boolean append, String filter, boolean autoSelect) {
      if (content == null) {
         return 0;
      } else {
         try {
            ProfileStore store = ProfileStore.INSTANCE;
            store.setSubscriptionFilter(filter);
            store.setAutoSelect(autoSelect);
            if (!TextUtils.isEmpty(subscriptionId) && !append) {
               MMKV mmkv = this.getMmkv();
               String selectedId;
               if (mmkv == null || (selectedId = mmkv.decodeString(StringDecoder.decode("", ""))) == null) {
                  selectedId = "";
               }

               ProfileItem selected = store.decodeProfile(selectedId);
               if (selected != null) {
                  Intrinsics.areEqual(selected.getSubscriptionId(), subscriptionId);
               }
            }

            // Without append, every profile already tagged with this subscription id is removed
            // before the new lines are saved, so a refresh replaces the old profiles instead of
            // duplicating them.
            if (!append) {
               store.removeSubscription(subscriptionId);
            }

            int ok = 0;
            Iterator lines = CollectionsKt.distinct(StringsKt.lines(content)).iterator();

            while(lines.hasNext()) {
               String line = (String)lines.next();
               // Each line is imported in append mode, so the inner call neither clears the
               // subscription a second time nor looks up the selection again.
               if (ProfileImporter.INSTANCE.importConfigText(line, subscriptionId, true) > 0) {
                  ok++;
               }
            }

            return ok;
         } catch (Exception e) {
            return 0;
         }
      }
   }

   /**
    * Returns the number of lines saved as profiles, that is, lines for which importSingleConfig
    * returned 0; filtered, unparsable or empty lines are not counted. Text containing all three
    * marker strings is handled as one whole payload, and the count comes from importPayload
    * instead.
    */
   public final int importConfigText(String content, String subscriptionId, boolean append) {
      if (content == null) {
         return 0;
      } else {
         try {
            String marker = StringDecoder.decode("", "");
            ProfileItem selected = null;
            if (StringsKt.contains(content, marker, false) && StringsKt.contains(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false)) {
               return this.importPayload(content, subscriptionId);
            }

            // The selected server is remembered only when replacing a named subscription's
            // profiles and that selection belongs to the subscription. importSingleConfig can then
            // re-select the matching new profile after the old one is deleted.
            if (!TextUtils.isEmpty(subscriptionId) && !append) {
               ProfileStore store = ProfileStore.INSTANCE;
               String selectedId = store.selectedServer();
               ProfileItem candidate = store.decodeProfile(selectedId == null ? "" : selectedId);
               if (candidate != null && Intrinsics.areEqual(candidate.getSubscriptionId(), subscriptionId)) {
                  selected = candidate;
               }
            }

            if (!append) {
               // A null subscriptionId makes removeSubscription throw once any profile is stored;
               // the catch below turns that into a result of 0.
               ProfileStore.INSTANCE.removeSubscription(subscriptionId);
            }

            // The subscription record supplies the remark filter; it is null when no record is
            // stored, and then no filtering happens.
            SubscriptionItem sub = ProfileStore.INSTANCE.findSubscription(subscriptionId);
            int ok = 0;
            Iterator lines = CollectionsKt.distinct(StringsKt.lines(content)).iterator();

            while(lines.hasNext()) {
               String line = (String)lines.next();
               // importSingleConfig reports success with 0 and failure with a string resource id
               // or -1, hence the test for 0.
               if (ProfileImporter.INSTANCE.importSingleConfig(line, subscriptionId, sub, selected) == 0) {
                  ok++;
               }
            }

            return ok;
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }
   }

   /**
    * Returns 0 when the profile is saved. Returns -1 when the remarks fail the filter or an
    * exception occurs, StringIds.invalidConfig when no parser matches or the parser returns null,
    * and StringIds.emptyConfig for a null or empty line.
    */
   public final int importSingleConfig(String server, String subid, SubscriptionItem sub, ProfileItem selected) {
      try {
         if (server != null && !TextUtils.isEmpty(server)) {
            ProfileItem config;
            // The scheme prefix picks the parser. The checks run in this order and the first
            // prefix that matches wins; hysteria2 is also reached through a second decoded prefix.
            if (StringsKt.startsWith(server, EConfigType.VMESS.getProtocolScheme(), false)) {
               config = VmessUriParser.INSTANCE.parseVmessUri(server);
            } else if (StringsKt.startsWith(server, EConfigType.SHADOWSOCKS.getProtocolScheme(), false)) {
               config = ShadowsocksUriParser.INSTANCE.parseShadowsocksUri(server);
            } else if (StringsKt.startsWith(server, EConfigType.SOCKS.getProtocolScheme(), false)) {
               config = SocksUriParser.INSTANCE.parseSocksUri(server);
            } else if (StringsKt.startsWith(server, EConfigType.TROJAN.getProtocolScheme(), false)) {
               config = TrojanUriParser.INSTANCE.parseTrojanUri(server);
            } else if (StringsKt.startsWith(server, EConfigType.VLESS.getProtocolScheme(), false)) {
               config = VlessUriParser.INSTANCE.parseVlessUri(server);
            } else if (StringsKt.startsWith(server, EConfigType.WIREGUARD.getProtocolScheme(), false)) {
               config = WireguardUriParser.INSTANCE.parseWireguardUri(server);
            } else if (!StringsKt.startsWith(server, EConfigType.HYSTERIA2.getProtocolScheme(), false)
                  && !StringsKt.startsWith(server, StringDecoder.decode("", ""), false)) {
               // Unknown schemes fall through to null and are reported below as invalid.
               config = null;
            } else {
               config = Hysteria2UriParser.INSTANCE.parseHysteria2Uri(server);
            }

            if (config == null) {
               return StringIds.invalidConfig;
            }

            // Skip configs whose remarks do not match the subscription's filter
            if ((sub != null ? sub.getFilter() : null) != null) {
               CharSequence filter = sub.getFilter();
               // The filter applies only when it is non-empty and the profile has remarks, so a
               // profile without remarks is kept whatever the filter says.
               if (filter != null && filter.length() > 0 && config.getRemarks().length() > 0) {
                  String pattern = sub.getFilter();
                  if (!new RemarkFilter(pattern == null ? "" : pattern).matches(config.getRemarks())) {
                     return -1;
                  }
               }
            }

            // The profile is tagged with the subscription before saving, so a later non-append
            // import can find and remove it.
            config.setSubscriptionId(subid);
            ProfileStore store = ProfileStore.INSTANCE;
            // An empty key makes saveProfile create a new random id, so re-importing the same link
            // adds a new profile rather than overwriting the old one.
            String key = store.saveProfile("", config);
            // Keep the previously selected server selected after re-import
            if (selected != null && Intrinsics.areEqual(config.getServer(), selected.getServer())
                  && Intrinsics.areEqual(config.getServerPort(), selected.getServerPort())) {
               // The match uses only server address and port; when several new profiles share
               // them, each match re-selects, and the last one saved ends up selected.
               store.setSelectedServer(key);
            }

            return 0;
         } else {
            return StringIds.emptyConfig;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return -1;
      }
   }

   /**
    * Handles text that is a whole configuration rather than a share link. JSON text with all three
    * markers is tried first as an array of configurations, then as a single one. Text that starts
    * with one marker and contains another is read as a WireGuard configuration. Returns the number
    * of profiles saved, otherwise 0.
    */
   public final int importPayload(String content, String subscriptionId) {
      if (content == null) {
         return 0;
      }

      if (StringsKt.contains(content, StringDecoder.decode("", ""), false)
            && StringsKt.contains(content, StringDecoder.decode("", ""), false)
            && StringsKt.contains(content, StringDecoder.decode("", ""), false)) {
         try {
            // An array element that is a string goes to parseUri as it is; any other element is
            // re-serialized to JSON first. The element's JSON is also stored as the profile's raw
            // configuration.
            Object[] itemsDeserialized = (Object[])JsonHelper.INSTANCE.fromJson(content, Object[].class);
            // An empty array, like a parse exception, falls through to the single-configuration
            // attempt below.
            if (itemsDeserialized.length != 0) {
               List items = ArraysKt.asList(itemsDeserialized);
               int size = items.size();
               int cnt = 0;

               for (int index = 0; index < size; index++) {
                  Object obj = items.get(index);
                  ProfileItem item = GenericUriParser.INSTANCE.parseUri(obj instanceof String ? (String) obj : JsonHelper.INSTANCE.toJson(obj));
                  if (item != null) {
                     item.setSubscriptionId(subscriptionId);
                     ProfileStore store = ProfileStore.INSTANCE;
                     String key = store.saveProfile("", item);
                     String rawJson = JsonHelper.INSTANCE.toJson(obj);
                     if (rawJson == null) {
                        rawJson = "";
                     }

                     store.putProfile(key, rawJson);
                     cnt++;
                  }
               }

               // Counts only the elements parseUri accepted; elements it returns null for are
               // skipped without a count.
               return cnt;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            ProfileItem item = GenericUriParser.INSTANCE.parseUri(content);
            if (item == null) {
               return 0;
            } else {
               item.setSubscriptionId(subscriptionId);
               ProfileStore store = ProfileStore.INSTANCE;
               // The whole text is kept as the raw configuration of the single profile.
               store.putProfile(store.saveProfile("", item), content);
               return 1;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }

      if (StringsKt.startsWith(content, StringDecoder.decode("", ""), false)
            && StringsKt.contains(content, StringDecoder.decode("", ""), false)) {
         try {
            // This WireGuard profile gets no subscription id, unlike the profiles from the JSON
            // paths.
            ProfileItem item = WireguardUriParser.INSTANCE.parseWireguardConfig(content);
            if (item == null) {
               return 0;
            } else {
               ProfileStore store = ProfileStore.INSTANCE;
               store.putProfile(store.saveProfile("", item), content);
               return 1;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }

      // Text matching neither form imports nothing.
      return 0;
   }
}
