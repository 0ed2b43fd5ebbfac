/*
 * Stand-in for the pdnsd binary (an outside program that can't be had), started by the Pdnsd helper as
 * "-v9 -c <configuration>". It reads the configuration's server_ip/server_port (where it listens) and each server
 * section's ip/port (where it asks), reports them, and forwards each UDP query to the first server that answers,
 * sending the answer back. It exits if it can't listen there, and otherwise runs until it is killed.
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdnsdMain {

    public static void main(String[] args) throws Exception {
        int c = Arrays.asList(args).indexOf("-c");
        String conf = new String(Files.readAllBytes(Paths.get(args[c + 1])), StandardCharsets.UTF_8);
        String listenIp = value(conf, "server_ip");
        int listenPort = Integer.parseInt(value(conf, "server_port"));
        List<InetSocketAddress> servers = new ArrayList<>();
        Matcher server = Pattern.compile("(?s)server\\s*\\{(.*?)}").matcher(conf);
        while (server.find()) {
            servers.add(new InetSocketAddress(value(server.group(1), "ip"), Integer.parseInt(value(server.group(1), "port"))));
        }
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(listenIp, listenPort));
        } catch (Exception e) {
            System.out.println("pdnsd: cannot listen on " + listenIp + ":" + listenPort + ": " + e);
            System.exit(1);
            return;
        }
        System.out.println("pdnsd: listening on " + listenIp + ":" + listenPort + ", servers " + servers);
        System.out.flush();
        while (true) {
            DatagramPacket query = new DatagramPacket(new byte[4096], 4096);
            socket.receive(query);
            new Thread(() -> answer(socket, query, servers)).start();
        }
    }

    static void answer(DatagramSocket socket, DatagramPacket query, List<InetSocketAddress> servers) {
        for (InetSocketAddress upstream : servers) {
            try (DatagramSocket ask = new DatagramSocket()) {
                ask.setSoTimeout(5000);
                ask.send(new DatagramPacket(query.getData(), query.getLength(), upstream));
                DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
                ask.receive(reply);
                socket.send(new DatagramPacket(reply.getData(), reply.getLength(), query.getSocketAddress()));
                return;
            } catch (Exception e) {
                System.out.println("pdnsd: server " + upstream + " did not answer: " + e);
            }
        }
    }

    static String value(String text, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"?([^\";]*)\"?\\s*;").matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("pdnsd: no " + key + " in the configuration");
        }
        return m.group(1).trim();
    }
}
