/*
 * Serves one client connection of a local HTTP proxy on its own thread. run reads the first
 * request line; lines starting with a set prefix go to handleConnect, which tunnels raw bytes to a
 * host and port parsed from that line. All other lines go to handleProxyRequest, which sends a
 * rebuilt request line to the target and then relays the rest. In both paths a second thread
 * copies target-to-client through forward while the calling thread copies client-to-target through
 * pipe, then joins it. The closing flag is shared by readLine and both handlers: it records that
 * the last line ended in a carriage return.
 */
package unnamed;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProxyConnection extends Thread {
    /**
     * Group 1 must hold the host, group 2 a decimal port, and group 3 the text echoed in the
     * status reply. matches() requires the whole request line to fit the pattern.
     */
    public static final Pattern HOST_PATTERN = Pattern.compile(StringDecoder.decode("", ""), Pattern.CASE_INSENSITIVE);
    public final Socket clientSocket;
    /**
     * Set when readLine stops at '\r'. The next read must then drop a following '\n' so it leaks
     * neither into the next line nor into the relayed stream.
     */
    public boolean closing = false;

    public ProxyConnection(Socket clientSocket) {
        this.clientSocket = clientSocket;
    }

    @Override
    public void run() {
        try {
            String serverRequest = readLine(clientSocket);
            System.out.println(serverRequest);

            if (serverRequest.startsWith(StringDecoder.decode("", ""))) {
                handleConnect(serverRequest);
            } else {
                handleProxyRequest(serverRequest);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after either handler returns or throws, so the client socket is closed on every
            // path.
            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void handleConnect(String serverRequest) throws IOException {
        Matcher matcher = HOST_PATTERN.matcher(serverRequest);
        // A non-matching line gets no reply; run just closes the socket.
        if (matcher.matches()) {
            // Discards header lines up to the empty line that ends them. readLine also returns
            // empty at end of stream, so the loop stops then too.
            while (!"".equals(readLine(clientSocket))) {
                // Drop the remainder of the request.
            }

            // ISO-8859-1 maps each char to exactly one byte, matching how readLine decoded the
            // request.
            OutputStreamWriter writer = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);

            Socket targetServer;
            try {
                String host = matcher.group(1);
                // A non-numeric port throws NumberFormatException, which is answered like a failed
                // connect.
                int port = Integer.parseInt(matcher.group(2));
                targetServer = new Socket(host, port);
                System.out.println(targetServer);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                writer.write(StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", ""));
                writer.write(StringDecoder.decode("", ""));
                writer.write("\r\n");
                writer.flush();
                return;
            }

            try {
                String successMessage = StringDecoder.decode("", "") + matcher.group(3) + StringDecoder.decode("", "");
                writer.write(successMessage);
                writer.write("\r\n");
                writer.flush();

                // The target-to-client copy runs concurrently so both directions flow at once.
                Thread forwardingThread = new Thread() {
                    @Override
                    public void run() {
                        forward(targetServer, clientSocket);
                    }
                };
                forwardingThread.start();

                try {
                    // If the headers ended with '\r', a '\n' may still be pending. Reading one
                    // byte drops it, but any other byte is tunnelled data and is passed on before
                    // the bulk copy.
                    if (closing) {
                        int next = clientSocket.getInputStream().read();
                        if (next != -1) {
                            if (next != '\n') {
                                targetServer.getOutputStream().write(next);
                            }
                            pipe(clientSocket, targetServer);
                        } else {
                            // The client is already at end of stream: half-close both sides so the
                            // forwarding thread can finish when the server closes.
                            if (!targetServer.isOutputShutdown()) {
                                targetServer.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        }
                    } else {
                        pipe(clientSocket, targetServer);
                    }
                } finally {
                    try {
                        // Joining keeps targetServer open until the server-to-client copy has
                        // drained, because the outer finally closes it.
                        forwardingThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                targetServer.close();
            }
        }
    }

    /**
     * Reads one byte at a time, so no bytes past the line are consumed before the stream is piped
     * on. Example: bytes G,E,T,'\r','\n',X return "GET" with closing set; the next call skips '\n'
     * and starts at X. At end of stream it returns whatever was collected, possibly empty.
     */
    public final String readLine(Socket socket) throws IOException {
        int next;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        readerLoop:
        while (true) {
            next = socket.getInputStream().read();
            if (next == -1) {
                break;
            }
            if (closing && next == '\n') {
                closing = false;
                continue;
            }
            // Any other byte clears the flag, so only a '\n' immediately after '\r' is skipped.
            closing = false;
            switch (next) {
                case '\n':
                    break readerLoop;
                case '\r':
                    closing = true;
                    break readerLoop;
                default:
                    buffer.write(next);
            }
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return buffer.toString(StandardCharsets.ISO_8859_1);
        }
        // ByteArrayOutputStream.toString(Charset) is only available from API 33.
        return new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Static accessor used by the anonymous forwarding thread in handleProxyRequest.
     */
    public static Socket getClientSocket(ProxyConnection proxyConnection) {
        return proxyConnection.clientSocket;
    }

    public final void handleProxyRequest(String serverRequest) {
        String requestLine, PT, host;

        try {
            InputStream in = clientSocket.getInputStream();
            OutputStream out = clientSocket.getOutputStream();
            requestLine = serverRequest;
            System.out.println(requestLine);

            try {
                // The second space-separated token is the target. A line with fewer than two
                // tokens closes the client with no reply.
                PT = requestLine.split(" ")[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                clientSocket.close();
                return;
            }
            System.out.println(PT);

            // Targets that fail the first pattern close the connection without a reply.
            if (!PT.matches(StringDecoder.decode("", ""))) {
                in.close();
                out.close();
                clientSocket.close();
                return;
            }

            OutputStreamWriter writer = new OutputStreamWriter(clientSocket.getOutputStream(), StandardCharsets.ISO_8859_1);

            Socket targetServer;

            // Which split element is the host depends on a second pattern.
            if (PT.matches(StringDecoder.decode("", ""))) {
                host = PT.split(StringDecoder.decode("", ""))[2];
            } else {
                host = PT.split(StringDecoder.decode("", ""))[0];
            }

            try {
                targetServer = openTarget(host);
                System.out.println(targetServer);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
                // Reports the unreachable host to the client, then returns; run closes the socket.
                writer.write(StringDecoder.decode("", "") + host + StringDecoder.decode("", ""));
                writer.write(StringDecoder.decode("", ""));
                writer.write("\r\n");
                writer.flush();
                return;
            }

            try {
                Thread forwardingThread = new Thread() {
                    @Override
                    public void run() {
                        forward(targetServer, getClientSocket(ProxyConnection.this));
                    }
                };
                forwardingThread.start();

                System.out.println(PT.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
                // Only the request line is rewritten. The remaining headers and body were never
                // read here, so pipe relays them unchanged. getBytes uses the platform default
                // charset.
                targetServer.getOutputStream().write((StringDecoder.decode("", "") + PT.replaceAll(StringDecoder.decode("", ""), StringDecoder.decode("", "")) + StringDecoder.decode("", "")).getBytes());

                try {
                    // Same pending-'\n' handling as in handleConnect.
                    if (closing) {
                        int next = clientSocket.getInputStream().read();
                        if (next != -1) {
                            if (next != '\n') {
                                targetServer.getOutputStream().write(next);
                            }

                            pipe(clientSocket, targetServer);
                        } else {
                            if (!targetServer.isOutputShutdown()) {
                                targetServer.shutdownOutput();
                            }
                            if (!clientSocket.isInputShutdown()) {
                                clientSocket.shutdownInput();
                            }
                        }
                    } else {
                        pipe(clientSocket, targetServer);
                    }
                } finally {
                    try {
                        forwardingThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                targetServer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // host is "name" or "name:port" (an absolute URL's authority): connects to that port, else to 80
    public static Socket openTarget(String host) throws IOException {
        // lastIndexOf skips colons inside a bracketed address, and a trailing ']' means no port.
        // "[::1]" connects on 80, while "name:8080" splits into "name" and 8080. A non-numeric
        // port throws NumberFormatException.
        int colon = host.lastIndexOf(':');
        if (colon < 0 || host.endsWith("]")) {
            return new Socket(host, 80);
        }
        return new Socket(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
    }

    /**
     * Target-to-client direction, run on the forwarding thread.
     */
    public static void forward(Socket server, Socket client) {
        pipe(server, client);
    }

    /**
     * Copies until end of stream, then half-closes by shutting the destination's output and the
     * source's input. Both sockets stay open for the caller to close. An IOException is printed
     * and swallowed, so callers cannot tell a failed copy from a finished one.
     */
    public static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            try {
                OutputStream out = to.getOutputStream();
                try {
                    byte[] buf = new byte[4096];
                    int n;

                    do {
                        n = in.read(buf);
                        if (n > 0) {
                            out.write(buf, 0, n);
                            // Flushes only when no further input is already buffered, so a burst
                            // of reads is batched into fewer writes.
                            if (in.available() < 1) {
                                out.flush();
                            }
                        }
                    } while (n >= 0);
                } finally {
                    if (!to.isOutputShutdown()) {
                        to.shutdownOutput();
                    }
                }
            } finally {
                if (!from.isInputShutdown()) {
                    from.shutdownInput();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
