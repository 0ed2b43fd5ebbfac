package app.pridevex.vpncore.fvXv2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.Logger;

/**
 * Runs pdnsd, a DNS proxy on the tunnel's address that asks the given DNS servers: it writes pdnsd's configuration
 * to the app's files and runs the app's libpdnsd.so where it ships one, otherwise the stand-in standin.PdnsdMain,
 * with "-v9 -c &lt;configuration&gt;". Its output goes to the log.
 */
public class Pdnsd extends Thread {

    private final Context context;
    private final String[] dnsHosts;
    private final int dnsPort;
    private final String pdnsdHost;
    private final int pdnsdPort;
    private Process process;
    private boolean stopped;

    public Pdnsd(Context context, String[] dnsHosts, int dnsPort, String pdnsdHost, int pdnsdPort) {
        this.context = context;
        this.dnsHosts = dnsHosts;
        this.dnsPort = dnsPort;
        this.pdnsdHost = pdnsdHost;
        this.pdnsdPort = pdnsdPort;
    }

    /** pdnsd's configuration: listen on the tunnel address and port, ask each DNS server over UDP, keep no cache file. */
    public String buildConfig() {
        StringBuilder conf = new StringBuilder();
        conf.append("global {\n")
            .append("    perm_cache = 0;\n")
            .append("    cache_dir = \"").append(context.getCacheDir().getPath()).append("\";\n")
            .append("    server_ip = ").append(pdnsdHost).append(";\n")
            .append("    server_port = ").append(pdnsdPort).append(";\n")
            .append("    query_method = udp_only;\n")
            .append("    daemon = off;\n")
            .append("}\n");
        for (int i = 0; i < dnsHosts.length; i++) {
            conf.append("server {\n")
                .append("    label = \"upstream").append(i).append("\";\n")
                .append("    ip = ").append(dnsHosts[i]).append(";\n")
                .append("    port = ").append(dnsPort).append(";\n")
                .append("    uptest = none;\n")
                .append("}\n");
        }
        return conf.toString();
    }

    @Override
    public void run() {
        File binary = CustomNativeLoader.nativeBinary(context, "libpdnsd.so");
        List<String> command = binary != null
            ? new ArrayList<>(Collections.singletonList(binary.getPath()))
            : CustomNativeLoader.standInCommand("standin.PdnsdMain");
        File conf = new File(context.getFilesDir(), "pdnsd.conf");
        try {
            try (Writer writer = new FileWriter(conf, false)) {
                writer.write(buildConfig());
            }
            command.addAll(Arrays.asList("-v9", "-c", conf.getPath()));
            Process p;
            synchronized (this) {
                if (stopped) {
                    return;
                }
                p = process = new ProcessBuilder(command).redirectErrorStream(true).start();
            }
            new StreamGobbler(p.getInputStream(), Logger::log).start();
            Logger.log("pdnsd exited with " + p.waitFor());
        } catch (IOException e) {
            Logger.log("pdnsd could not run: " + e);
        } catch (InterruptedException e) {
            // stopped
        }
    }

    @Override
    public void interrupt() {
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
