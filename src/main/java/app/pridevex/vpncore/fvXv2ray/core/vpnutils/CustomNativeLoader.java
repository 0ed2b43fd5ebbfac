package app.pridevex.vpncore.fvXv2ray.core.vpnutils;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds and prepares the programs the app runs: the ones it ships in its native library folder, or, where the app
 * has none there (a machine other than a device), their stand-ins: Java programs compiled with the app (stubs/java,
 * package standin) run on this machine's Java.
 */
public final class CustomNativeLoader {

    private CustomNativeLoader() {
    }

    /** Makes the file executable for its owner and others; false if it is missing or that fails. */
    public static boolean setExecutable(File file) {
        return file.exists() && file.setExecutable(true, false);
    }

    /** The shipped program lib&lt;name&gt;.so (e.g. "libtun2socks.so") made executable, or null where the app has none. */
    public static File nativeBinary(Context context, String library) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        if (dir == null) {
            return null;
        }
        File file = new File(dir, library);
        if (!file.isFile()) {
            return null;
        }
        setExecutable(file);
        return file;
    }

    /** The command that runs a stand-in's main class on the Java that runs this code, from where that class was loaded. */
    public static List<String> standInCommand(String mainClass) {
        File java = new File(System.getProperty("java.home", ""), "bin" + File.separator + "java");
        return new ArrayList<>(Arrays.asList(java.canExecute() ? java.getPath() : "java",
            "-cp", classPathOf(mainClass), mainClass));
    }

    private static String classPathOf(String className) {
        String resource = className.replace('.', '/') + ".class";
        ClassLoader loader = CustomNativeLoader.class.getClassLoader();
        URL url = loader == null ? null : loader.getResource(resource);
        if (url != null) {
            String text;
            try {
                text = URLDecoder.decode(url.toString(), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                text = url.toString();
            }
            if (text.startsWith("jar:file:") && text.contains("!/")) {
                return text.substring("jar:file:".length(), text.indexOf("!/"));
            }
            if (text.startsWith("file:") && text.endsWith(resource)) {
                return text.substring("file:".length(), text.length() - resource.length());
            }
        }
        return System.getProperty("java.class.path", ".");
    }
}
