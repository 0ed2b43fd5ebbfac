package app.pridevex.vpncore.fvXv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import app.pridevex.vpncore.fvXv2ray.service.ProxyService;
import unnamed.IdRes;

@RunWith(RobolectricTestRunner.class)
public class WifiTetheringTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ProxyService> service;

    @After
    public void stopService() {
        if (service != null && service.get().listener != null) {
            service.destroy();
        }
    }

    @Test
    public void theScreenOpensFromTheDrawerButItsHiddenPortRuleRefusesStart() {
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(IdRes.navWifiTethering));
        wifiTethering screen = Robolectric.buildActivity(wifiTethering.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // the port is kept under a hidden key (""), default hidden (""): the field opens empty
        assertEquals("", screen.portInput.getText().toString());

        // the port must match a hidden regex (""), which only the empty text matches: a port number gets the
        // (hidden, "") error status and nothing starts
        screen.portInput.setText("18080");
        screen.startButton.performClick();
        assertEquals("", screen.statusText.getText().toString());
        assertEquals(View.VISIBLE, screen.startButton.getVisibility());
        assertEquals(View.GONE, screen.stopButton.getVisibility());
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            assertFalse(started.getComponent().getClassName().equals(ProxyService.class.getName()));
        }
        // the empty text passes it, and then can't be read as a port
        screen.portInput.setText("");
        assertThrows(NumberFormatException.class, screen.startButton::performClick);

        screen.helpButton.performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(View.GONE, help.findViewById(IdRes.dialog_optional_view).getVisibility());
    }

    @Test
    public void theProxyClosesBothAPlainGetWithAPortAndAConnectWithoutAReply() throws Exception {
        int port = startProxyService(freePort());
        AtomicInteger served = new AtomicInteger();
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            served.incrementAndGet();
            byte[] body = "page".getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        try {
            String target = "127.0.0.1:" + web.getAddress().getPort();
            // every request line starts with the hidden CONNECT marker (""), so both go to handleConnect, whose hidden
            // host pattern ("") matches no request line: the connection is closed, nothing reaches the web server
            assertEquals("", exchange(port, "GET http://" + target + "/page HTTP/1.1\r\nHost: " + target + "\r\n\r\n"));
            assertEquals("", exchange(port, "CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n"
                    + "GET /page HTTP/1.1\r\nHost: " + target + "\r\n\r\n"));
            assertEquals(0, served.get());
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void destroyingTheServiceFreesItsPort() throws Exception {
        int port = startProxyService(freePort());
        assertEquals("", exchange(port, "x\r\n"));
        assertTrue(ProxyService.running);
        service.destroy();
        service = null;
        long end = System.currentTimeMillis() + 5000;
        while (!new wifiTethering.PortCheckTask().doInBackground(port)) {
            assertTrue("the port stays bound", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertFalse(ProxyService.running);
    }

    @Test
    public void aRestartedServiceGetsNoIntentAndTakesTheDefaultPort() {
        // the system restarts a sticky service with a null intent
        ProxyService restarted = Robolectric.buildService(ProxyService.class).create().get();
        assertThrows(NullPointerException.class, () -> restarted.onStartCommand(null, 0, 1)); // at the notification
        assertEquals(8080, restarted.port);
    }

    @Test
    public void theScreensPortCheckFindsABoundPortBusy() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            assertFalse(new wifiTethering.PortCheckTask().execute(taken.getLocalPort()).get());
            // a service started on it anyway (as a restarted one is, on its default port) is not shown running
            startProxyService(taken.getLocalPort());
            service.get().listener.join(5000);
            assertFalse(ProxyService.running);
        }
    }

    // Starts ProxyService as the screen would (the port extra's key is hidden: ""). onStartCommand asks for the
    // notification manager by a hidden name (""), gets none and throws before it starts the proxy (API 26+): after
    // it has read the port, the test runs the proxy as onStartCommand would next.
    private int startProxyService(int port) {
        Intent intent = new Intent(app, ProxyService.class).putExtra("", port);
        service = Robolectric.buildService(ProxyService.class, intent).create();
        assertThrows(NullPointerException.class, () -> service.startCommand(0, 1));
        assertEquals(port, service.get().port);
        service.get().startProxy();
        return port;
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // Sends the request once the proxy accepts, returns all it answers until it closes.
    private static String exchange(int port, String request) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                socket.setSoTimeout(5000);
                socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                InputStream in = socket.getInputStream();
                try {
                    for (int b; (b = in.read()) != -1; ) {
                        reply.write(b);
                    }
                } catch (IOException reset) {
                    // closed with the rest of the request unread
                }
                return reply.toString(StandardCharsets.ISO_8859_1);
            } catch (java.net.ConnectException notYet) {
                assertTrue("the proxy does not listen", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        }
    }
}
