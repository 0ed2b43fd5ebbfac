/*
 * Runs the core executable from the app's native library directory on its own thread and turns its
 * console output into service actions. run builds the launch config from the shared AppSettings,
 * swaps the server host for its resolved numeric address, writes the config to the files directory
 * and starts the process. Two StreamGobbler threads then feed every stdout and stderr line to
 * handleOutput. Output markers either start the VPN service, hand a stop message to the service,
 * or end the run through the stop listener and interrupt, which destroys the process and kills the
 * binary.
 */
package unnamed;

import android.content.Intent;

import app.pridevex.vpncore.fvXv2ray.core.vpnutils.CustomNativeLoader;
import app.pridevex.vpncore.fvXv2ray.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.fvXv2ray.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.fvXv2ray.service.PrideVexService;

import com.trilead.ssh2.transport.TransportManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// Background thread that launches the VPN core binary and reacts to its output
public class CoreRunner extends Thread implements EncodedStrings {

    public final PrideVexService service;
    /**
     * Path of the core executable. interrupt uses it to kill processes started from it, then
     * clears it so a second interrupt skips that step.
     */
    public File binaryFile;
    public final OnStopListener stopListener;
    /**
     * Set by run once the process starts and cleared by interrupt; null means this runner owns no
     * process.
     */
    public Process process;
    /**
     * Static and replaced by every constructor call, so all instances and the static helpers share
     * the settings of the most recently created runner.
     */
    public static AppSettings settings;
    public static final String tag = StringDecoder.decode("", "");

    public interface OnStopListener {
        void onStop();
    }

    public CoreRunner(PrideVexService prideVexServiceParam, OnStopListener onStopListener) {
        this.service = prideVexServiceParam;
        settings = AppSettings.getInstance(prideVexServiceParam);
        this.stopListener = onStopListener;
    }

    /**
     * Overwrites the whole content, because append is false. An IOException ends the write with no
     * signal to the caller.
     */
    public static void writeFile(File file, String content) {
        try {
            FileWriter fileWriter;
            if (!file.exists()) {
                file.createNewFile();
            }
            fileWriter = new FileWriter(file, false);
            try {
                fileWriter.write(content);
            } finally {
                fileWriter.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Checks one output line against the markers in a fixed order and acts only on the first
     * match; lines matching none are ignored. The second and third checks lower-case the line
     * first, so only a lowercase marker can match there. Runs on a gobbler thread, not on this
     * runner's thread.
     */
    private void handleOutput(String line) {
        if (line.contains(StringDecoder.decode("", ""))) {
            Logger.warn(StringDecoder.decode("", ""), service.getResources().getString(StringIds.coreConnected));
            // split treats the marker as a regular expression; index 1 is the text between the
            // first and second match.
            String last = line.split(StringDecoder.decode("", ""))[1];
            // the server host is masked before the line is logged
            log(last.replace(settings.resolveValue(EncodedStrings.SERVER_HOST_KEY), TextCodec.repeatEmpty(settings.resolveValue(EncodedStrings.SERVER_HOST_KEY)))
                    .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), " "));
            log(String.format(StringDecoder.decode("", ""), settings.getLastMessage(), service.getResources().getString(StringIds.coreConnected)));
            service.startVpnService(true);
        } else if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            log(StringDecoder.decode("", ""));
            // Unlike the last two branches, this one neither calls the stop listener nor
            // interrupts. It sends the service a start intent with an action and the stop message
            // as extra.
            service.startService(new Intent(service, PrideVexService.class).setAction(StringDecoder.decode("", "")).putExtra(StringDecoder.decode("", ""), service.getResources().getString(StringIds.coreStopMessage)));
        } else if (line.toLowerCase().contains(StringDecoder.decode("", ""))) {
            Logger.close();
            log(settings.getLastMessage() + StringDecoder.decode("", ""));
            // Both ending branches notify the listener before interrupt, so the listener runs
            // while the process is still alive.
            this.stopListener.onStop();
            interrupt();
        } else if (line.contains(StringDecoder.decode("", ""))) {
            Logger.close();
            log(StringDecoder.decode("", ""));
            this.stopListener.onStop();
            interrupt();
        }
    }

    /**
     * Writes only when debug logging is on for the service and Logger.isPro() is true; otherwise
     * the message is dropped.
     */
    public void log(String str) {
        if (LogUtils.isDebugLogging(this.service) && Logger.isPro()) {
            Logger.write(str);
        }
    }

