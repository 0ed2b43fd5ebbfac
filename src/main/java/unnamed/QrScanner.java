/*
 * Builds, fills and shows an AlertDialog form for one network entry, then turns the form into a
 * JSONObject for a ResultCallback. start() inflates the layout and binds every field. It tints the
 * title, save button, section headers and input boxes with settings.getStoredPort() used as a
 * colour, lists the asset folder in the asset spinner, and wires cancel and save. prefill() calls
 * start() and copies a stored JSONObject into the fields. stop() shows the dialog, building an
 * empty form first when needed.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * The editor dialog of the network entries that are not server files (types 0 to 2): start() builds an empty form,
 * prefill() builds it filled from a stored entry, stop() shows it; save hands the entry to the result listener.
 * The entry's keys are the app's own entry keys, hidden like everywhere else in the code.
 */
public class QrScanner {

    public final Context context;
    public final AppSettings settings;
    /**
     * Created once per instance and made non-cancelable, so the form closes only through cancel or
     * a completed save.
     */
    public final AlertDialog dialog;

    public View rootView;
    public EditText nameField;
    public Spinner typeSpinner;
    public Spinner assetSpinner;
    public EditText hostField;
    public EditText portField;
    public EditText payloadField;
    public EditText sniField;
    public EditText proxyHostField;
    public EditText proxyPortField;
    public EditText dns1Field;
    public EditText dns2Field;
    public EditText userField;
    public EditText passwordField;
    public CheckBox udpCheckBox;
    public EditText noteField;
    /**
     * start() sets it and prefill() may overwrite it; save() writes the edit flag only while it is
     * true.
     */
    public boolean isEdit = false;
    /**
     * save() calls the listener with no null check. If none was set, the call throws inside save's
     * try, the error is logged and the dialog stays open.
     */
    public ResultCallback listener;

    public QrScanner(Context context) {
        this.context = context;
        this.settings = AppSettings.getInstance(context);
        this.dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        dialog.setCancelable(false);
    }

    public void setResultListener(ResultCallback listener) {
        this.listener = listener;
    }

