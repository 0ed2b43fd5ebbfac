package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ConfigFetcher {
    public static final Companion Companion = new Companion(null);
    public final Context context;
    public final HttpClientImpl client;
    public final AppSettings config;
    public final Handler handler;
    public LaunchedJob job;
    public final LaunchScope scope;
    public ConfigListener listener;

    public interface ConfigListener {
        void onConfig(boolean logger, String assetId);
        void onError(String assetId);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultArgs marker) {
            this();
        }

        public final void launchAkiUrl(AppSettings configInstance) {
            Checks.checkParameterIsNotNull(configInstance, StringDecoder.decode("", ""));
            Launchers.launch$default(ScopeFactory.create(DispatcherProvider.io()), null, null, new LoadAkiUrlCoroutine(configInstance, null), 3, null);
        }
    }

    public ConfigFetcher(Context context, String proxyUrl, boolean proxyEnabled, AppSettings config) {
        Checks.checkParameterIsNotNull(context, StringDecoder.decode("", ""));
        Checks.checkParameterIsNotNull(proxyUrl, StringDecoder.decode("", ""));
        Checks.checkParameterIsNotNull(config, StringDecoder.decode("", ""));
        this.context = context;
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper());
        this.scope = ScopeFactory.create(DispatcherProvider.io().plus(SupervisorJobs.create(null, 1, null)));
        this.client = buildClient(proxyUrl, proxyEnabled);
    }

    public final HttpClientImpl buildClient(String proxyMode, boolean applyProxy) {
        HttpClientImpl.Builder connectTimeout = new HttpClientImpl.Builder().connectTimeout(60L, TimeUnit.SECONDS);
        TimeUnit unit = TimeUnit.SECONDS;
        HttpClientImpl.Builder retryOnConnectionFailure = connectTimeout.readTimeout(60L, unit).retryOnConnectionFailure(true);
        HttpClientImpl.Builder followRedirects = retryOnConnectionFailure.followRedirects(true);
        Proxy proxy = null;
        if (applyProxy) {
            if (Checks.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Checks.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            followRedirects.proxy(proxy);
        }
        return followRedirects.build();
    }

    public final void cancelFetch() {
        LaunchedJob runningJob = this.job;
        if (runningJob != null) {
            LaunchedJob.DefaultImpls.cancel$default(runningJob, null, 1, null);
        }
    }

    public final void fetchConfig() {
        String rawFlag = Base64Util.encode(this.config.getDnsServerList());
        HttpRequest.Builder builder = new HttpRequest.Builder();
        Checks.checkNotNull(rawFlag);
        HttpRequest request = builder.url(rawFlag).addHeader(StringDecoder.decode("", ""), userAgent())
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                .addHeader(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
        this.client.newCall(request).enqueue(new ResponseCallback() {
            @Override
            public void onResponse(HttpCallRef call, HttpResponse response) {
                Checks.checkParameterIsNotNull(call, StringDecoder.decode("", ""));
                Checks.checkParameterIsNotNull(response, StringDecoder.decode("", ""));
                ConfigFetcher configFetcher = ConfigFetcher.this;
                Throwable failure = null;
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        ConfigFetcher.reportError(configFetcher, "HTTP error: " + response.message());
                    } else {
                        String readString = null;
                        HttpResponseBody body = response.body();
                        if (body != null) {
                            try {
                                readString = body.readString();
                            } catch (Throwable bodyFailure) {
                                CloseUtils.closeFinally(body, bodyFailure);
                                throw bodyFailure;
                            }
                            CloseUtils.closeFinally(body, null);
                        }
                        if (readString == null) {
                            readString = StringDecoder.decode("", "");
                        }
                        ConfigFetcher.handleConfig(configFetcher, readString);
                    }
                } catch (Throwable th) {
                    failure = th;
                    throw th;
                } finally {
                    CloseUtils.closeFinally(response, failure);
                }
            }

            @Override
            public void onFailure(HttpCallRef call, IOException e) {
                Checks.checkParameterIsNotNull(call, StringDecoder.decode("", ""));
                Checks.checkParameterIsNotNull(e, StringDecoder.decode("", ""));
                ConfigFetcher.reportError(ConfigFetcher.this, "Failed to fetch data: " + e.getMessage());
            }
        });
    }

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
            if (configListener != null) {
                Checks.checkNotNull(optString);
                configListener.onConfig(optBoolean, optString);
            }
        } catch (Exception e) {
            postError("Failed to parse data: " + e.getMessage());
        }
    }

    public final void postError(String reason) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                ConfigFetcher.notifyListenerError(ConfigFetcher.this, reason);
            }
        });
    }

    public final void setListener(ConfigListener listener) {
        Checks.checkParameterIsNotNull(listener, StringDecoder.decode("", ""));
        this.listener = listener;
    }

    public final void fetchIfOnline() {
        if (NetworkUtils.isOnline(this.context)) {
            final class FetchConfigCoroutine extends SuspendLambdaBase implements SuspendBlock {
                public int label;

                public FetchConfigCoroutine(SuspendContinuation continuation) {
                    super(2, continuation);
                }

                @Override
                public final SuspendContinuation create(Object obj, SuspendContinuation continuation) {
                    return new FetchConfigCoroutine(continuation);
                }

                @Override
                public final Object invokeSuspend(Object obj) {
                    SuspendMarkers.coroutineSuspended();
                    if (this.label != 0) {
                        throw new IllegalStateException(StringDecoder.decode("", ""));
                    }
                    ResultUtils.throwOnFailure(obj);
                    try {
                        ConfigFetcher.startFetch(ConfigFetcher.this);
                    } catch (Exception e) {
                        ConfigFetcher.reportError(ConfigFetcher.this, "Error: " + e.getMessage());
                    }
                    return UnitValue.INSTANCE;
                }

                @Override
                public Object invoke(Object obj, Object obj2) {
                    return invoke((LaunchScope) obj, (SuspendContinuation) obj2);
                }

                public final Object invoke(LaunchScope launchScope, SuspendContinuation continuation) {
                    return ((FetchConfigCoroutine) create(launchScope, continuation)).invokeSuspend(UnitValue.INSTANCE);
                }
            }
            this.job = Launchers.launch$default(this.scope, null, null, new FetchConfigCoroutine(null), 3, null);
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    public static final void startFetch(ConfigFetcher fetcher) {
        fetcher.fetchConfig();
    }

    public static final void handleConfig(ConfigFetcher fetcher, String json) {
        fetcher.parseConfig(json);
    }

    public static final void reportError(ConfigFetcher this$0, String message) {
        this$0.postError(message);
    }

    public static final void loadAkiUrl(AppSettings config) {
        Companion.launchAkiUrl(config);
    }

    public static final void notifyListenerError(ConfigFetcher fetcher, String message) {
        Checks.checkParameterIsNotNull(fetcher, StringDecoder.decode("", ""));
        Checks.checkParameterIsNotNull(message, StringDecoder.decode("", ""));
        ConfigListener configListener = fetcher.listener;
        if (configListener != null) {
            configListener.onError(message);
        }
    }
}
