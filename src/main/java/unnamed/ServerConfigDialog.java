/*
 * Shows a non-cancelable dialog for editing one server configuration and hands the result back as
 * a JSONObject. The caller constructs it, then calls buildDialog for a new entry or bindSettings
 * to fill the same layout from saved JSON, then setListeners and show. setListeners needs
 * rootView, and only those two methods create it. Both fill paths inflate the layout, tint it from
 * AppSettings and wire the level spinner and skip checkbox. confirm reads every widget back into a
 * new JSON object, encrypting the secret fields with TextCodec, and passes it to the
 * ResultCallback before dismissing.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import org.json.JSONObject;

// Builds the server-config dialog, fills it from saved settings and returns the edited values
public class ServerConfigDialog implements EncodedStrings {

    public final Context context;
    public final AppSettings settings;
    /**
     * Because setCancelable(false) is set, back presses and outside taps do not close it; only
     * dismiss and a successful confirm do.
     */
    public final AlertDialog dialog;

    public EditText passphraseField;
    public Spinner fileSpinner;
    public Spinner levelSpinner;
    public RadioGroup modeGroup;
    public CheckBox skipCheckBox;
    public EditText hostField;
    public EditText passwordField;
    public EditText userField;
    public EditText keyField;
    public Spinner protocolSpinner;
    public EditText remarksField;
    public EditText notesField;
    /**
     * Controls whether confirm adds its flag key as true. buildDialog sets this to true, and
     * bindSettings sets it from whether the loaded JSON has that key.
     */
    public boolean hasSavedState = false;
    /**
     * Null until buildDialog or bindSettings inflates the layout. Every widget field and the level
     * listener are read through it.
     */
    public View rootView;

    public ServerConfigDialog(Context contextParam) {
        this.context = contextParam;
        this.settings = AppSettings.getInstance(context);
        this.dialog = new AlertDialog.Builder(context, settings.getDialogTheme()).create();
        dialog.setCancelable(false);
    }

    /**
     * Static accessor the anonymous level-spinner listeners use to reach whichever rootView is
     * current.
     */
    public static View getRootView(ServerConfigDialog serverConfigDialog) {
        return serverConfigDialog.rootView;
    }

    /**
     * When checked, it puts a fixed text in the passphrase and disables the passphrase and user
     * fields. When unchecked, it clears the passphrase and enables both. Same behaviour as
     * onSkipToggle; buildDialog wires this one.
     */
    private void updateKeyFields(View view) {
        if (skipCheckBox.isChecked()) {
            passphraseField.setText(StringDecoder.decode("", ""));
            passphraseField.setEnabled(false);
            userField.setEnabled(false);
            return;
        }
        passphraseField.setText("");
        passphraseField.setEnabled(true);
        userField.setEnabled(true);
    }

    /**
     * Maps the checked radio button to the mode string that confirm stores. Any other id,
     * including -1 when nothing is checked, falls through to the last value.
     */
    private String selectedMode() {
        if (modeGroup.getCheckedRadioButtonId() == R.id.pr) {
            return StringDecoder.decode("", "");
        } else if (modeGroup.getCheckedRadioButtonId() == R.id.mm) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    /**
     * Prepares the dialog for a new entry. Defaults are skip checked (passphrase and user
     * disabled) and the pr mode button, and hasSavedState ends up true.
     */
    public void buildDialog() {
        rootView = LayoutInflater.from(context).inflate(R.layout.bq, null);
        // The value from getStoredPort is used as the accent colour throughout both fill paths.
        rootView.findViewById(R.id.fk).setBackgroundColor(settings.getStoredPort());
        ((TextView) rootView.findViewById(R.id.a1)).setTextColor(settings.getStoredPort());
        rootView.findViewById(R.id.jc).setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));
        fileSpinner = (Spinner) rootView.findViewById(R.id.cx);
        levelSpinner = (Spinner) rootView.findViewById(R.id.mr);
        modeGroup = (RadioGroup) rootView.findViewById(R.id.qv);
        hostField = (EditText) rootView.findViewById(R.id.co);
        passwordField = (EditText) rootView.findViewById(R.id.cu);
        protocolSpinner = (Spinner) rootView.findViewById(R.id.dc);
        keyField = (EditText) rootView.findViewById(R.id.cp);
        remarksField = (EditText) rootView.findViewById(R.id.cn);
        skipCheckBox = (CheckBox) rootView.findViewById(R.id.b3);
        passphraseField = (EditText) rootView.findViewById(R.id.bl);
        userField = (EditText) rootView.findViewById(R.id.bk);
        notesField = (EditText) rootView.findViewById(R.id.cs);
        skipCheckBox.setTextColor(settings.getStoredPort());
        skipCheckBox.setButtonTintList(ColorStateList.valueOf(settings.getStoredPort()));
        ((TextView) rootView.findViewById(R.id.pp)).setTextColor(settings.isExperimental() ? -16777216 : -1);
        ((TextView) rootView.findViewById(R.id.mv)).setTextColor(settings.isExperimental() ? -16777216 : -1);
        Integer[] labelIds = {Integer.valueOf(R.id.nf), Integer.valueOf(R.id.nx), Integer.valueOf(R.id.qx), Integer.valueOf(R.id.ro)};
        // The loop bounds 4, 3 and 7 here and below must match the lengths of their id arrays.
        for (int i = 0; i < 4; i++) {
            Integer labelId = labelIds[i];
            ((TextView) rootView.findViewById(labelId.intValue())).setTextColor(settings.isExperimental() ? -16777216 : -1);
            rootView.findViewById(labelId.intValue()).setBackgroundColor(settings.getStoredPort());
        }
        Integer[] radioIds = {Integer.valueOf(R.id.pr), Integer.valueOf(R.id.mm), Integer.valueOf(R.id.jo)};
        for (int i = 0; i < 3; i++) {
            ((RadioButton) rootView.findViewById(radioIds[i].intValue())).setButtonTintList(ColorStateList.valueOf(settings.getStoredPort()));
        }
        Integer[] inputLayoutIds = {Integer.valueOf(R.id.g7), Integer.valueOf(R.id.g8), Integer.valueOf(R.id.g9), Integer.valueOf(R.id.g_), Integer.valueOf(R.id.ga), Integer.valueOf(R.id.gb), Integer.valueOf(R.id.ep)};
        for (int i = 0; i < 7; i++) {
            ((TextInputLayout) rootView.findViewById(inputLayoutIds[i].intValue())).setBoxStrokeColor(settings.getStoredPort());
        }
        skipCheckBox.setChecked(true);
        passphraseField.setEnabled(false);
        userField.setEnabled(false);
        modeGroup.check(R.id.pr);
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                if (position == 0) {
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.jv).setVisibility(8);
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.nw).setVisibility(8);
                } else if (position == 1) {
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.jv).setVisibility(0);
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.nw).setVisibility(8);
                } else if (position == 2) {
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.jv).setVisibility(0);
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.nw).setVisibility(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        skipCheckBox.setOnClickListener(view -> updateKeyFields(view));
        try {
            // Spinner entries are the asset names with two substrings removed. confirm and
            // bindSettings repeat the same listing and stripping, so spinner positions line up
            // with the asset array by index.
            String[] assetNames = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList names = new ArrayList();
            for (int i = 0; i < assetNames.length; i++) {
                names.add(assetNames[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new FileListAdapter(context, names));
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
        hasSavedState = true;
        dialog.setView(rootView);
    }

    /**
     * Rebuilds the view from scratch and fills it from a saved object in the format confirm
     * produces. Tinting and listeners repeat buildDialog, but no skip or mode default is set here;
     * those come from the JSON.
     */
    public void bindSettings(JSONObject json) {
        String emptyValue = "";
        rootView = LayoutInflater.from(context).inflate(R.layout.bq, null);
        rootView.findViewById(R.id.fk).setBackgroundColor(settings.getStoredPort());
        ((TextView) rootView.findViewById(R.id.a1)).setTextColor(settings.getStoredPort());
        rootView.findViewById(R.id.jc).setBackgroundTintList(ColorStateList.valueOf(settings.getStoredPort()));
        fileSpinner = (Spinner) rootView.findViewById(R.id.cx);
        levelSpinner = (Spinner) rootView.findViewById(R.id.mr);
        modeGroup = (RadioGroup) rootView.findViewById(R.id.qv);
        hostField = (EditText) rootView.findViewById(R.id.co);
        passwordField = (EditText) rootView.findViewById(R.id.cu);
        keyField = (EditText) rootView.findViewById(R.id.cp);
        protocolSpinner = (Spinner) rootView.findViewById(R.id.dc);
        remarksField = (EditText) rootView.findViewById(R.id.cn);
        skipCheckBox = (CheckBox) rootView.findViewById(R.id.b3);
        passphraseField = (EditText) rootView.findViewById(R.id.bl);
        userField = (EditText) rootView.findViewById(R.id.bk);
        notesField = (EditText) rootView.findViewById(R.id.cs);
        skipCheckBox.setTextColor(settings.getStoredPort());
        ((TextView) rootView.findViewById(R.id.pp)).setTextColor(settings.isExperimental() ? -16777216 : -1);
        ((TextView) rootView.findViewById(R.id.mv)).setTextColor(settings.isExperimental() ? -16777216 : -1);
        Integer[] labelIds = {Integer.valueOf(R.id.nf), Integer.valueOf(R.id.nx), Integer.valueOf(R.id.qx), Integer.valueOf(R.id.ro)};
        for (int i = 0; i < 4; i++) {
            int labelId = labelIds[i].intValue();
            ((TextView) rootView.findViewById(labelId)).setTextColor(settings.isExperimental() ? -16777216 : -1);
            rootView.findViewById(labelId).setBackgroundColor(settings.getStoredPort());
        }
        Integer[] radioIds = {Integer.valueOf(R.id.pr), Integer.valueOf(R.id.mm), Integer.valueOf(R.id.jo)};
        for (int i = 0; i < 3; i++) {
            ((RadioButton) rootView.findViewById(radioIds[i].intValue())).setButtonTintList(ColorStateList.valueOf(settings.getStoredPort()));
        }
        Integer[] inputLayoutIds = {Integer.valueOf(R.id.g7), Integer.valueOf(R.id.g8), Integer.valueOf(R.id.g9), Integer.valueOf(R.id.g_), Integer.valueOf(R.id.ga), Integer.valueOf(R.id.gb), Integer.valueOf(R.id.ep)};
        for (int i = 0; i < 7; i++) {
            ((TextInputLayout) rootView.findViewById(inputLayoutIds[i].intValue())).setBoxStrokeColor(settings.getStoredPort());
        }
        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                if (position == 0) {
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.jv).setVisibility(8);
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.nw).setVisibility(8);
                } else if (position == 1) {
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.jv).setVisibility(0);
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.nw).setVisibility(8);
                } else if (position == 2) {
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.jv).setVisibility(0);
                    ServerConfigDialog.getRootView(ServerConfigDialog.this).findViewById(R.id.nw).setVisibility(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        skipCheckBox.setOnClickListener(view -> onSkipToggle(view));
        try {
            String[] assetNames = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList names = new ArrayList();
            for (String assetName : assetNames) {
                names.add(assetName.replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            }
            fileSpinner.setAdapter(new FileListAdapter(context, names));
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
        // All reads share one try, so the first missing or mistyped key stops filling and leaves
        // later widgets at their layout defaults. The dialog still gets its view below.
        try {
            String[] assetNames = context.getAssets().list(StringDecoder.decode("", ""));
            // If several asset names strip to the saved name, the last index wins. With no match,
            // the spinner stays at its first entry.
            for (int i = 0; i < assetNames.length; i++) {
                if (assetNames[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(json.getString(StringDecoder.decode("", "")))) {
                    fileSpinner.setSelection(i);
                }
            }
            // Undoes the +3 from confirm: a saved level 5 selects position 2, which the listener
            // turns into both jv and nw shown.
            levelSpinner.setSelection(json.getInt(StringDecoder.decode("", "")) - 3);
            hostField.setText(json.getString(StringDecoder.decode("", "")));
            passwordField.setText(TextCodec.decryptSecret(json.getString(StringDecoder.decode("", ""))));
            // The key is restored only when this flag is true; otherwise the field is left empty.
            keyField.setText(json.getBoolean(StringDecoder.decode("", ""))
                    ? TextCodec.decryptSecret(json.getString(StringDecoder.decode("", ""))) : emptyValue);
            protocolSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            remarksField.setText(json.getString(StringDecoder.decode("", "")));
            // setChecked does not fire the click listener, so the passphrase and user state is
            // applied explicitly below.
            skipCheckBox.setChecked(json.getBoolean(StringDecoder.decode("", "")));
            userField.setText(json.getString(StringDecoder.decode("", "")));
            notesField.setText(json.getString(StringDecoder.decode("", "")));
            hasSavedState = json.has(StringDecoder.decode("", ""));
            // A mode equal to none of the three values leaves the group as inflated.
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                modeGroup.check(R.id.pr);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                modeGroup.check(R.id.mm);
            }
            if (json.getString(StringDecoder.decode("", "")).equals(StringDecoder.decode("", ""))) {
                modeGroup.check(R.id.jo);
            }
            if (json.getBoolean(StringDecoder.decode("", ""))) {
                passphraseField.setText(StringDecoder.decode("", ""));
                passphraseField.setEnabled(false);
                userField.setEnabled(false);
            } else {
                // When skip is off, the saved passphrase is decrypted back into the field,
                // replacing the fixed text used for the checked case.
                passphraseField.setText(TextCodec.decryptSecret(json.getString(StringDecoder.decode("", ""))));
                passphraseField.setEnabled(true);
                userField.setEnabled(true);
            }
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
        dialog.setView(rootView);
    }

    /**
     * Must follow buildDialog or bindSettings, which give the dialog its view.
     */
    public void show() {
        dialog.show();
    }

    public final void onSkipToggle(View view) {
        if (skipCheckBox.isChecked()) {
            passphraseField.setText(StringDecoder.decode("", ""));
            passphraseField.setEnabled(false);
            userField.setEnabled(false);
            return;
        }
        passphraseField.setText("");
        passphraseField.setEnabled(true);
        userField.setEnabled(true);
    }

    /**
     * Bound to the aa view; closes without calling the result callback.
     */
    public final void dismiss(View view) {
        dialog.dismiss();
    }

    /**
     * Protocol position 0 is rejected with a short toast (duration 0), and the dialog stays open.
     * Any exception, including one thrown by the callback, is logged and also leaves the dialog
     * open, because dismiss comes after onResult.
     */
    public final void confirm(ResultCallback onResultListener, View view) {
        JSONObject json = new JSONObject();
        try {
            if (protocolSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(context, StringDecoder.decode("", ""), 0).show();
                return;
            }
            // Lists the assets again and indexes them by the spinner position, relying on the same
            // order the adapter was built from.
            json.put(StringDecoder.decode("", ""), context.getAssets().list(StringDecoder.decode("", ""))[fileSpinner.getSelectedItemPosition()].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // Saved as position plus 3, so positions 0 to 2 become levels 3 to 5.
            json.put(StringDecoder.decode("", ""), levelSpinner.getSelectedItemPosition() + 3);
            json.put(StringDecoder.decode("", ""), selectedMode());
            json.put(StringDecoder.decode("", ""), hostField.getText().toString());
            json.put(StringDecoder.decode("", ""), LogUtils.getAppVersion(context));
            json.put(StringDecoder.decode("", ""), protocolSpinner.getSelectedItemPosition());
            json.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(passwordField.getText().toString()));
            // The key is encrypted and saved even when empty; bindSettings reads it back only when
            // its flag is true.
            json.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(keyField.getText().toString()));
            json.put(StringDecoder.decode("", ""), remarksField.getText().toString());
            json.put(StringDecoder.decode("", ""), skipCheckBox.isChecked());
            json.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(passphraseField.getText().toString()));
            json.put(StringDecoder.decode("", ""), userField.getText().toString());
            json.put(StringDecoder.decode("", ""), notesField.getText().toString());
            // The flag is only ever added as true. When it is absent, bindSettings reads
            // hasSavedState back as false through has().
            if (hasSavedState) {
                json.put(StringDecoder.decode("", ""), true);
            }
            onResultListener.onResult(json);
            dialog.dismiss();
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /**
     * Call only after buildDialog or bindSettings, because rootView must exist. Calling a fill
     * method again afterwards inflates a new view that lacks these listeners.
     */
    public void setListeners(ResultCallback onResultListener) {
        rootView.findViewById(R.id.aa).setOnClickListener(view -> dismiss(view));
        rootView.findViewById(R.id.jc).setOnClickListener(view -> confirm(onResultListener, view));
    }
}
