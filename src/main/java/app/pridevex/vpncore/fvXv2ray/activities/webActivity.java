/*
 * Shows an in-app browser screen: a WebView with an address bar, title, favicon, two progress
 * views, an overflow menu and pull-to-refresh. The address to open is kept in shared preferences.
 * onCreate can seed it from an intent extra, and loadInitialUrl reads it back. Typing, the Go
 * button or an editor action saves it and loads it, turning text that does not match into a
 * prefixed, URL-encoded address. PageClient keeps the address bar in step with navigation and
 * hands some links to other apps through intents. ChromeClient sets progress colors and switches
 * between beginLoading and resetUi, while the static pageErrored flag decides how refreshPage
 * reloads.
 */
package app.pridevex.vpncore.fvXv2ray.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Drawables;
import unnamed.LayoutIds;
import unnamed.NetworkUtils;
import androidx.appcompat.widget.PopupMenu;
import unnamed.StringDecoder;
import unnamed.ViewIds;

/**
 * Builds on OpenVPNClientBase, whose getConfig, getPref and getEditor supply the theme colors and
 * the stored address used throughout.
 */
public class webActivity extends OpenVPNClientBase {

    // -------------------- Static State --------------------
    public static boolean pageErrored = false;

    // -------------------- Views --------------------
    public EditText urlInput;
    /**
     * Go and clear are visible only while the address field holds text; refreshIcon spins during a
     * load.
     */
    public ImageView goButton, clearButton, refreshIcon, faviconView;
    public ImageView closeButton, menuButton;
    public TextView titleView;
    /**
     * progressBar shows page progress on a 0 to 100 scale; loadingSpinner is shown and hidden
     * together with it.
     */
    public ProgressBar progressBar, loadingSpinner;
    public SwipeRefreshLayout swipeRefresh;
    public WebView webView;

    // -------------------- Internals --------------------
    public Context appContext;
    /**
     * Null until the first beginLoading call; each beginLoading replaces it with a new animation,
     * and resetUi cancels the current one.
     */
    public RotateAnimation spinAnimation = null;
    /**
     * Counts back presses within the current one-second window; the scheduler sets it to 0 every
     * second, so two presses inside one window close the screen. It starts at -1, but the first
     * scheduled reset runs with no delay.
     */
    public int backPressCount = -1;
    /**
     * One background thread whose only job here is the once-a-second back-press reset, which it
     * posts to the UI thread.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    // -------------------- Lifecycle --------------------
    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // The layout must be set before bindViews looks up its views.
        setContentView(LayoutIds.web_main);
        // Kept so the inner clients and the static getters can start activities from this context.
        appContext = this;

        // From Intent
        String initialUrl = getIntent().getExtras().getString(StringDecoder.decode("", ""));
        // A non-empty extra is saved under the preference key that loadInitialUrl reads next, so
        // the intent's address takes the place of the one saved earlier; an empty extra leaves the
        // saved address in place.
        if (!initialUrl.isEmpty()) getEditor().putString(StringDecoder.decode("", ""), initialUrl).apply();

        // bindViews has to run first because loadInitialUrl writes to urlInput, the progress views
        // and the WebView.
        bindViews();
        loadInitialUrl();

        // Schedule reset of backPressCount loop.
        scheduler.scheduleAtFixedRate(() -> runOnUiThread(this::resetBackPressCount), 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // the 1-second back-press reset stops with the screen
        scheduler.shutdown();
        super.onDestroy();
    }

    /**
     * The first press in a window navigates back in the WebView if it has history and otherwise
     * does nothing; a second press in the same window resets the count and closes the screen.
     * Example: the count is 0, a press makes it 1 and goes back, and another press before the
     * reset makes it 2 and finishes.
     */
    @Override
    public void onBackPressed() {
        // back / double back to exit 
        if (++backPressCount == 2) {
            backPressCount = 0;
            super.onBackPressed();
            finish();
        } else {
            if (webView.canGoBack()) webView.goBack();
        }
    }

