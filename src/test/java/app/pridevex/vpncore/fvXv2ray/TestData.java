package app.pridevex.vpncore.fvXv2ray;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import app.pridevex.vpncore.fvXv2ray.utils.PrefUtil;
import unnamed.AppSettings;
import unnamed.Base64Util;
import unnamed.TransformStep;
import unnamed.Transformer;

/** What the tests share: the program's data made as its server makes it, and waiting for background work. */
public final class TestData {

    private TestData() {
    }

    /** The program's own decrypt path (TextCodec.decryptString) run backwards, as the server's data is made. */
    public static String encryptForDownload(String json, AppSettings settings) {
        int n = Integer.parseInt(settings.getGatewayKey());
        Transformer transformer = new Transformer();
        transformer.setStep(new TransformStep());
        String shifted = transformer.transform(transformer.transform(json, -(n % 95)), -(n % 95));
        return PrefUtil.xQ(settings.getCertificate(), Base64Util.encodeWithKey(shifted, settings.getGatewayKey()));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
