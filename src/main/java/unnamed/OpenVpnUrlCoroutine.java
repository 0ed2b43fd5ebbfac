/*
 * Coroutine body that asks OpenVPNClient.aUrl for a value derived from the captured context and
 * stores it through the callback's setClientId. It never suspends, so invokeSuspend runs the whole
 * body in state 0 and returns Unit. create copies the captured callback and context into a fresh
 * instance for each launch.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class OpenVpnUrlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public int label;
   public final AppSettings callback;
   public final Context context;

   public OpenVpnUrlCoroutine(AppSettings callback, Context context, Continuation completion) {
      super(2, completion);
      this.callback = callback;
      this.context = context;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      switch(this.label) {
      case 0:
         ResultKt.throwOnFailure(result);
         this.callback.setClientId(OpenVPNClient.aUrl(this.context));
         return Unit.INSTANCE;
      default:
         // Any label other than 0 means the body was resumed after it had already finished, which
         // this single-step coroutine does not allow.
         throw new IllegalStateException(StringDecoder.decode("", ""));
      }
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new OpenVpnUrlCoroutine(this.callback, this.context, completion);
   }

   @Override
   public Object invoke(Object scope, Object completion) {
      return this.invoke((CoroutineScope)scope, (Continuation)completion);
   }

   public final Object invoke(CoroutineScope p1, Continuation p2) {
      return ((OpenVpnUrlCoroutine)this.create(p1, p2)).invokeSuspend(Unit.INSTANCE);
   }
}
