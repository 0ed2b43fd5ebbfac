/*
 * Stand-in for the VPN core binary (an outside program that can't be had), which CoreRunner starts as
 * "<binary> <options> <configuration file>". It reads the configuration file (the first argument that names a file),
 * serves a SOCKS5 proxy (no authentication, CONNECT) on the address in the configuration's "socks" field
 * ("host:port", 127.0.0.1:1080 where there is none), and reports one line once it serves: "core: connected ...".
 * It runs until it is killed. Run with: java -cp <app classes> standin.CoreMain <args> (stubs/bin/core does that).
 */
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreMain {

    public static void main(String[] args) throws Exception {
        File config = null;
        for (String arg : args) {
            if (config == null && new File(arg).isFile()) {
                config = new File(arg);
            }
        }
        if (config == null) {
            System.out.println("core: error: no configuration file given");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        Matcher socks = Pattern.compile("\"socks\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
        String listen = socks.find() ? socks.group(1) : "127.0.0.1:1080";
        int colon = listen.lastIndexOf(':');
        ServerSocket server = new ServerSocket(Integer.parseInt(listen.substring(colon + 1)), 50,
            InetAddress.getByName(listen.substring(0, colon)));
        System.out.println("core: connected, SOCKS5 on " + listen + " (configuration " + config + ")");
        System.out.flush();
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    static void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (in.read() != 5) {
                return;
            }
            in.readFully(new byte[in.read()]);
            out.write(new byte[]{5, 0});
            byte[] head = new byte[4];
            in.readFully(head);
            String host;
            if (head[3] == 3) {
                byte[] name = new byte[in.read()];
                in.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                byte[] address = new byte[head[3] == 4 ? 16 : 4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            }
            int port = in.readUnsignedShort();
            if (head[1] != 1) {
                out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            Socket target;
            try {
                target = new Socket(host, port);
            } catch (IOException e) {
                out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            try (Socket t = target) {
                out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                Thread up = new Thread(() -> pipe(in, t));
                up.start();
                pipe(t.getInputStream(), c);
                up.join();
            }
        } catch (IOException | InterruptedException e) {
            // client gone
        }
    }

    /** Copies until the input ends, then half-closes the receiving socket. */
    static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // connection closed
        }
    }
}
