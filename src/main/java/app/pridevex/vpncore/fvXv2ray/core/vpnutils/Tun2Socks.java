/*
 * Starts tun2socks on its own thread, with a command line built from the tunnel's address,
 * netmask, MTU and SOCKS server, plus the udpgw and DNS gateway options when those are given. With
 * the shipped binary, the descriptor's number goes on the command line and the descriptor itself
 * follows over a filesystem local socket once the process is up. A StreamGobbler logs the merged
 * output while run() waits for the exit code. run() and interrupt() share the process and stopped
 * fields under this object's lock.
 */
package app.pridevex.vpncore.fvXv2ray.core.vpnutils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.Logger;

/**
 * Runs tun2socks, which carries the tun interface's TCP (and, through a udpgw server, UDP) to a SOCKS server:
 * the app's libtun2socks.so where it ships one (it is given the descriptor's number and handed the descriptor over
 * its local socket), otherwise the stand-in standin.Tun2SocksMain (which moves no packets, so gets no descriptor).
 * Its output goes to the log.
 */
public class Tun2Socks extends Thread {

    private final Context context;
    private final ParcelFileDescriptor tunFd;
    private final int mtu;
    private final String vpnIpAddress;
    private final String vpnNetMask;
    private final String socksServerAddress;
    private final String udpgwServerAddress;
    private final String dnsResolverAddress;
    private final boolean udpgwTransparentDNS;
    /**
     * Set by run() when it launches and cleared by interrupt(); both access it only under this
     * object's lock.
     */
    private Process process;
    /**
     * Once true, run() launches nothing; nothing resets it.
     */
    private boolean stopped;

    public Tun2Socks(Context context, ParcelFileDescriptor tunFd, int mtu, String vpnIpAddress, String vpnNetMask,
                     String socksServerAddress, String udpgwServerAddress, String dnsResolverAddress,
                     boolean udpgwTransparentDNS) {
        this.context = context;
        this.tunFd = tunFd;
        this.mtu = mtu;
        this.vpnIpAddress = vpnIpAddress;
        this.vpnNetMask = vpnNetMask;
        this.socksServerAddress = socksServerAddress;
        this.udpgwServerAddress = udpgwServerAddress;
        this.dnsResolverAddress = dnsResolverAddress;
        this.udpgwTransparentDNS = udpgwTransparentDNS;
    }

    @Override
    public void run() {
        File binary = CustomNativeLoader.nativeBinary(context, "libtun2socks.so");
        List<String> command = binary != null
            ? new ArrayList<>(Collections.singletonList(binary.getPath()))
            : CustomNativeLoader.standInCommand("standin.Tun2SocksMain");
        String sock = new File(context.getFilesDir(), "tun2socks.sock").getPath();
        try {
            command.addAll(Arrays.asList("--netif-ipaddr", vpnIpAddress, "--netif-netmask", vpnNetMask,
                "--socks-server-addr", socksServerAddress, "--tunmtu", String.valueOf(mtu),
                "--sock", sock, "--loglevel", "3"));
            // The number alone is not the whole handover: sendDescriptor passes the descriptor
            // itself after launch.
            if (binary != null) {
                command.add("--tunfd");
                command.add(String.valueOf(tunFd.getFd()));
            }
            if (udpgwTransparentDNS) {
                command.add("--udpgw-transparent-dns");
            }
            // A null udpgw or DNS gateway address leaves that option off the command entirely.
            if (udpgwServerAddress != null) {
                command.add("--udpgw-remote-server-addr");
                command.add(udpgwServerAddress);
            }
            if (dnsResolverAddress != null) {
                command.add("--dnsgw");
                command.add(dnsResolverAddress);
            }
            Process p;
            // Checking stopped and starting under one lock means a racing interrupt() either finds
            // the process and destroys it, or sets stopped first so nothing is launched.
            synchronized (this) {
                if (stopped) {
                    return;
                }
                p = process = new ProcessBuilder(command).redirectErrorStream(true).start();
            }
            new StreamGobbler(p.getInputStream(), Logger::log).start();
            // Sent after start so the process can open its socket; waitFor then blocks until exit
            // or until this thread is interrupted.
            if (binary != null) {
                sendDescriptor(sock);
            }
            Logger.log("tun2socks exited with " + p.waitFor());
        } catch (IOException | RuntimeException e) {
            Logger.log("tun2socks could not run: " + e);
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Hands the tun descriptor to tun2socks over its local socket, retrying while it starts up. */
    private void sendDescriptor(String sock) throws InterruptedException {
        // Ten attempts, each after a 200 ms sleep, give the process about 2 seconds to start
        // listening before giving up.
        for (int attempt = 0; attempt < 10; attempt++) {
            Thread.sleep(200);
            try (LocalSocket socket = new LocalSocket()) {
                socket.connect(new LocalSocketAddress(sock, LocalSocketAddress.Namespace.FILESYSTEM));
                socket.setFileDescriptorsForSend(new FileDescriptor[]{tunFd.getFileDescriptor()});
                // The descriptor set above travels with this one-byte write, so a write is needed
                // to send it.
                socket.getOutputStream().write(42);
                return;
            } catch (IOException e) {
                // not listening yet
            }
        }
        Logger.log("tun2socks did not take the tun descriptor");
    }

    @Override
    public void interrupt() {
        // Destroys under the shared lock, then super.interrupt() wakes waitFor or the retry sleep,
        // which run() treats as a stop.
        synchronized (this) {
            stopped = true;
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
        super.interrupt();
    }
}
