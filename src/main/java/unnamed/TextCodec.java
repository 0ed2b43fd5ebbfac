/*
 * Static helpers used across the app. They read text from files, assets, content URIs, raw
 * resources and the clipboard, copy and rename files, and decode stored strings through PrefStore
 * routines keyed by AppSettings values. The constructor must run first, because the key-based
 * helpers read the static settings field; getAppContext falls back to the application instance
 * when appContext is unset. readFileOrAsset feeds its text to decryptString, which unwraps it with
 * decryptE, KeyedCipher and decryptWithKey and returns an empty string on any failure.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Random;
import java.util.Scanner;

public class TextCodec {
    public static Context appContext;
    public static AppSettings settings;

    /**
     * Both fields are static, so each new instance replaces the context and settings that every
     * static helper sees; the application context is stored rather than the one passed in.
     */
    public TextCodec(Context context) {
        appContext = context.getApplicationContext();
        settings = AppSettings.getInstance(getAppContext());
    }

    public static void writeFile(Context context, String filename2, String content) throws IOException {
        FileOutputStream file;
        // MODE_PRIVATE replaces any existing file with that name.
        file = context.openFileOutput(filename2, Context.MODE_PRIVATE);
        try {
            // getBytes encodes with the platform default charset.
            file.write(content.getBytes());
        } finally {
            file.close();
        }
    }

    public static String readFileText(Context context, String name) throws IOException {
        // A maxLength of 0 turns off the size check in readLimited.
        return readLimited(context.openFileInput(name), 0, name);
    }

    public static String readAssetText(Context context, String name) throws IOException {
        return readLimited(context.getResources().getAssets().open(name), 0, name);
    }

    public static String readClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
        // Returns null when there is no clipboard service or no primary clip; only the first clip
        // item is read.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static String readUri(Context context, Uri uri) {
        BufferedReader fIn = null;
        StringBuilder sb = new StringBuilder();
        try {
            fIn = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
            // readLine drops line endings, so every line, the last one included, gets a newline
            // appended; input holding lines a and b comes back as a, newline, b, newline, whatever
            // endings it had.
            for (String line; (line = fIn.readLine()) != null; ) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the partial text is discarded and null is returned; the finally
            // block still closes the reader.
            return null;
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();

    }


    /**
     * Reads in 4096-character chunks and checks the limit after each chunk. With maxLength 5000,
     * the second chunk brings the total to 8192 and the exception is thrown. The stream is closed
     * in every case.
     */
    public static String readLimited(InputStream stream, long maxLength, String label) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, read);
                if (maxLength > 0 && sb.length() > maxLength) {
                    throw new ReadLimitException(label, maxLength);
                }
            }
            return sb.toString();
        } finally {
            stream.close();
        }
    }

    public static class ReadLimitException extends IOException {
        public ReadLimitException(String label, long maxLength) {
            // The message comes from a format resource filled with the label and the limit.
            super(String.format(PrideVexApplication.getResourceString(StringIds.readLimitFormat), label, maxLength));
        }
    }

    /**
     * This method and the other decode and decrypt helpers return an empty string for null or
     * empty input, without calling PrefStore.
     */
    public static String decodeJ(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.DeEx(str);
    }

    public static String decodeL(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.eX(str);
    }

    public static String decodeI(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.dX(str);
    }

    public static String decodeM(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.EnEx(str);
    }

    public static String decryptA(String str) {
        // decryptA to decryptE each use a different settings value as the key, so settings must
        // already be set.
        return (str == null || str.isEmpty()) ? "" : PrefStore.sEn(settings.getCombinedLabel(), str);
    }

    public static String decryptB(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.Ap(settings.getTunnelLabel(), str);
    }

    public static String decryptC(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.Nx(settings.getTunnelAddress(), str);
    }

    public static String decryptD(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.PbX(settings.getSummaryText(), str);
    }

    public static String decryptE(String str) {
        return (str == null || str.isEmpty()) ? "" : PrefStore.sN(settings.getCertificate(), str);
    }

    public static String getParentPath(String path) {
        if (path != null) {
            File file = new File(path);
            // getParent returns null when the path has no parent part, such as a bare file name.
            return file.getParent();
        } else {
            return null;
        }
    }

    public static boolean renameFile(String from, String to) {
        if (from != null && to != null) {
            // renameTo reports failure by returning false rather than by throwing.
            return new File(from).renameTo(new File(to));
        }
        return false;
    }

    public static String decryptString(String encoded) {
        try {
            // Returns an empty string when encoded is empty, when settings marks the default
            // tunnel, or when any step throws, including a null encoded value or a non-numeric
            // secret key.
            if (!encoded.isEmpty() && !settings.isDefaultTunnel()) {
                return decryptWithKey(KeyedCipher.decode(decryptE(encoded), getSecretKey()));
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String readFileOrAsset(BaseActivity baseActivity, String str) {
        BufferedReader bufferedReader = null;
        try {
            File file = new File(baseActivity.getFilesDir(), str);
            // A copy in the files directory takes priority over the bundled asset of the same
            // name.
            bufferedReader = file.exists()
                    ? new BufferedReader(new InputStreamReader(new FileInputStream(file)))
                    : new BufferedReader(new InputStreamReader(baseActivity.getAssets().open(str)));
            char[] cArr = new char[1024];
            StringBuilder sb = new StringBuilder();
            while (true) {
                int read = bufferedReader.read(cArr, 0, cArr.length);
                if (read <= 0) {
                    // A read result of 0 or -1 ends the loop, and the whole text is then
                    // decrypted.
                    return decryptString(sb.toString());
                }
                sb.append(cArr, 0, read);
            }
        } catch (Exception e) {
            // On any failure the error message is shown in a toast and null is returned.
            Toast.makeText(baseActivity, StringDecoder.decode("", "") + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean copyToClipboard(Context context, String shareText) {
        try {
            ((ClipboardManager) context.getSystemService(StringDecoder.decode("", "")))
                    .setPrimaryClip(ClipData.newPlainText(StringDecoder.decode("", ""), shareText));
            return true;
        } catch (Exception ex) {
            // A missing clipboard service or a failing setPrimaryClip is logged and reported as
            // false.
            Logger.error(ex.getMessage());
            return false;
        }
    }

    public static void syncVersionName(Context context) {
        try {

            String value = PrefStore.aBx(context);
            // Writes the gateway key only when it has changed; any exception leaves the stored
            // value as it was.
            if (!value.equals(settings.getGatewayKey())) {
                settings.setGatewayKey(value);
            }
        } catch (Exception ex) {
        }
    }

    public static void syncVersionKey(Context context) {
        try {

            String value = PrefStore.aX(context);
            // Uses the same pattern as syncVersionName, applied to the account name.
            if (!value.equals(settings.getAccountName())) {
                settings.setAccountName(value);
            }
        } catch (Exception ex) {
        }
    }

    public static String repeatEmpty(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            // The decoded piece is appended once per character of value, so an empty value gives
            // an empty string.
            sb.append(StringDecoder.decode("", ""));
        }

        return sb.toString();
    }

    // Shifts every letter five places forward within its case; other characters are kept.
    public static String rot47Decode(String encoded) {
        StringBuilder decoded = new StringBuilder();
        for (char c : encoded.toCharArray()) {
            if (Character.isLetter(c)) {
                // For example, 'Z' (90): (90 - 60) % 26 = 4, and 4 + 65 gives 'E', so letters wrap
                // around; letters that have no case are dropped.
                if (Character.isUpperCase(c))
                    decoded.append((char) ((c - 60) % 26 + 65));
                else if (Character.isLowerCase(c))
                    decoded.append((char) ((c - 92) % 26 + 97));
            } else
                decoded.append(c);
        }
        return decoded.toString();
    }

    public static Context getAppContext() {
        // Falls back to the application instance while appContext is still null.
        return appContext != null ? appContext : PrideVexApplication.getInstance();
    }

    public static String pickRandomLine(String raw) {
        if (raw == null || raw.isEmpty())
            return raw;

        // Null or empty input is returned unchanged; text without the separator is only trimmed.
        if (!raw.contains(StringDecoder.decode("", ""))) {
            return raw.trim();
        }

        String[] parts = raw.split(StringDecoder.decode("", ""));

        // An empty array occurs when raw holds only separators, because split treats its argument
        // as a regular expression and drops trailing empty strings.
        if (parts.length == 0) {
            return raw.trim();
        }

        // Each piece is equally likely (one in three when there are three pieces) and is trimmed
        // before it is returned.
        return parts[new Random().nextInt(parts.length)].trim();
    }

    public static File copyAssetToFiles(Context context) {
        try {
            // Copies a bundled asset into the files directory, overwriting any existing file, and
            // returns that file, or null on any exception.
            File file = new File(context.getFilesDir(), StringDecoder.decode("", ""));

            InputStream in = context.getAssets().open(StringDecoder.decode("", ""));

            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public static String readRawResource(Context _context, int rawRes) {
        InputStream inputStream = _context.getResources().openRawResource(rawRes);
        // Tokens are joined with nothing between them, so the delimiter text is removed from the
        // result.
        Scanner s = new Scanner(inputStream, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder builder = new StringBuilder();
        while (s.hasNext()) {
            builder.append(s.next());
        }
        s.close();
        return builder.toString();
    }

    public static String getKey() {
        try {
            // Falls back to an empty string if reading settings throws, for example while settings
            // is still null.
            return settings.getAccountName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSecretKey() {
        // Unlike getKey, this has no fallback, so an unset settings field makes it throw.
        return settings.getGatewayKey();
    }

    public static String encryptSecret(String s) {
        if (s.isEmpty()) {
            return "";
        }
        String key = getKey();

        try {
            // The account name serves as the key; a failure yields a decoded fallback string
            // instead of an exception.
            return PrefStore.xQ(key, s);
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }

    public static String decryptSecret(String s) {
        if (s.isEmpty()) {
            return "";
        }
        String key = getKey();

        try {
            // Mirrors encryptSecret, using xO with the same key.
            return PrefStore.xO(key, s);
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }


    // Applies the keyed transformation twice with the numeric secret key.
    public static String decryptWithKey(String encoded) {
        Transformer transformer;
        transformer = new Transformer();
        transformer.setStep(new TransformStep());

        // parseInt throws NumberFormatException unless the gateway key is a decimal int.
        int selectionKey = Integer.parseInt(getSecretKey());

        encoded = transformer.transform(encoded, selectionKey);

        encoded = transformer.transform(encoded, selectionKey);
        return encoded;
    }

    // Each pair of characters is looked up in the alphabet as two base-16 digits.
    public static String hexToString(String hex) {
        // An odd trailing character is ignored; a 5-character input gives 2 bytes.
        byte[] result = new byte[hex.length() / 2];
        String alphabet = Base64Util.ALPHABET;
        char[] hexAsCharArray = hex.toCharArray();
        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) (
                    (alphabet.indexOf(hexAsCharArray[2 * i]) * 16 + alphabet.indexOf(hexAsCharArray[2 * i + 1])) & 0xFF);
        }
        // The bytes are turned into text with the platform default charset.
        return new String(result);
    }
}