    // -------------------- View binding / setup --------------------
    public final void bindViews() {
        // Looks up every view, tints the bar from the config and wires the listeners; every other
        // method uses the views assigned here, so this must run before them.
        titleView = findViewById(ViewIds.title);
        urlInput = findViewById(ViewIds.url_input);
        loadingSpinner = findViewById(ViewIds.spinner_loading);
        progressBar = findViewById(ViewIds.progress_bar);
        closeButton = findViewById(ViewIds.close_action);
        menuButton = findViewById(ViewIds.overflow_menu);
        faviconView = findViewById(ViewIds.favicon);
        webView = findViewById(ViewIds.webView);
        swipeRefresh = findViewById(ViewIds.swipe_refresh);
        refreshIcon = findViewById(ViewIds.refreshIcon);
        clearButton = findViewById(ViewIds.clear);
        goButton = findViewById(ViewIds.go);
        // The value from getConfig().getStoredPort() is used as the tint for the refresh icon,
        // title bar, root and button background; title text is black on a light theme and white
        // otherwise.
        refreshIcon.setColorFilter(getConfig().getStoredPort(), PorterDuff.Mode.SRC_IN);
        titleView.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        titleView.setBackgroundColor(getConfig().getStoredPort());
        findViewById(ViewIds.root).setBackgroundColor(getConfig().getStoredPort());
        findViewById(ViewIds.buttons).setBackgroundTintList(ColorStateList.valueOf(getConfig().getStoredPort()));

        // Listeners
        urlInput.setOnEditorActionListener(this::onEditorAction);
        // The watcher fires on every setText, including those made by the page callbacks, so each
        // loaded address that passes isSavableUrl is also saved as the stored address.
        urlInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field to length 0 hides both buttons; any character shows them
                // again.
                clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
            }
            public void afterTextChanged(Editable s) {
                final String text = urlInput.getText().toString().trim();
                if (isSavableUrl(text)) getEditor().putString(StringDecoder.decode("", ""), text).apply();
            }
        });

        // The bar runs from 0 to 100, the same scale that onProgressChanged reports.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        swipeRefresh.setOnRefreshListener(this::onRefresh);

        // Downloads
        webView.setDownloadListener(this::startDownload);

        // Buttons
        closeButton.setColorFilter(getConfig().isExperimental() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        // Clear and Go use getPreferredIcon; close and menu are black when isExperimental is true
        // and white otherwise.
        clearButton.setColorFilter(getConfig().getPreferredIcon(), PorterDuff.Mode.SRC_IN);
        goButton.setColorFilter(getConfig().getPreferredIcon(), PorterDuff.Mode.SRC_IN);
        closeButton.setOnClickListener(this::onCloseClick);
        menuButton.setColorFilter(getConfig().isExperimental() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        menuButton.setOnClickListener(this::showOverflowMenu);
        clearButton.setOnClickListener(this::clearUrlInput);
        goButton.setOnClickListener(this::onGoClick);
    }

    /**
     * Configures the WebView and loads the stored address. It is called from onCreate and again
     * from refreshPage after an error, so the settings and clients are applied again each time.
     */
    public final void loadInitialUrl() {
        // The clients must be attached before any load so that their callbacks see the first
        // navigation.
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // The user agent is the WebView's default with a decoded separator and this app's version
        // name from getAppVersion appended.
        ws.setUserAgentString(ws.getUserAgentString() + StringDecoder.decode("", "") + getAppVersion(appContext));
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        ws.setDomStorageEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Spaces are removed anywhere in the stored address, not only at the ends; for example "a
        // b.c" becomes "ab.c".
        String url = getPref().getString(StringDecoder.decode("", ""), "").replace(" ", "").trim();
        // When NetworkUtils.check fails, the progress views are hidden, the field is enabled and a
        // fixed decoded address is loaded instead of the stored one.
        if (!NetworkUtils.check(this)) {
            loadingSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        } else {
            // Text that does not fully match the decoded pattern is URL-encoded and prefixed. An
            // empty result is replaced by a fixed address; otherwise one of two decoded prefixes
            // is chosen by whether the encoded text contains a decoded marker. Matching text is
            // loaded as it is.
            if (!matchesUrlPattern(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the unencoded text is still prefixed and loaded.
                    e.printStackTrace();
                }
                if (url.equals("")) {
                    url = StringDecoder.decode("", "");
                } else if (url.contains(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "") + url;
                } else {
                    url = StringDecoder.decode("", "") + url;
                }
            }
            //start loading to the web page
            webView.loadUrl(url);
        }
        // The field shows the final address in both branches; on the offline branch this is the
        // stored address, not the one actually loaded.
        urlInput.setText(url);
        hideKeyboard(urlInput);
    }

    /**
     * Used by pull-to-refresh and by menu item 3. pageErrored is cleared after either path, so the
     * next refresh reloads normally unless an error or an address check sets the flag again.
     */
    public final void refreshPage() {
        // After an error the page is loaded again from the saved address
        if (pageErrored) {
            loadInitialUrl();
        } else {
            webView.reload();
        }
        pageErrored = false;
    }

    // -------------------- Web client & Chrome client --------------------
    public class PageClient extends WebViewClient {
        /**
         * Returning true tells the WebView that the link was handed to another app; returning
         * false lets the WebView load it itself. The branches test the address against decoded
         * markers in order, so the first match wins, and later branches are not tried even if that
         * branch's launch fails.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestedURL) {
            //initiates the process of  loading the given URL.
            urlInput.setText(requestedURL);
            //set the favicon as per request url
            setFavicon(view.getFavicon());

            // Every launch failure is swallowed and falls through to return false, so the WebView
            // then tries the link itself.
            Intent i;
            // Addresses with this marker are parsed as intent URIs and passed through
            // restrictToBrowsable before launch; a parse failure is ignored.
            if (requestedURL.contains(StringDecoder.decode("", ""))) {
                try {
                    i = restrictToBrowsable(Intent.parseUri(requestedURL, Intent.URI_INTENT_SCHEME));
                    if (i != null) {
                        getAppContext(webActivity.this).startActivity(i);
                        return true;
                    }
                } catch (Exception ignored) {
                    //ignore error
                }
            }
            else if (requestedURL.contains(StringDecoder.decode("", ""))) {
                // The following branches build a plain intent from a decoded action and the
                // address, with no restriction step.
                i = new Intent(StringDecoder.decode("", ""), Uri.parse(requestedURL));
                try {
                    getAppContext(webActivity.this).startActivity(i);
                    return true;
                } catch (Exception ignored) {
                    //ignore error
                }
            }
            else if (requestedURL.contains(StringDecoder.decode("", ""))) {
                i = new Intent(StringDecoder.decode("", ""), Uri.parse(requestedURL));
                try {
                    getAppContext(webActivity.this).startActivity(i);
                    return true;
                } catch (Exception ignored) {
                    //ignore error
                }
            }
            else if (requestedURL.contains(StringDecoder.decode("", "")) || requestedURL.startsWith(StringDecoder.decode("", ""))) {
                i = new Intent(StringDecoder.decode("", ""), Uri.parse(requestedURL));
                try {
                    getAppContext(webActivity.this).startActivity(i);
                    System.out.println(StringDecoder.decode("", ""));
                    return true;
                } catch (Exception ignored) {
                    //ignore error
                }
            }
            else if (requestedURL.contains(StringDecoder.decode("", "")) || requestedURL.startsWith(StringDecoder.decode("", ""))) {
                // The address is rewritten first: one decoded substring is replaced, then the text
                // is cut at the first occurrence of another, keeping only the part before it as
                // the intent data.
                String phone = requestedURL;
                if (phone.contains(StringDecoder.decode("", ""))) {
                    phone = phone.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    phone = phone.substring(0, phone.indexOf(StringDecoder.decode("", "")));
                }
                i = new Intent(StringDecoder.decode("", ""), Uri.parse(phone));
                try {
                    getAppContext(webActivity.this).startActivity(i);
                    return true;
                } catch (Exception ignored) {
                    //ignore error
                }
            }
            else if (requestedURL.contains(StringDecoder.decode("", ""))) {
                i = new Intent(StringDecoder.decode("", ""), Uri.parse(requestedURL));
                try {
                    getAppContext(webActivity.this).startActivity(i);
                    return true;
                } catch (Exception ignored) {
                    //ignore error
                }
            }
            else if (!requestedURL.startsWith(StringDecoder.decode("", "")) && !requestedURL.startsWith(StringDecoder.decode("", ""))) {
                //try to do normal
                i = null;
                // Addresses that start with neither decoded prefix are tried as intent URIs; only
                // a non-null restricted intent is launched.
                try {
                    i = restrictToBrowsable(Intent.parseUri(requestedURL, Intent.URI_INTENT_SCHEME));
                } catch (URISyntaxException ignored) {
                    //ignore error
                }
                if (i != null) {
                    try {
                        getAppContext(webActivity.this).startActivity(i);
                        return true;
                    } catch (Exception ignored) {
                        //ignore error
                    }
                }
            }
            return false;
        }
        /**
         * Copies the new address into the field, which through the watcher may also save it, and
         * shows the page's favicon or the default one.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            urlInput.setText(url);
            setFavicon(view.getFavicon());
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // When a load finishes, the field, the favicon and the title are set from the finished
            // page.
            super.onPageFinished(view, url);
            setFavicon(view.getFavicon());
            urlInput.setText(url);
            titleView.setText(view.getTitle());
        }
        /**
         * Marks the page as errored so the next refresh rebuilds the load from preferences, then
         * loads one of two decoded fallback addresses depending on NetworkUtils.check.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageErrored = true;
            // Handle load errors
            if (NetworkUtils.check(webActivity.this)) {
                getWebView(webActivity.this).loadUrl(StringDecoder.decode("", ""));
            } else {
                getWebView(webActivity.this).loadUrl(StringDecoder.decode("", ""));
            }
        }
        /**
         * Limits a parsed intent before launch: it adds the browsable category, clears any
         * explicit component and selector so the system resolves the intent by its data, and
         * removes the URI permission grant flags. A null intent gives null.
         */
        private Intent restrictToBrowsable(Intent intent) {
            if (intent == null) return null;
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            return intent;
        }
    }
    /**
     * Receives progress, icon and title updates from the WebView and passes them to the progress
     * views, the favicon and the title.
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Tints come from colorForProgress, which has set colors only for exact multiples of
            // ten; for example 37 uses getPreferredIcon while 40 uses its own decoded color.
            getLoadingSpinner(webActivity.this).setIndeterminateTintList(ColorStateList.valueOf(colorForProgress(newProgress)));
            getLoadingSpinner(webActivity.this).setProgressTintList(ColorStateList.valueOf(colorForProgress(newProgress)));
            getProgressBar(webActivity.this).setIndeterminateTintList(ColorStateList.valueOf(colorForProgress(newProgress)));
            getProgressBar(webActivity.this).setProgressTintList(ColorStateList.valueOf(colorForProgress(newProgress)));
            getProgressBar(webActivity.this).setSecondaryProgressTintList(ColorStateList.valueOf(colorForProgress(newProgress)));
            getProgressBar(webActivity.this).setProgress(newProgress);
            // The secondary bar runs five ahead; for example progress 40 shows 45.
            getProgressBar(webActivity.this).setSecondaryProgress(newProgress + 5);
            // The title is hidden while its text is empty.
            getTitleView(webActivity.this).setVisibility(Objects.equals(getTitleView(webActivity.this).getText().toString(), "") ? View.GONE : View.VISIBLE);
            // Progress 0 or 100 counts as idle: the field is enabled and resetUi hides the loading
            // views. Any other value disables the field and calls beginLoading, which builds and
            // starts a new spin animation on each such update.
            if (newProgress == 100||newProgress == 0) {
                getUrlInput(webActivity.this).setEnabled(true);
                resetUi();
            }
            else {
                getUrlInput(webActivity.this).setEnabled(false);
                beginLoading();
            }
            super.onProgressChanged(view, newProgress);
        }
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // A null icon falls back to the default favicon inside setFavicon.
            setFavicon(icon);
        }
        @Override
        public void onReceivedTitle(final WebView view, final String title)
        {
            super.onReceivedTitle(view, title);
            setFavicon(view.getFavicon());
            titleView.setText(title);
        }
    }

    // -------------------- Menu / navigation & utility --------------------
    public final void showOverflowMenu(final View anchor) {
        // Item ids 1 to 4 are the cases handled in onMenuItemSelected, so changing an id here
        // needs the same change there; the titles are decoded strings.
        final PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popup.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));

        popup.setOnMenuItemClickListener(this::onMenuItemSelected);
        popup.show();
    }

    /**
     * Writes an empty stored address before clearing the field; clearing also fires the watcher,
     * which skips the save because empty text fails isSavableUrl.
     */
    public final void clearUrlInput(final View listener) {
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        urlInput.getText().clear();
    }

    /**
     * Follows the same load steps as loadInitialUrl, but starts from the field's text, which is
     * saved first if isSavableUrl accepts it. The field is not rewritten with the final address,
     * and the keyboard is hidden for the clicked view.
     */
    public final void onGoClick(final View listener) {
         String url = urlInput.getText().toString().replace(" ", "").trim();
         if (isSavableUrl(url)) getEditor().putString(StringDecoder.decode("", ""), url).apply();
        if (!NetworkUtils.check(this)) {
            loadingSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        } else {
            if (!matchesUrlPattern(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.equals("")) {
                    url = StringDecoder.decode("", "");
                } else if (url.contains(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "") + url;
                } else {
                    url = StringDecoder.decode("", "") + url;
                }
            }
            //start loading to the web page
            webView.loadUrl(url);
        }
        hideKeyboard(listener);
    }

    /**
     * Runs for any editor action, not only Enter, and follows the same steps as onGoClick;
     * returning false leaves the event to the field's default handling.
     */
    public final boolean onEditorAction(final TextView listener, final int actionId, final KeyEvent event) {
        String url = urlInput.getText().toString().replace(" ", "").trim();
        if(isSavableUrl(url)) getEditor().putString(StringDecoder.decode("", ""), url).apply();
        if (!NetworkUtils.check(this)) {
            loadingSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        } else {
            if (!matchesUrlPattern(url)) {
                try {
                    url = URLEncoder.encode(url, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (url.equals("")) {
                    url = StringDecoder.decode("", "");
                } else if (url.contains(StringDecoder.decode("", ""))) {
                    url = StringDecoder.decode("", "") + url;
                } else {
                    url = StringDecoder.decode("", "") + url;
                }
            }
            //start loading to the web page
            webView.loadUrl(url);
        }
        hideKeyboard(listener);
        return false;
    }

    /**
     * The refreshing indicator is switched off right after refreshPage returns, so the swipe
     * spinner disappears at once and the page's own progress views show the load.
     */
    public final void onRefresh() {
        swipeRefresh.setRefreshing(true);
        refreshPage();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Hands a WebView download to the system DownloadManager. The request carries the cookies
     * stored for that address and the WebView's user agent as headers. It is titled and saved in
     * the public Downloads folder under the name URLUtil guesses from the address, content
     * disposition and MIME type, and its notification stays after completion.
     */
    public final void startDownload(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader(StringDecoder.decode("", ""), cookies);
        request.addRequestHeader(StringDecoder.decode("", ""), userAgent);
        request.setDescription(StringDecoder.decode("", ""));
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager dm = (DownloadManager) getSystemService(StringDecoder.decode("", ""));
        dm.enqueue(request);
    }

    public final void onCloseClick(final View view) {
        finish();
    }

    /**
     * Item 1 goes forward and item 2 goes back, each only when history allows; item 3 refreshes
     * and item 4 stops loading. Returning true marks every click as handled, including unknown
     * ids.
     */
    public final boolean onMenuItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
            case 1:
                if (webView.canGoForward()) webView.goForward();
                break;
            case 2:
                if (webView.canGoBack()) webView.goBack();
                break;
            case 3:
                refreshPage();
                break;
            case 4:
                // Stop page loading
                webView.stopLoading();
                // Restores the idle state by hand: the field is enabled, the progress views are
                // hidden and Go and clear show when there is text; the refresh icon and its
                // animation are left as they are.
                urlInput.setEnabled(true);
                loadingSpinner.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
                // The flag is recomputed from whether the field contains either of two decoded
                // markers, the same test used in resetUi and beginLoading.
                pageErrored = urlInput.getText().toString().contains(StringDecoder.decode("", "")) ||
                        urlInput.getText().toString().contains(StringDecoder.decode("", ""));
                break;
        }
        return true;
    }

    // -------------------- Lifecycle Utils --------------------
    private void resetUi() {
        // Shows the idle state after a load reaches 0 or 100: the keyboard is hidden, Go and clear
        // show only for non-empty text, every progress view is hidden and the spin stops.
        hideKeyboard(urlInput);
        clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
        goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
        loadingSpinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        refreshIcon.clearAnimation();
        if (spinAnimation != null) spinAnimation.cancel();
        // The flag follows the field's text at this moment, overriding any value set earlier by
        // onReceivedError.
        pageErrored = urlInput.getText().toString().contains(StringDecoder.decode("", "") )||
                urlInput.getText().toString().contains(StringDecoder.decode("", ""));
    }
    /**
     * Shows the loading state: the icon turns once every 2000 ms without end around a pivot at
     * 0.37 of the parent's width and height, Go and clear are hidden, and both progress views and
     * the refresh icon are shown.
     */
    private void beginLoading() {
        //define the spin rotation animation
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(RotateAnimation.INFINITE);
        spinAnimation.setRepeatMode(RotateAnimation.RESTART);
        //set the GUI
        clearButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        //show the progress ui
        loadingSpinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        refreshIcon.startAnimation(spinAnimation);
        pageErrored = urlInput.getText().toString().contains(StringDecoder.decode("", "")) ||
                urlInput.getText().toString().contains(StringDecoder.decode("", ""));
    }
    /**
     * Closes the soft keyboard for the window holding the given view; the service is looked up by
     * a decoded name and cast.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode("", ""));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Called from the scheduler through runOnUiThread, so backPressCount changes only on the UI
     * thread.
     */
    private void resetBackPressCount() {
        backPressCount = 0;
    }

    // -------------------- Helpers --------------------
    public final void setFavicon(Bitmap bitmap) {
        if (bitmap != null) faviconView.setImageBitmap(bitmap); else faviconView.setImageResource(Drawables.default_favicon);
    }
    /**
     * Maps the exact values 10, 20 and so on up to 100 to fixed decoded colors read with
     * Color.parseColor, and every other value, including 0, to getPreferredIcon.
     */
    public final int colorForProgress(final int progress) {
        int color;
        if (progress == 10) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 20) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 30) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 40) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 50) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 60) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 70) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 80) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 90) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else if (progress == 100) {
            color = Color.parseColor(StringDecoder.decode("", ""));
        } else {
            color = getConfig().getPreferredIcon();
        }
        return color;
    }
    /**
     * The static accessors below let the inner clients reach this activity's fields; each returns
     * the field of the instance passed in.
     */
    public static Context getAppContext(webActivity loadingSplashActivity) {
        return loadingSplashActivity.appContext;
    }
    public static ProgressBar getLoadingSpinner(webActivity loadingSplashActivity) {
        return loadingSplashActivity.loadingSpinner;
    }
    public static ProgressBar getProgressBar(webActivity loadingSplashActivity) {
        return loadingSplashActivity.progressBar;
    }
    public static EditText getUrlInput(webActivity loadingSplashActivity) {
        return loadingSplashActivity.urlInput;
    }
    public static WebView getWebView(webActivity loadingSplashActivity) {
        return loadingSplashActivity.webView;
    }
    public static TextView getTitleView(webActivity loadingSplashActivity) {
        return loadingSplashActivity.titleView;
    }
    public static ImageView getClearButton(webActivity loadingSplashActivity) {
        return loadingSplashActivity.clearButton;
    }
    public static ImageView getGoButton(webActivity loadingSplashActivity) {
        return loadingSplashActivity.goButton;
    }
    /**
     * Compiles the decoded pattern on every call and requires the whole trimmed text to match; a
     * match inside surrounding text returns false.
     */
    public final boolean matchesUrlPattern(String target) {
        String urlPattern = StringDecoder.decode("", "");
        Matcher matcher = Pattern.compile(urlPattern.trim()).matcher(target.trim());
        return matcher.matches();
    }
    /**
     * Returns the package's versionName, or a decoded default when the package cannot be found.
     */
    public static String getAppVersion(final Context context) {
        String version = StringDecoder.decode("", "");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }
    /**
     * Rejects text that contains either of two decoded markers, then rejects empty text; only text
     * that passes is written as the stored address.
     */
    public final boolean isSavableUrl(String url) {
        if (url.contains(StringDecoder.decode("", "") )) return false;
        if (url.contains(StringDecoder.decode("", "") )) return false;
        return !url.isEmpty();
    }
}
