/*
 * Builds the per-app routing list from the PackageManager. listInstalled reads the saved set of
 * package names, wraps each installed app except this one in an AppItem, ticks those whose package
 * is in that set, and sorts them by label. Only selected can change after construction, through
 * setSelected; nothing here writes the choice back to the preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** An installed app in the per-app routing list, with whether the user chose it. */
public class AppItem {

    public final String name;
    public final String packageName;
    public final int uid;
    public boolean selected;

    public AppItem(String name, String packageName, int uid, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.uid = uid;
        this.selected = selected;
    }

    /** The installed apps, the saved choice (the allowed apps setting) ticked, sorted by name. */
    public static ArrayList<AppItem> listInstalled(Context context, SharedPreferences prefs) {
        // A missing key yields an empty set, so with no saved choice every app starts unticked.
        Set<String> chosen = prefs.getStringSet(EncodedStrings.KEY_ALLOWED_APPS, new HashSet<>());
        PackageManager pm = context.getPackageManager();
        ArrayList<AppItem> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Leaves this app's own package out of the list.
            if (info.packageName.equals(context.getPackageName())) {
                continue;
            }
            CharSequence label = info.loadLabel(pm);
            // loadLabel may give null; the empty name then sorts before every other name.
            apps.add(new AppItem(label == null ? "" : label.toString(), info.packageName, info.uid,
                    chosen.contains(info.packageName)));
        }
        // The comparison ignores case, so "apple" comes before "Zoom".
        Collections.sort(apps, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return apps;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
