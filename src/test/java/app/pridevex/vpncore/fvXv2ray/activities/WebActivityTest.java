package app.pridevex.vpncore.fvXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import unnamed.AppSettings;
import unnamed.EncodedStrings;
import unnamed.StringDecoder;

/**
 * The in-app browser. Its keyboard service is asked for under a hidden name (""), which is no service: hideKeyboard
 * throws a NullPointerException after every load it starts (opening, Go), so the screen's creation fails right after
 * the first load. The tests go on with the screen that creation left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    private static webActivity open(Intent intent) {
        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class, intent);
        assertThrows(NullPointerException.class, controller::setup);
        return controller.get();
    }

    private static webActivity open(String url) {
        return open(new Intent(RuntimeEnvironment.getApplication(), webActivity.class)
                .putExtra(StringDecoder.decode("", ""), url));
    }

    private static String loaded(webActivity browser) {
        return Shadows.shadowOf(browser.webView).getLastLoadedUrl();
    }

    @Test
    public void theMainMenuOpensTheStartPageInTheBrowser() {
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(null);
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // the main screen's first start clears the default prefs, so the start page is stored after it (where the
        // settings read it: the settings object, and with it its store, is kept from the first test that made it)
        AppSettings.secretPrefs.edit().putString(EncodedStrings.KEY_START_URL, "https://example.com/start").apply();
        main.handleMenuItem(new RoboMenuItem(0));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        webActivity browser = open(next);
        assertEquals("https://example.com/start", loaded(browser));
        assertEquals("https://example.com/start", browser.urlInput.getText().toString());
    }

    @Test
    public void theOpeningAddressSavedUnderTheHiddenKeyStopsTheMainScreenFromStarting() {
        // offline the browser loads its (hidden) offline page, but it has saved the address under "" all the same
        Shadows.shadowOf(connectivity()).setActiveNetworkInfo(null);
        open("https://example.com/start");
        assertEquals("https://example.com/start", PrideVexApplication.getAppPrefs().getString("", null));
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(OpenVPNClient.class).setup());
    }

    @Test
    public void goLoadsTheTypedAddressAndTextThatIsNoAddressAsTheCodeBuildsItsSearch() {
        webActivity browser = open("https://example.com/start");
        browser.urlInput.setText("https://example.org/two");
        assertThrows(NullPointerException.class, browser.goButton::performClick);
        assertEquals("https://example.org/two", loaded(browser));

        // spaces are dropped; the charset and the search prefix are hidden, so the text itself is loaded
        browser.urlInput.setText("two words");
        assertThrows(NullPointerException.class, () -> browser.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO));
        assertEquals("twowords", loaded(browser));
    }

    @Test
    public void theOverflowMenuGoesBackAndStopsLoading() {
        webActivity browser = open("https://example.com/start");
        ShadowWebView web = Shadows.shadowOf(browser.webView);
        web.pushEntryToHistory("https://example.com/start");
        web.pushEntryToHistory("https://example.com/next");
        browser.onMenuItemSelected(new RoboMenuItem(2));
        assertEquals(1, web.getGoBackInvocations());
        assertEquals("https://example.com/start", browser.webView.getOriginalUrl());

        browser.new ChromeClient().onProgressChanged(browser.webView, 55);
        assertFalse(browser.urlInput.isEnabled());
        assertEquals(View.VISIBLE, browser.loadingSpinner.getVisibility());
        browser.onMenuItemSelected(new RoboMenuItem(4));
        assertTrue(browser.urlInput.isEnabled());
        assertEquals(View.GONE, browser.loadingSpinner.getVisibility());
        assertEquals(View.GONE, browser.progressBar.getVisibility());
        assertEquals(View.VISIBLE, browser.goButton.getVisibility());
    }

    @Test
    public void aLinkLeavesTheBrowserAsABrowsableIntent() {
        // the first hidden marker ("") is in every address, so every link is parsed as an intent and handed on
        webActivity browser = open("https://example.com/start");
        assertTrue(browser.new PageClient().shouldOverrideUrlLoading(browser.webView, "https://example.net/x"));
        Intent handedOn = Shadows.shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        assertTrue(handedOn.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.net/x", handedOn.getDataString());
    }

    @Test
    public void closingTheBrowserStopsItsBackPressTimer() {
        ActivityController<webActivity> controller = Robolectric.buildActivity(webActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), webActivity.class).putExtra(StringDecoder.decode("", ""), "https://example.com/start"));
        assertThrows(NullPointerException.class, controller::setup);
        assertFalse(controller.get().scheduler.isShutdown());
        controller.get().onDestroy(); // the half-made screen's lifecycle can't be driven to destroyed
        assertTrue(controller.get().scheduler.isShutdown());
    }
}
