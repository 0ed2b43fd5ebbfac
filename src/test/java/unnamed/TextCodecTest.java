package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextCodecTest {

    @Test
    public void aConfigFieldEncryptedForSharingReadsBackWithTheProgramsKey() throws Exception {
        // the app's start has synced the codec's keys from the native library (see PrideVexApplication)
        String password = "pässwörd:443/ü";
        String stored = TextCodec.encryptSecret(password);
        assertNotEquals(password, stored);
        assertFalse(stored.isEmpty());

        // an entry as the share and paste jobs move it: the field travels encrypted inside the entry's JSON
        JSONObject entry = new JSONObject().put("field", stored);
        JSONObject pasted = new JSONObject(entry.toString());
        assertEquals(password, TextCodec.decryptSecret(pasted.getString("field")));
    }

    @Test
    public void aValueEncryptedUnderAnotherKeyDoesNotReadBack() {
        String stored = TextCodec.encryptSecret("secret value");
        AppSettings settings = AppSettings.getInstance(app.pridevex.vpncore.fvXv2ray.PrideVexApplication.getInstance());
        String key = settings.getAccountName();
        settings.setAccountName(key + "other");
        try {
            assertNotEquals("secret value", TextCodec.decryptSecret(stored));
        } finally {
            settings.setAccountName(key.trim());
        }
    }
}
