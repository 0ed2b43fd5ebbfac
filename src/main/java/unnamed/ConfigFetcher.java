/*
 * Fetches a remote JSON configuration and reports the outcome to a listener on the main thread.
 * The constructor builds an OkHttp client with 60-second connect and read timeouts, connection
 * retry, redirects and an optional local SOCKS proxy. fetchIfOnline checks connectivity and then
 * launches a coroutine on the IO scope that calls fetchConfig, which enqueues an asynchronous
 * request. The response body goes through parseConfig, and every failure goes through postError.
 * Both end in handler.post, so listener callbacks always run on the main looper. The request URL
 * comes from config.getDnsServerList(), which LoadAkiUrlCoroutine fills in through
 * Companion.launchAkiUrl without being awaited.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;

public final class ConfigFetcher {
    /**
     * Shared stateless holder whose only job is starting LoadAkiUrlCoroutine.
     */
    public static final Companion Companion = new Companion(null);
    public final Context context;
    public final OkHttpClient client;
    public final AppSettings config;
    public final Handler handler;
    /**
     * Set only by fetchIfOnline and read by cancelFetch; it stays null until the first online
     * fetch.
     */
    public Job job;
    public final CoroutineScope scope;
    /**
     * Read when a result or error is delivered; while it is null, both results and errors are
     * silently dropped, so setListener must come before fetching.
     */
    public ConfigListener listener;

    public interface ConfigListener {
        void onConfig(boolean logger, String assetId);
        void onError(String assetId);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Starts a new IO-dispatcher scope for each call and returns at once; the scope and job
         * are not kept, so nothing here can wait for or cancel the update.
         */
        public final void launchAkiUrl(AppSettings configInstance) {
            Intrinsics.checkParameterIsNotNull(configInstance, StringDecoder.decode("", ""));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadAkiUrlCoroutine(configInstance, null));
        }
    }

    public ConfigFetcher(Context context, String proxyUrl, boolean proxyEnabled, AppSettings config) {
        Intrinsics.checkParameterIsNotNull(context, StringDecoder.decode("", ""));
        Intrinsics.checkParameterIsNotNull(proxyUrl, StringDecoder.decode("", ""));
        Intrinsics.checkParameterIsNotNull(config, StringDecoder.decode("", ""));
        this.context = context;
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper());
        // SupervisorJob keeps a failed child from cancelling the scope, so later launches through
        // fetchIfOnline still run.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
        this.client = buildClient(proxyUrl, proxyEnabled);
    }

    /**
     * The proxy is applied only when applyProxy is true and proxyMode equals one of two decoded
     * strings: the first selects SOCKS port 10808 and the second SOCKS port 1080. Any other mode,
     * or applyProxy false, leaves OkHttp's default proxy selection in place.
     */
    public final OkHttpClient buildClient(String proxyMode, boolean applyProxy) {
        OkHttpClient.Builder connectTimeout = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS);
        TimeUnit unit = TimeUnit.SECONDS;
        OkHttpClient.Builder retryOnConnectionFailure = connectTimeout.readTimeout(60L, unit).retryOnConnectionFailure(true);
        OkHttpClient.Builder followRedirects = retryOnConnectionFailure.followRedirects(true);
        Proxy proxy = null;
        if (applyProxy) {
            if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            followRedirects.proxy(proxy);
        }
        return followRedirects.build();
    }

    /**
     * The coroutine ends as soon as fetchConfig has enqueued its request, so cancelling only has
     * an effect before that point; the enqueued OkHttp call is not held here.
     */
    public final void cancelFetch() {
        Job runningJob = this.job;
        if (runningJob != null) {
            runningJob.cancel(null);
        }
    }

    public final void fetchConfig() {
        // The URL is the result of Base64Util.encode on the configured list; a null result fails
        // checkNotNull below, and a malformed URL makes Request.Builder.url throw. Both surface in
        // fetchIfOnline's catch as an "Error: " message.
        String rawFlag = Base64Util.encode(this.config.getDnsServerList());
        Request.Builder builder = new Request.Builder();
        Intrinsics.checkNotNull(rawFlag);
        // The request sends a browser-style User-Agent plus two more fixed headers.
        Request request = builder.url(rawFlag).addHeader(StringDecoder.decode("", ""), userAgent())
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
        // enqueue returns immediately; OkHttp runs one of these callbacks later on its own thread,
        // never on the main thread.
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Intrinsics.checkParameterIsNotNull(call, StringDecoder.decode("", ""));
                Intrinsics.checkParameterIsNotNull(response, StringDecoder.decode("", ""));
                ConfigFetcher configFetcher = ConfigFetcher.this;
                Throwable failure = null;
                try {
                    // A non-2xx status or a missing body is reported with the HTTP reason phrase,
                    // for example "HTTP error: Not Found" for a 404.
                    if (!response.isSuccessful() || response.body() == null) {
                        ConfigFetcher.reportError(configFetcher, "HTTP error: " + response.message());
                    } else {
                        String readString = null;
                        ResponseBody body = response.body();
                        if (body != null) {
                            try {
                                // body.string() reads the whole body into memory; closeFinally
                                // closes the body on both paths and rethrows any read failure
                                // after closing.
                                readString = body.string();
                            } catch (Throwable bodyFailure) {
                                CloseableKt.closeFinally(body, bodyFailure);
                                throw bodyFailure;
                            }
                            CloseableKt.closeFinally(body, null);
                        }
                        if (readString == null) {
                            // A null read is replaced by a decoded default so that parseConfig
                            // always receives a string from this path.
                            readString = StringDecoder.decode("", "");
                        }
                        ConfigFetcher.handleConfig(configFetcher, readString);
                    }
                } catch (Throwable th) {
                    // The failure is recorded so that the finally block can close the response
                    // with it attached and still let it propagate.
                    failure = th;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(response, failure);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkParameterIsNotNull(call, StringDecoder.decode("", ""));
                Intrinsics.checkParameterIsNotNull(e, StringDecoder.decode("", ""));
                // Network-level failures, such as timeouts or refused connections, arrive here
                // instead of onResponse.
                ConfigFetcher.reportError(ConfigFetcher.this, "Failed to fetch data: " + e.getMessage());
            }
        });
    }

    /**
     * Null build fields are replaced with a decoded default. For example, RELEASE "14", MODEL
     * "Pixel 7" and ID "UQ1A" give "Mozilla/5.0 (Linux; Android 14; Pixel 7 Build/UQ1A)
     * AppleWebKit/537.36 …".
     */
    public final String userAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mozilla/5.0 (Linux; Android ");
        String str = Build.VERSION.RELEASE;
        sb.append(str == null ? StringDecoder.decode("", "") : str);
        sb.append("; ");
        String str3 = Build.MODEL;
        sb.append(str3 == null ? StringDecoder.decode("", "") : str3);
        sb.append(" Build/");
        String str4 = Build.ID;
        sb.append(str4 == null ? StringDecoder.decode("", "") : str4);
        sb.append(") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122 Mobile Safari/537.36");
        return sb.toString();
    }

    /**
     * The JSON must contain a top-level key equal to this app's package name, or an error is
     * posted. The asset id is read from a top-level key with a default, and the flag comes from
     * the package's nested object and defaults to false. A nested value that is not an object
     * makes getJSONObject throw, which ends in the catch below.
     */
    public final void parseConfig(String json) {
        if (json == null) {
            postError(StringDecoder.decode("", ""));
            return;
        }
        String packageName = this.context.getPackageName();
        try {
            JSONObject jSONObject = new JSONObject(json);
            String optString = jSONObject.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (!jSONObject.has(packageName)) {
                postError(StringDecoder.decode("", ""));
                return;
            }
            boolean optBoolean = jSONObject.getJSONObject(packageName).optBoolean(StringDecoder.decode("", ""), false);
            ConfigListener configListener = this.listener;
            // With no listener, a successful parse produces no callback and no error.
            if (configListener != null) {
                Intrinsics.checkNotNull(optString);
                // The values are captured before posting, so the listener sees them on the main
                // thread even after this network thread has moved on.
                this.handler.post(() -> configListener.onConfig(optBoolean, optString));
            }
        } catch (Exception e) {
            postError("Failed to parse data: " + e.getMessage());
        }
    }

    /**
     * Always posts, even when called on the main thread, so error callbacks are delivered later
     * and never synchronously.
     */
    public final void postError(String reason) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                ConfigFetcher.notifyListenerError(ConfigFetcher.this, reason);
            }
        });
    }

    public final void setListener(ConfigListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    /**
     * When offline, no coroutine is launched and job keeps its previous value.
     */
    public final void fetchIfOnline() {
        if (Logger2.isOnline(this.context)) {
            final class FetchConfigCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
                public int label;

                public FetchConfigCoroutine(Continuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final Continuation create(Object obj, Continuation continuation) {
                    return new FetchConfigCoroutine(continuation);
                }

                @Override
                public final Object invokeSuspend(Object obj) {
                    IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    // The body has no suspension point, so label stays 0 and the whole body runs
                    // in one pass.
                    if (this.label != 0) {
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                    }
                    ResultKt.throwOnFailure(obj);
                    try {
                        // This only enqueues the request, so the coroutine finishes right away;
                        // response errors arrive through the callbacks and not through this catch.
                        ConfigFetcher.startFetch(ConfigFetcher.this);
                    } catch (Exception e) {
                        ConfigFetcher.reportError(ConfigFetcher.this, "Error: " + e.getMessage());
                    }
                    return Unit.INSTANCE;
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    return invoke((CoroutineScope) obj, (Continuation) obj2);
                }

                public final Object invoke(CoroutineScope launchScope, Continuation continuation) {
                    return ((FetchConfigCoroutine) create(launchScope, continuation)).invokeSuspend(Unit.INSTANCE);
                }
            }
            // Each call replaces job without cancelling the earlier one, so repeated calls can
            // leave several requests in flight.
            this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchConfigCoroutine(null));
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    /**
     * Static bridges used by the callback and coroutine classes; each one forwards directly to the
     * matching instance method.
     */
    public static final void startFetch(ConfigFetcher fetcher) {
        fetcher.fetchConfig();
    }

    public static final void handleConfig(ConfigFetcher fetcher, String json) {
        fetcher.parseConfig(json);
    }

    public static final void reportError(ConfigFetcher fetcher, String message) {
        fetcher.postError(message);
    }

    public static final void loadAkiUrl(AppSettings config) {
        Companion.launchAkiUrl(config);
    }

    /**
     * Runs on the main looper through postError, and it reads listener at delivery time, not at
     * posting time.
     */
    public static final void notifyListenerError(ConfigFetcher fetcher, String message) {
        Intrinsics.checkParameterIsNotNull(fetcher, StringDecoder.decode("", ""));
        Intrinsics.checkParameterIsNotNull(message, StringDecoder.decode("", ""));
        ConfigListener configListener = fetcher.listener;
        if (configListener != null) {
            configListener.onError(message);
        }
    }
}
