package unnamed;

import com.tencent.mmkv.MMKV;

public final class MmkvFactory extends Lambda implements Function0 {
   public static final MmkvFactory INSTANCE = new MmkvFactory();

   public MmkvFactory() {
      super(0);
   }

   @Override
   public final MMKV invoke() {
      return MMKV.t(StringDecoder.decode("", ""), 2);
   }
}
