/*
 * Zero-argument function whose shared INSTANCE opens, on each call, the MMKV store with a decoded
 * ID in MMKV's multi-process mode.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import com.tencent.mmkv.MMKV;

public final class MmkvFactory extends Lambda implements Function0 {
   public static final MmkvFactory INSTANCE = new MmkvFactory();

   public MmkvFactory() {
      super(0);
   }

   @Override
   public final MMKV invoke() {
      return MMKV.mmkvWithID(StringDecoder.decode("", ""), 2);
   }
}
