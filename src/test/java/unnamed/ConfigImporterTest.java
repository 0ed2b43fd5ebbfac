package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigImporterTest {

    private static ProfileItem imported(int index) {
        List<String> guids = ProfileStore.INSTANCE.serverList();
        return ProfileStore.INSTANCE.decodeProfile(guids.get(index));
    }

    @Test
    public void aTrojanAndAVmessShareLinkBecomeEntries() {
        String vmess = "vmess://" + Base64.encodeToString(
                "{\"v\":\"2\",\"ps\":\"vm one\",\"add\":\"vm.example\",\"port\":\"443\",\"id\":\"a3482e88-686a-4a58-8126-99c9df64b7bf\",\"net\":\"ws\",\"tls\":\"tls\"}"
                        .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String trojan = "trojan://secret@tr.example:8443?sni=tr.example&type=grpc#Trojan%20one";

        // every hidden marker is "": each text is taken as a payload, then as a share link
        assertEquals(1, ProfileImporter.INSTANCE.importConfigText(trojan, "", true));
        assertEquals(1, ProfileImporter.INSTANCE.importConfigText(vmess, "", true));

        ProfileItem first = imported(0);
        assertEquals(EConfigType.TROJAN, first.getConfigType());
        assertEquals("tr.example", first.getServer());
        assertEquals("8443", first.getServerPort());
        assertEquals("secret", first.getPassword());
        assertEquals("Trojan one", first.getRemarks());
        assertEquals("grpc", first.getNetwork());
        ProfileItem second = imported(1);
        assertEquals(EConfigType.VMESS, second.getConfigType());
        assertEquals("vm.example", second.getServer());
        assertEquals("443", second.getServerPort());
        assertEquals("vm one", second.getRemarks());
        assertEquals("ws", second.getNetwork());
    }

    @Test
    public void aJsonArrayPayloadBecomesOneEntryPerElement() {
        // every hidden marker is "": a JSON array is taken as a payload and each of its elements is parsed
        String payload = "[\"trojan://one@a.example:443#A\",\"trojan://two@b.example:8443#B\"]";
        assertEquals(2, ProfileImporter.INSTANCE.importConfigText(payload, "", true));

        assertEquals(2, ProfileStore.INSTANCE.serverList().size());
        assertEquals("a.example", imported(0).getServer());
        assertEquals("b.example", imported(1).getServer());
        assertEquals("8443", imported(1).getServerPort());
    }

    @Test
    public void aLinkNoParserTakesBecomesNoEntry() {
        assertEquals(0, ProfileImporter.INSTANCE.importConfigText("http://example.com/page", "", true));
        assertEquals(0, ProfileImporter.INSTANCE.importConfigText("vmess://not-base64-json", "", true));
        assertEquals(0, ProfileStore.INSTANCE.serverList().size());
    }

    @Test
    public void aSubscriptionNotAppendedReplacesItsEarlierEntries() {
        String socks = "socks://" + Base64.encodeToString("user:pass".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                + "@socks.example:1080#Socks%20one";
        String trojan = "trojan://secret@tr.example:8443#Trojan%20one";
        assertEquals(1, ProfileImporter.INSTANCE.importConfigText(trojan, "other", true));
        assertEquals(2, ProfileImporter.INSTANCE.importSubscriptionText(socks + "\n" + trojan, "sub1", false, "", false));

        assertEquals(1, ProfileImporter.INSTANCE.importSubscriptionText(socks, "sub1", false, "", false));

        assertEquals(2, ProfileStore.INSTANCE.serverList().size());
        assertEquals("other", imported(0).getSubscriptionId());
        assertEquals("sub1", imported(1).getSubscriptionId());
        assertEquals("socks.example", imported(1).getServer());
    }
}
