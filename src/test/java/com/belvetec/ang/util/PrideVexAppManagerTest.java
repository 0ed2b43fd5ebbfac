package com.belvetec.ang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.AppSettings;
import unnamed.IdRes;

@RunWith(RobolectricTestRunner.class)
public class PrideVexAppManagerTest {

    @Before
    public void offlineWithThreeApps() {
        // the settings object is a per-process singleton; a new test's application needs a new one
        AppSettings.instance = null;
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        install("org.example.charlie", "Charlie", 10103);
        install("org.example.alpha", "Alpha", 10101);
        install("org.example.bravo", "Bravo", 10102);
    }

    @Test
    public void theChosenAppsAndBothSwitchesStayChosenAndReachTheTunnelSettings() throws Exception {
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();

        ActivityController<PrideVexAppManager> first = openFromDrawer(main);
        PrideVexAppManager screen = first.get();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), listedNames(screen));
        SwitchCompat proxy = screen.findViewById(IdRes.proxySwitch);
        SwitchCompat bypass = screen.findViewById(IdRes.bypassSwitch);
        proxy.performClick(); // routing per app on: the cover over the list goes away
        assertEquals(View.GONE, screen.findViewById(IdRes.proxyButton).getVisibility());
        row(screen, 0).findViewById(IdRes.appCheckBox).performClick();
        row(screen, 2).findViewById(IdRes.appCheckBox).performClick();
        bypass.performClick();
        first.pause().stop().destroy();

        PrideVexAppManager again = openFromDrawer(main).get();
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), listedNames(again));
        assertEquals(Arrays.asList(true, false, true), ticks(again));
        assertTrue(((SwitchCompat) again.findViewById(IdRes.proxySwitch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(IdRes.bypassSwitch)).isChecked());

        // what VPNTunnelService reads when it builds the tunnel
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(new HashSet<>(Arrays.asList("org.example.alpha", "org.example.charlie")),
                settings.getAllowedApps());
        assertTrue(settings.isProxyEnabled());
        assertTrue(settings.isKillSwitchEnabled());
    }

    private static void install(String packageName, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // the drawer item starts the screen; it lists the apps on a thread of its own, then shows them
    private static ActivityController<PrideVexAppManager> openFromDrawer(OpenVPNClient main) throws Exception {
        NavigationView drawer = main.findViewById(IdRes.navigationViewId);
        main.onNavigationItemSelected(drawer.getMenu().findItem(IdRes.navAppManager));
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<PrideVexAppManager> controller =
                Robolectric.buildActivity(PrideVexAppManager.class, started).setup();
        ListView list = controller.get().findViewById(IdRes.appListView);
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return controller;
    }

    private static View row(PrideVexAppManager screen, int position) {
        return ((ListView) screen.findViewById(IdRes.appListView)).getChildAt(position);
    }

    private static List<String> listedNames(PrideVexAppManager screen) {
        List<String> names = new ArrayList<>();
        ListView list = screen.findViewById(IdRes.appListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(IdRes.appName)).getText().toString());
        }
        return names;
    }

    private static List<Boolean> ticks(PrideVexAppManager screen) {
        List<Boolean> ticks = new ArrayList<>();
        ListView list = screen.findViewById(IdRes.appListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ticks.add(((CheckBox) list.getChildAt(i).findViewById(IdRes.appCheckBox)).isChecked());
        }
        return ticks;
    }
}