    /**
     * Deletes any previous config before writing so no stale content remains. It then makes sure
     * the second file exists; only its presence matters, since nothing is written to it. Returns
     * the config file used in the launch command.
     */
    public final File writeConfig(File filesDir, String content) {
        File config = new File(filesDir, StringDecoder.decode("", ""));
        if (config.exists()) {
            config.delete();
        }
        writeFile(config, content);
        File marker = new File(filesDir, StringDecoder.decode("", ""));
        if (!marker.exists()) {
            try {
                marker.createNewFile();
            } catch (Exception e) {
            }
        }
        return config;
    }

    @Override
    public void interrupt() {
        // destroy ends the Process handle and killProcess targets the binary by file. Each step
        // catches its own exception, so a failing step does not skip the next one or
        // super.interrupt.
        try {
            if (this.process != null) {
                this.process.destroy();
                this.process = null;
            }
        } catch (Exception e) {
        }
        try {
            if (this.binaryFile != null) {
                VpnUtils.killProcess(this.binaryFile);
                this.binaryFile = null;
            }
        } catch (Exception e) {
        }
        super.interrupt();
    }

    @Override
    public void run() {
        // Blocks until the core process exits. Returns without notifying the listener when the
        // native directory is null, and does nothing when the binary is missing.
        String cmd;
        try {
            StringBuilder cmdBuilder = new StringBuilder();
            String nativeDir = this.service.getApplicationInfo().nativeLibraryDir;
            if (nativeDir == null) {
                return;
            }
            this.binaryFile = new File(nativeDir, StringDecoder.decode("", ""));
            // The binary is marked executable before the existence check, because exec below needs
            // the execute permission.
            CustomNativeLoader.setExecutable(this.binaryFile);
            if (this.binaryFile.exists()) {
                String configJson = settings.buildConfigString();
                JSONObject config = new JSONObject(configJson);
                // Takes the part of one config field before its first separator and replaces a
                // placeholder in it with the server host from settings, giving the name to
                // resolve.
                String resolved = config.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0].replace(StringDecoder.decode("", ""), settings.resolveValue(EncodedStrings.SERVER_HOST_KEY));
                String ip = TransportManager.createInetAddress(resolved).getHostAddress();
                // Rebuilds the field as the resolved address plus the original second part, so
                // only the host portion changes.
                config.put(StringDecoder.decode("", ""), ip + StringDecoder.decode("", "") + config.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1]);
                cmd = config.toString();
                // The resolved address is stored in settings as the server name, in encrypted
                // form.
                settings.setServerName(TextCodec.encryptSecret(ip));
                File configFile = writeConfig(this.service.getFilesDir(), cmd);
                cmdBuilder.append(this.binaryFile.getCanonicalPath());
                // Runtime.exec(String) splits the command on whitespace, so the config path must
                // contain none to stay one argument.
                cmdBuilder.append(StringDecoder.decode("", "") + configFile.getPath() + StringDecoder.decode("", ""));
                String command = cmdBuilder.toString().trim();
                if (command.isEmpty()) {
                    this.stopListener.onStop();
                    interrupt();
                    return;
                }
                this.process = Runtime.getRuntime().exec(command);
                Process p = this.process;
                if (p == null) {
                    return;
                }
                Logger.warn(StringDecoder.decode("", ""), this.service.getResources().getString(StringIds.coreStarted));
                CoreRunner cr = this;
                StreamGobbler.OnLineListener outListener = line -> {
                    cr.handleOutput(line);
                };
                // Both streams go to the same listener, so stderr lines trigger the same markers
                // as stdout. Draining both also keeps the process from blocking on a full pipe.
                StreamGobbler outGobbler = new StreamGobbler(p.getInputStream(), outListener);
                StreamGobbler errGobbler = new StreamGobbler(p.getErrorStream(), outListener);
                outGobbler.start();
                errGobbler.start();
                // An interrupt during this wait lands in the InterruptedException catch, which
                // does not notify the listener.
                p.waitFor();
            }
        } catch (IOException e) {
            // An I/O failure while resolving, writing or launching ends the run through the stop
            // listener.
            this.stopListener.onStop();
        } catch (InterruptedException e) {
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or malformed config field is reported through the listener after the stack
            // trace is printed.
            this.stopListener.onStop();
        }
    }
}
