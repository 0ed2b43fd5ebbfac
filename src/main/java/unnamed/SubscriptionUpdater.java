/*
 * Fetches a remote JSON configuration over HTTP and passes the entry for this app's package to a
 * listener on the main thread. The constructor builds an OkHttp client, optionally routed through
 * a local SOCKS proxy. startFetchIfOnline checks connectivity and launches a coroutine that
 * enqueues the request; the OkHttp callback then parses the body and posts onData or onError
 * through the main-looper handler. The companion's startUpdate is a separate path that runs
 * OpenVpnUrlCoroutine to store a client id.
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

public final class SubscriptionUpdater {
   public final Context context;
   public final OkHttpClient client;
   /**
    * Job of the most recently launched fetch coroutine; null until startFetchIfOnline launches
    * one, and cancelJob ignores it while null.
    */
   public Job fetchJob;
   public SubscriptionUpdater.SubscriptionListener listener;
   /**
    * Bound to the main looper, so listener callbacks run on the UI thread although the work runs
    * on OkHttp and IO dispatcher threads.
    */
   public final Handler handler;
   /**
    * IO-dispatched scope under a SupervisorJob, so one failing child coroutine does not cancel the
    * scope for later fetches.
    */
   public final CoroutineScope scope;
   public final AppSettings callback;
   public static final SubscriptionUpdater.Companion Companion = new SubscriptionUpdater.Companion(null);

   public SubscriptionUpdater(Context context, String configUrl, boolean useCdn, AppSettings callback) {
      this.context = context;
      this.callback = callback;
      this.handler = new Handler(Looper.getMainLooper());
      this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null)));
      this.client = this.buildClient(configUrl, useCdn);
   }

   /**
    * Both timeouts are 60 seconds, redirects are followed and failed connections retried. A proxy
    * is set only when useCdn is true and configUrl equals one of two decoded strings: the first
    * match selects a SOCKS proxy on port 10808, the second on port 1080. Any other URL, or useCdn
    * false, keeps OkHttp's default routing.
    */
   public final OkHttpClient buildClient(String configUrl, boolean useCdn) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      OkHttpClient.Builder configured = builder.connectTimeout(60L, unit).readTimeout(60L, unit).followRedirects(true).retryOnConnectionFailure(true);
      Proxy proxy = null;
      if (useCdn) {
         if (Intrinsics.areEqual(configUrl, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
         } else if (Intrinsics.areEqual(configUrl, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
         }
      }

      if (proxy != null) {
         configured.proxy(proxy);
      }

      return configured.build();
   }

   public final void cancelJob() {
      Job job = this.fetchJob;
      if (job != null) {
         job.cancel(null);
      }
   }

   /**
    * The request URL is Base64Util.encode applied to the callback's secondary label; a null result
    * makes checkNotNull throw, which startFetchIfOnline turns into an error message. The call is
    * enqueued, so this returns before any response arrives.
    */
   public final void fetchSubscription() {
      String encoded = Base64Util.encode(this.callback.getSecondaryLabel());
      Intrinsics.checkNotNull(encoded);
      // The user agent comes from buildUserAgent; two further headers have decoded names and
      // values.
      Request request = (new Request.Builder()).url(encoded).header(StringDecoder.decode("", ""), this.buildUserAgent()).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
      this.client.newCall(request).enqueue(new Callback() {
         @Override
         public void onFailure(Call call, IOException e) {
            // Connection failures, timeouts and cancellations arrive here and are reported with
            // the exception message.
            SubscriptionUpdater.this.postError("Failed to fetch data: " + e.getMessage());
         }

         @Override
         public void onResponse(Call call, Response response) throws IOException {
            Throwable failure = null;

            try {
               // Only a 2xx response with a body is parsed; a 404, for example, posts "HTTP error:
               // 404".
               if (response.isSuccessful() && response.body() != null) {
                  ResponseBody body = response.body();
                  String text = null;
                  if (body != null) {
                     Throwable bodyFailure = null;
                     try {
                        // string() reads the whole body into memory; closeFinally then closes the
                        // body and keeps a read failure as the primary exception if closing also
                        // throws.
                        text = body.string();
                     } catch (Throwable t) {
                        bodyFailure = t;
                        throw t;
                     } finally {
                        CloseableKt.closeFinally(body, bodyFailure);
                     }
                  }

                  if (text == null) {
                     text = StringDecoder.decode("", "");
                  }

                  SubscriptionUpdater.this.parseResponse(text);
               } else {
                  SubscriptionUpdater.this.postError("HTTP error: " + response.code());
               }

               Unit unit = Unit.INSTANCE;
            } catch (Throwable t) {
               failure = t;
               throw t;
            } finally {
               // Closing the response in finally releases the connection whether parsing
               // succeeded, posted an error or threw.
               CloseableKt.closeFinally(response, failure);
            }
         }
      });
   }

   /**
    * Combines the device's Android release, model and build ID into a mobile Chrome-style string,
    * using a decoded fallback for each null field; release 14, model X1 and ID AB12 give
    * "Mozilla/5.0 (Linux; Android 14; X1 Build/AB12) AppleWebKit/...".
    */
   public final String buildUserAgent() {
      String release = Build.VERSION.RELEASE;
      String releaseText = release == null ? StringDecoder.decode("", "") : release;
      String model = Build.MODEL;
      String modelText = model == null ? StringDecoder.decode("", "") : model;
      String buildId = Build.ID;
      return "Mozilla/5.0 (Linux; Android " + releaseText + "; " + modelText + " Build/"
            + (buildId == null ? StringDecoder.decode("", "") : buildId)
            + ") AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.6478.122 Mobile Safari/537.36";
   }

   /**
    * Expects a JSON object holding an interval field plus an object keyed by this app's package
    * name; a null response, a missing package key or malformed JSON each post an error instead of
    * calling onData.
    */
   public final void parseResponse(String response) {
      if (response != null) {
         String pkg = this.context.getPackageName();

         try {
            JSONObject root = new JSONObject(response);
            // The interval is read from the root rather than the package entry, with a decoded
            // default when the key is absent.
            String updateIntervalHours = root.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (!root.has(pkg)) {
               this.postError(StringDecoder.decode("", ""));
               return;
            }

            JSONObject obj = root.getJSONObject(pkg);
            boolean enablePullEncode = obj.optBoolean(StringDecoder.decode("", ""), false);
            boolean enableInputEncrypted = obj.optBoolean(StringDecoder.decode("", ""), false);
            // Absent string fields become empty strings and absent flags become false, so the
            // listener still receives every field when the server omits some.
            String value = obj.optString(StringDecoder.decode("", ""), "");
            String pubKeyPath = value == null ? "" : value;
            value = obj.optString(StringDecoder.decode("", ""), "");
            String pubKeyStr = value == null ? "" : value;
            value = obj.optString(StringDecoder.decode("", ""), "");
            String secondaryPubKeyPath = value == null ? "" : value;
            value = obj.optString(StringDecoder.decode("", ""), "");
            String initialAESKey = value == null ? "" : value;
            // The listener is read once into a local, so the posted lambda uses the one present at
            // parse time even if setListener changes it before the handler runs.
            SubscriptionListener listener = this.listener;
            if (listener != null) {
               Intrinsics.checkNotNull(updateIntervalHours);
               this.handler.post(() -> listener.onData(enablePullEncode, updateIntervalHours, pubKeyPath, pubKeyStr, secondaryPubKeyPath, enableInputEncrypted, initialAESKey));
            }
         } catch (Exception e) {
            // Also catches JSONException raised when the package entry exists but is not a JSON
            // object.
            this.postError("Failed to parse data: " + e.getMessage());
         }

      } else {
         this.postError(StringDecoder.decode("", ""));
      }
   }

   /**
    * Moves the error to the main thread; deliverError reads the listener only when the message
    * runs and does nothing if none is set.
    */
   public final void postError(String message) {
      this.handler.post(() -> deliverError(this, message));
   }

   public final void setListener(SubscriptionUpdater.SubscriptionListener lis) {
      this.listener = lis;
   }

   /**
    * When offline, posts a decoded error and launches nothing, leaving fetchJob unchanged.
    * Otherwise the launched coroutine's only step calls fetchSubscription and turns any exception
    * from building or enqueuing the request into an "Error: ..." message.
    */
   public final void startFetchIfOnline() {
      if (Logger2.isOnline(this.context)) {
         final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            public FetchCoroutine(Continuation completion) {
               super(2, completion);
            }

            @Override
            public final Continuation create(Object value, Continuation completion) {
               return new FetchCoroutine(completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
               IntrinsicsKt.getCOROUTINE_SUSPENDED();
               if (this.label != 0) {
                  throw new IllegalStateException(StringDecoder.decode("", ""));
               }

               ResultKt.throwOnFailure(result);
               try {
                  SubscriptionUpdater.this.fetchSubscription();
               } catch (Exception e) {
                  SubscriptionUpdater.this.postError("Error: " + e.getMessage());
               }

               return Unit.INSTANCE;
            }

            @Override
            public Object invoke(Object scope, Object completion) {
               return this.invoke((CoroutineScope)scope, (Continuation)completion);
            }

            public final Object invoke(CoroutineScope scope, Continuation completion) {
               return ((FetchCoroutine)this.create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            }
         }

         // Stored so cancelJob can reach it; this replaces any earlier job reference.
         this.fetchJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchCoroutine(null));
         return;
      }

      this.postError(StringDecoder.decode("", ""));
   }

   public static final void deliverError(SubscriptionUpdater updater, String message) {
      SubscriptionUpdater.SubscriptionListener listener = updater.listener;
      if (listener != null) {
         listener.onError(message);
      }
   }

   public static final void startUpdate(Context context, AppSettings callback) {
      Companion.startUpdate(context, callback);
   }

   public static final class Companion {
      public Companion() {
      }

      /**
       * Runs on a new IO-dispatched scope separate from any updater's scope, so cancelJob has no
       * effect on it.
       */
      public final void startUpdate(Context context, AppSettings callback) {
         CoroutineScope parentScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
         BuildersKt.launch(parentScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenVpnUrlCoroutine(callback, context, null));
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

   /**
    * Both callbacks are invoked on the main thread through the updater's handler.
    */
   public interface SubscriptionListener {
      void onError(String str);

      void onData(boolean enablePullEncode, String updateIntervalHours, String pubKeyPath, String pubKeyStr, String secondaryPubKeyPath, boolean enableInputEncrypted, String initialAESKey);
   }
}
