package unnamed;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.Iterator;
import java.util.List;

public final class ConfigImporter2 {
   public static final ConfigImporter2 INSTANCE = new ConfigImporter2();
   public static final Lazy mmkvLazy = LazyKt.lazy(MmkvFactory.INSTANCE);

   public final MMKV getMmkv() {
      return (MMKV)mmkvLazy.getValue();
   }

   public final int importSubscriptionText(String content, String subscriptionId, boolean append, String filter, boolean autoSelect) {
      if (content == null) {
         return 0;
      } else {
         try {
            ProfileStore store = ProfileStore.instance;
            store.setSubscriptionFilter(filter);
            store.setAutoSelect(autoSelect);
            if (!TextUtils.isEmpty(subscriptionId) && !append) {
               MMKV mmkv = this.getMmkv();
               String selectedId;
               if (mmkv == null || (selectedId = mmkv.f(StringDecoder.decode("", ""))) == null) {
                  selectedId = "";
               }

               ProfileItem selected = store.findProfile(selectedId);
               if (selected != null) {
                  Intrinsics.areEqual(selected.getSubscriptionId(), subscriptionId);
               }
            }

            if (!append) {
               store.removeSubscription(subscriptionId);
            }

            int ok = 0;
            Iterator lines = CollectionsKt.distinct(StringsKt.lines(content)).iterator();

            while(lines.hasNext()) {
               String l = (String)lines.next();
               if (ConfigImporter2.INSTANCE.importConfigText(l, subscriptionId, false) == 0) {
                  ok++;
               }
            }

            return ok;
         } catch (Exception e) {
            return 0;
         }
      }
   }

   public final int importConfigText(String content, String subscriptionId, boolean append) {
      if (content == null) {
         return 0;
      } else {
         try {
            String marker = StringDecoder.decode("", "");
            ProfileItem selected = null;
            if (StringsKt.contains$default(content, marker, false, 2, null) && StringsKt.contains$default(content, StringDecoder.decode("", ""), false, 2, null) && StringsKt.contains$default(content, StringDecoder.decode("", ""), false, 2, null)) {
               return this.importPayload(content, subscriptionId);
            }

            if (!TextUtils.isEmpty(subscriptionId) && !append) {
               ProfileStore store = ProfileStore.instance;
               String selectedId = store.getSelectedId();
               ProfileItem candidate = store.findProfile(selectedId == null ? "" : selectedId);
               if (candidate != null && Intrinsics.areEqual(candidate.getSubscriptionId(), subscriptionId)) {
                  selected = candidate;
               }
            }

            if (!append) {
               ProfileStore.instance.removeSubscription(subscriptionId);
            }

            SubscriptionItem sub = ProfileStore.instance.findSubscription(subscriptionId);
            int ok = 0;
            Iterator lines = CollectionsKt.distinct(StringsKt.lines(content)).iterator();

            while(lines.hasNext()) {
               String l = (String)lines.next();
               if (ConfigImporter2.INSTANCE.importSingleConfig(l, subscriptionId, sub, selected) == 0) {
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

   public final int importSingleConfig(String server, String subid, SubscriptionItem sub, ProfileItem selected) {
      try {
         if (server != null && !TextUtils.isEmpty(server)) {
            ProfileItem config;
            if (StringsJvmKt.startsWith$default(server, EConfigType.VMESS.getProtocolScheme(), false, 2, null)) {
               config = VmessUriParser.INSTANCE.parseVmessUri(server);
            } else if (StringsJvmKt.startsWith$default(server, EConfigType.SHADOWSOCKS.getProtocolScheme(), false, 2, null)) {
               config = ShadowsocksUriParser.INSTANCE.parseShadowsocksUri(server);
            } else if (StringsJvmKt.startsWith$default(server, EConfigType.SOCKS.getProtocolScheme(), false, 2, null)) {
               config = SocksUriParser.INSTANCE.parseSocksUri(server);
            } else if (StringsJvmKt.startsWith$default(server, EConfigType.TROJAN.getProtocolScheme(), false, 2, null)) {
               config = TrojanUriParser.INSTANCE.parseTrojanUri(server);
            } else if (StringsJvmKt.startsWith$default(server, EConfigType.VLESS.getProtocolScheme(), false, 2, null)) {
               config = VlessUriParser.INSTANCE.parseVlessUri(server);
            } else if (StringsJvmKt.startsWith$default(server, EConfigType.WIREGUARD.getProtocolScheme(), false, 2, null)) {
               config = WireguardUriParser.INSTANCE.parseWireguardUri(server);
            } else if (!StringsJvmKt.startsWith$default(server, EConfigType.HYSTERIA2.getProtocolScheme(), false, 2, null)
                  && !StringsJvmKt.startsWith$default(server, StringDecoder.decode("", ""), false, 2, null)) {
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
               if (filter != null && filter.length() > 0 && config.getRemarks().length() > 0) {
                  String pattern = sub.getFilter();
                  if (!new RemarkFilter(pattern == null ? "" : pattern).matches(config.getRemarks())) {
                     return -1;
                  }
               }
            }

            config.setSubscriptionId(subid);
            ProfileStore store = ProfileStore.instance;
            String key = store.saveProfile("", config);
            // Keep the previously selected server selected after re-import
            if (selected != null && Intrinsics.areEqual(config.getServer(), selected.getServer())
                  && Intrinsics.areEqual(config.getServerPort(), selected.getServerPort())) {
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

   public final int importPayload(String content, String subscriptionId) {
      if (content == null) {
         return 0;
      }

      if (StringsKt.contains$default(content, StringDecoder.decode("", ""), false, 2, null)
            && StringsKt.contains$default(content, StringDecoder.decode("", ""), false, 2, null)
            && StringsKt.contains$default(content, StringDecoder.decode("", ""), false, 2, null)) {
         try {
            Object[] itemsDeserialized = (Object[])JsonCodec.INSTANCE.fromJson(content, Object[].class);
            if (itemsDeserialized.length != 0) {
               List items = ArraysKt.asList(itemsDeserialized);
               int size = items.size();
               int cnt = 0;

               for (int index = 0; index < size; index++) {
                  Object obj = items.get(index);
                  ProfileItem item = GenericUriParser.INSTANCE.parseUri(content);
                  if (item != null) {
                     item.setSubscriptionId(subscriptionId);
                     ProfileStore store = ProfileStore.instance;
                     String key = store.saveProfile("", item);
                     String rawJson = JsonCodec.INSTANCE.toJson(obj);
                     if (rawJson == null) {
                        rawJson = "";
                     }

                     store.putProfile(key, rawJson);
                     cnt++;
                  }
               }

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
               ProfileStore store = ProfileStore.instance;
               store.putProfile(store.saveProfile("", item), content);
               return 1;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }

      if (StringsJvmKt.startsWith$default(content, StringDecoder.decode("", ""), false, 2, null)
            && StringsKt.contains$default(content, StringDecoder.decode("", ""), false, 2, null)) {
         try {
            ProfileItem item = WireguardUriParser.INSTANCE.parseWireguardConfig(content);
            if (item == null) {
               return StringIds.invalidConfig;
            } else {
               ProfileStore store = ProfileStore.instance;
               store.putProfile(store.saveProfile("", item), content);
               return 1;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return 0;
         }
      }

      return 0;
   }
}