    /** Builds the empty form; an entry the user adds is one the user may edit (it carries the edit flag). */
    public void start() {
        // Each call inflates a fresh view, so calling start() again replaces every field reference
        // and discards earlier input.
        rootView = LayoutInflater.from(context).inflate(R.layout.network_dialog, null);
        rootView.findViewById(R.id.net_title_bar).setBackgroundColor(settings.getStoredPort());
        ((TextView) rootView.findViewById(R.id.net_title)).setTextColor(settings.getStoredPort());
        rootView.findViewById(R.id.net_save).setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));
        nameField = rootView.findViewById(R.id.net_name);
        typeSpinner = rootView.findViewById(R.id.net_type);
        assetSpinner = rootView.findViewById(R.id.net_asset);
        hostField = rootView.findViewById(R.id.net_host);
        portField = rootView.findViewById(R.id.net_port);
        payloadField = rootView.findViewById(R.id.net_payload);
        sniField = rootView.findViewById(R.id.net_sni);
        proxyHostField = rootView.findViewById(R.id.net_proxy_host);
        proxyPortField = rootView.findViewById(R.id.net_proxy_port);
        dns1Field = rootView.findViewById(R.id.net_dns1);
        dns2Field = rootView.findViewById(R.id.net_dns2);
        userField = rootView.findViewById(R.id.net_user);
        passwordField = rootView.findViewById(R.id.net_password);
        udpCheckBox = rootView.findViewById(R.id.net_udp);
        noteField = rootView.findViewById(R.id.net_note);
        udpCheckBox.setTextColor(settings.getStoredPort());
        udpCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getStoredPort()));
        int[] headers = {R.id.net_section_general, R.id.net_section_server, R.id.net_section_account};
        for (int id : headers) {
            ((TextView) rootView.findViewById(id)).setTextColor(settings.isExperimental() ? -16777216 : -1);
            rootView.findViewById(id).setBackgroundColor(settings.getStoredPort());
        }
        int[] layouts = {R.id.net_name_layout, R.id.net_host_layout, R.id.net_port_layout, R.id.net_payload_layout,
                R.id.net_sni_layout, R.id.net_proxy_host_layout, R.id.net_proxy_port_layout, R.id.net_dns1_layout,
                R.id.net_dns2_layout, R.id.net_user_layout, R.id.net_password_layout, R.id.net_note_layout};
        for (int id : layouts) {
            ((TextInputLayout) rootView.findViewById(id)).setBoxStrokeColor(settings.getStoredPort());
        }
        try {
            ArrayList<String> names = new ArrayList<>();
            // The asset folder's file names fill the spinner in the order AssetManager.list
            // returns them; prefill and save rely on that same order to map names to positions.
            Collections.addAll(names, context.getAssets().list(StringDecoder.decode("", "")));
            assetSpinner.setAdapter(new AssetListAdapter(context, names));
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
        rootView.findViewById(R.id.net_cancel).setOnClickListener(view -> dialog.dismiss());
        rootView.findViewById(R.id.net_save).setOnClickListener(view -> save());
        // start() sets the edit flag, so an entry created from the empty form is saved with it.
        isEdit = true;
        dialog.setView(rootView);
    }

    /** Builds the form filled from a stored entry; the saved entry keeps the edit flag when the stored one has it. */
    public void prefill(JSONObject json) {
        // start() runs first, so every field exists and isEdit begins true before the stored
        // values are copied in.
        start();
        try {
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            // Compares each asset name with the stored name and selects the matching position;
            // when none matches, the spinner keeps its initial selection.
            for (int i = 0; i < assets.length; i++) {
                if (assets[i].equals(json.optString(StringDecoder.decode("", "")))) {
                    assetSpinner.setSelection(i);
                }
            }
            // The stored type index becomes the spinner position directly, and defaults to 0 when
            // the key is missing.
            typeSpinner.setSelection(json.optInt(StringDecoder.decode("", ""), 0));
            nameField.setText(json.optString(StringDecoder.decode("", "")));
            hostField.setText(json.optString(StringDecoder.decode("", "")));
            portField.setText(json.optString(StringDecoder.decode("", "")));
            payloadField.setText(json.optString(StringDecoder.decode("", "")));
            sniField.setText(json.optString(StringDecoder.decode("", "")));
            proxyHostField.setText(json.optString(StringDecoder.decode("", "")));
            proxyPortField.setText(json.optString(StringDecoder.decode("", "")));
            dns1Field.setText(json.optString(StringDecoder.decode("", "")));
            dns2Field.setText(json.optString(StringDecoder.decode("", "")));
            userField.setText(json.optString(StringDecoder.decode("", "")));
            // The password passes through TextCodec.decryptSecret on load and
            // TextCodec.encryptSecret in save(), so the two must stay a matching pair.
            passwordField.setText(TextCodec.decryptSecret(json.optString(StringDecoder.decode("", ""))));
            udpCheckBox.setChecked(json.optBoolean(StringDecoder.decode("", ""), false));
            noteField.setText(json.optString(StringDecoder.decode("", "")));
            // The edit flag follows the stored entry: if the key is present the rebuilt entry
            // keeps the flag, and if it is absent the flag start() set is cleared.
            isEdit = json.has(StringDecoder.decode("", ""));
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /** Shows the dialog (an empty form when neither start() nor prefill() built one). */
    public void stop() {
        // Without a prior start() or prefill(), an empty form is built, so show() always has a
        // view to display.
        if (rootView == null) {
            start();
        }
        dialog.show();
    }

    /**
     * Writes each field under its key into a fresh JSONObject, adds the app version, hands the
     * object to the listener and only then dismisses. Any exception, such as a failed asset
     * lookup, is logged and leaves the dialog open with its input.
     */
    public final void save() {
        JSONObject json = new JSONObject();
        try {
            // Lists the folder again and indexes it by the spinner position. A position of -1,
            // meaning nothing is selected, throws and aborts the save.
            json.put(StringDecoder.decode("", ""), context.getAssets().list(StringDecoder.decode("", ""))[assetSpinner.getSelectedItemPosition()]);
            json.put(StringDecoder.decode("", ""), typeSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), nameField.getText().toString());
            json.put(StringDecoder.decode("", ""), hostField.getText().toString());
            json.put(StringDecoder.decode("", ""), portField.getText().toString());
            json.put(StringDecoder.decode("", ""), payloadField.getText().toString());
            json.put(StringDecoder.decode("", ""), sniField.getText().toString());
            json.put(StringDecoder.decode("", ""), proxyHostField.getText().toString());
            json.put(StringDecoder.decode("", ""), proxyPortField.getText().toString());
            json.put(StringDecoder.decode("", ""), dns1Field.getText().toString());
            json.put(StringDecoder.decode("", ""), dns2Field.getText().toString());
            json.put(StringDecoder.decode("", ""), userField.getText().toString());
            json.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(passwordField.getText().toString()));
            json.put(StringDecoder.decode("", ""), udpCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), noteField.getText().toString());
            // Records the version name from getAppVersion, which returns an empty string when the
            // package lookup fails.
            json.put(StringDecoder.decode("", ""), LogUtils.getAppVersion(context));
            // The flag key is written only when true; prefill reads its absence as false.
            if (isEdit) {
                json.put(StringDecoder.decode("", ""), true);
            }
            listener.onResult(json);
            // Dismissal follows the callback, so a listener that throws keeps the form open.
            dialog.dismiss();
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }
}
