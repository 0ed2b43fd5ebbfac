/*
 * Builds and runs a non-cancelable form dialog that collects an entry's settings and returns them
 * as a JSONObject. One of two init methods is called first. Both inflate the same layout, theme
 * it, find every widget, wire the spinner and checkbox listeners and attach the view to the shared
 * AlertDialog; initViewsFromJson also fills the widgets from an existing JSONObject. bindButtons
 * is then called before show so Save and Cancel respond. Save reads the widgets into a new
 * JSONObject, passing several text fields through TextCodec, and hands it to a ResultCallback. The
 * date-picker handlers, save and load all share selectedDateMillis, and the network spinner
 * position decides which form sections are shown.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Widget fields stay null until initViews or initViewsFromJson assigns them from rootView, so
 * every click handler, the network listener and onSaveClicked depend on one of those methods
 * having run first.
 */
public class ConfigDialog implements EncodedStrings {
    public EditText addressInput;
    public EditText aidInput;
    public Spinner assetSpinner;
    public TextView dateLabel;
    public EditText extraInput;
    public CheckBox tlsCheck;
    public CheckBox enableCheck;
    public CheckBox dateCheck;
    public EditText idInput;
    public EditText nameInput;
    public EditText remarksInput;
    public EditText hostInput;
    public EditText passwordInput;
    public EditText portInput;
    public EditText pathInput;
    public Spinner networkSpinner;
    public Spinner securitySpinner;
    public Spinner headerSpinner;
    public EditText sniInput;
    public EditText tlsServerNameInput;
    public EditText tlsAlpnInput;
    public EditText tlsKeyInput;
    public EditText noteInput;
    /**
     * Used to inflate the layout, to list bundled assets, for the date picker and for the device
     * time format in formatTime.
     */
    public final Context context;
    public TextInputLayout dateLayout;
    /**
     * Read only for the default network and header spinner positions; nothing in this class writes
     * to it.
     */
    public final SharedPreferences prefs;
    /**
     * Created once in the constructor and reused. Each init method sets its view, and a successful
     * save or Cancel dismisses it.
     */
    public final AlertDialog dialog;
    /**
     * When true, save adds one extra true-valued key to the result. initViews sets it to true, and
     * initViewsFromJson sets it from whether the incoming JSON has a certain key.
     */
    public boolean isEdit;
    public final int timeFormat;

    /**
     * Zero means no date is chosen. Otherwise it holds epoch millis for the picked day at the
     * current clock time, and save writes it as the first part of a joined string.
     */
    public long selectedDateMillis = 0;
    /**
     * Replaced by each init call. Every handler looks up views by id under it, so handlers act on
     * the most recently inflated layout.
     */
    public View rootView;

    /**
     * Supplies the dialog theme, the accent colour returned by getStoredPort and the
     * isExperimental flag that picks black or white text.
     */
    public final AppSettings theme;


    /**
     * The constructor only prepares the dialog shell. No layout exists until an init method runs.
     */
    public ConfigDialog(Context context) {
        this.timeFormat = -100;
        this.isEdit = false;
        this.context = context;
        this.theme = AppSettings.getInstance(context);
        this.prefs = PrideVexApplication.getAppPrefs();
        this.dialog = new AlertDialog.Builder(context, theme.getDialogTheme()).create();
        // Back presses and outside touches do not close the dialog, so it closes only through
        // Cancel or a save whose callback completes without throwing.
        dialog.setCancelable(false);
    }

    /**
     * initViews installs this on enableCheck. It keeps the tls key layout in step with the box,
     * and save stores the key only when the box is ticked and the network position is 0.
     */
    private void onEnableClicked(View view) {
        if (enableCheck.isChecked()) {
            rootView.findViewById(ViewIds.tls_key_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.tls_key_layout).setVisibility(View.GONE);
        }
    }

    // click listeners, show/hide sections based on checkbox states
    public final void onTlsClicked(View view) {
        // initViews installs this on tlsCheck. Save writes the two TLS text fields only while the
        // box is ticked, so hiding the section here matches what gets stored.
        if (tlsCheck.isChecked()) {
            rootView.findViewById(ViewIds.tls_section).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.tls_section).setVisibility(View.GONE);
        }
    }

    /**
     * Behaves the same as onTlsClicked. initViewsFromJson installs this one on tlsCheck.
     */
    public final void onTlsToggled(View view) {
        if (tlsCheck.isChecked()) {
            rootView.findViewById(ViewIds.tls_section).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.tls_section).setVisibility(View.GONE);
        }
    }

    /**
     * initViews installs this. Ticking the box shows the date box and opens the picker at once.
     * Unticking it hides the box and resets the date to 0, which save then writes as no date;
     * dateLabel keeps its current visibility.
     */
    private void onDateCheckClicked(View view) {
        if (dateCheck.isChecked()) {
            dateLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            dateLayout.setVisibility(View.GONE);
            selectedDateMillis = 0;
        }
    }

    /**
     * initViewsFromJson installs this. Unlike onDateCheckClicked, unticking also hides dateLabel,
     * so a label filled from the loaded JSON disappears with the box.
     */
    public final void onDateCheckToggled(View view) {
        if (dateCheck.isChecked()) {
            dateLayout.setVisibility(View.VISIBLE);
            showDatePicker(context);
        } else {
            dateLabel.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            selectedDateMillis = 0;
        }
    }

    /**
     * Shows or hides the tls key layout to match enableCheck. initViewsFromJson installs it on
     * enableCheck.
     */
    private void refreshNoteVisibility(View view) {
        if (enableCheck.isChecked()) {
            rootView.findViewById(ViewIds.tls_key_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(ViewIds.tls_key_layout).setVisibility(View.GONE);
        }
    }

    // save button logic, reads inputs, builds json, callback
    public final void onSaveClicked(ResultCallback callback, View view) {
        // Every put runs inside one try. If anything throws, such as listing assets or an
        // out-of-range asset index, the message is logged and the callback is never called, and
        // the dialog stays open.
        JSONObject result = new JSONObject();
        try {
            // This index is used on a fresh listing of the same asset directory that filled the
            // adapter, so the two line up only while that listing order is unchanged. With no
            // selection the position is -1 and the lookup throws.
            int position = assetSpinner.getSelectedItemPosition();
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            // True only when both conditions hold. For example, network position 1 with the box
            // ticked gives false, so the key field below is saved as an empty string.
            boolean enableVal = networkSpinner.getSelectedItemPosition() == 0 && enableCheck.isChecked();

            result.put(StringDecoder.decode("", ""), nameInput.getText().toString());
            result.put(StringDecoder.decode("", ""), networkSpinner.getSelectedItemPosition());
            // The asset file name is stored with two decoded substrings removed. initViewsFromJson
            // strips the same substrings before comparing, so the two must stay in step.
            result.put(StringDecoder.decode("", ""), assets[position].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            result.put(StringDecoder.decode("", ""), securitySpinner.getSelectedItemPosition());
            result.put(StringDecoder.decode("", ""), headerSpinner.getSelectedItemPosition());
            // The password text goes through decodeM, then decodeL, then encryptSecret. The same
            // transformed value is put again on the next line.
            result.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(TextCodec.decodeL(TextCodec.decodeM(passwordInput.getText().toString()))));
            result.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(TextCodec.decodeL(TextCodec.decodeM(passwordInput.getText().toString()))));
            // Always written as an empty string, whatever the form holds.
            result.put(StringDecoder.decode("", ""), "");
            // Host, port and SNI go through encryptSecret only. The port is stored as text, not as
            // a number.
            result.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(hostInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(TextCodec.decodeL(TextCodec.decodeM(addressInput.getText().toString()))));
            result.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(portInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(sniInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), idInput.getText().toString());
            result.put(StringDecoder.decode("", ""), aidInput.getText().toString());

            // Path goes through encryptSecret, while the extra field is stored as entered.
            result.put(StringDecoder.decode("", ""), TextCodec.encryptSecret(pathInput.getText().toString()));
            result.put(StringDecoder.decode("", ""), extraInput.getText().toString());

            // The TLS flag is stored as a plain boolean, and the next key is always false.
            result.put(StringDecoder.decode("", ""), tlsCheck.isChecked());
            result.put(StringDecoder.decode("", ""), false);


            // When TLS is off, both TLS values are stored as empty strings, so text left in the
            // hidden fields is dropped.
            result.put(StringDecoder.decode("", ""), tlsCheck.isChecked() ? TextCodec.encryptSecret(tlsServerNameInput.getText().toString()) : "");
            result.put(StringDecoder.decode("", ""), tlsCheck.isChecked() ? TextCodec.encryptSecret(tlsAlpnInput.getText().toString()) : "");
            result.put(StringDecoder.decode("", ""), enableVal);
            // The key text is kept only under the same condition as enableVal, otherwise an empty
            // string is stored.
            result.put(StringDecoder.decode("", ""), enableVal ? TextCodec.encryptSecret(tlsKeyInput.getText().toString()) : "");
            result.put(StringDecoder.decode("", ""), dateCheck.isChecked());
            // Joins the selected millis, a decoded separator and the current clock time from
            // formatTime(-100), which takes the device time-format branch. With no date chosen the
            // first part is 0, which initViewsFromJson treats as no date.
            result.put(StringDecoder.decode("", ""), selectedDateMillis + StringDecoder.decode("", "") + formatTime(-100));
            result.put(StringDecoder.decode("", ""), noteInput.getText().toString());

            // initViews ends by setting isEdit to true, so entries created through either init
            // path can carry this flag.
            if (isEdit) {
                result.put(StringDecoder.decode("", ""), true);
            }

            // The callback runs before dismiss. If it throws, the catch logs the message and the
            // dialog stays open.
            callback.onResult(result);
            dialog.dismiss();
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    // cancel just dismisses
    public final void onCancelClicked(View view) {
        // No callback is called, so the caller gets no result on cancel.
        dialog.dismiss();
    }

    /**
     * Calendar.set keeps the current time of day and changes only the date. The month is
     * zero-based, as DatePicker reports it.
     */
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        selectedDateMillis = c.getTimeInMillis();
    }

    /**
     * The positive-button handler of the picker. min is the moment the picker was opened, and any
     * day before that day is refused.
     */
    public final void onDatePositive(DatePickerDialog picker, long min, Context ctx, DialogInterface dialog, int which) {
        Format dateFormat = DateFormat.getDateInstance();
        DatePicker dp = picker.getDatePicker();
        Calendar cc = Calendar.getInstance();
        cc.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
        // The date is recomputed from the picker widget itself, at the current time of day, so it
        // does not depend on onDateSet having fired.
        selectedDateMillis = cc.getTimeInMillis();

        // Choosing today passes, because the recomputed time is a little after min. Choosing
        // yesterday fails: the date resets to 0 and a toast appears, but the checkbox stays
        // ticked.
        if (selectedDateMillis < min) {
            selectedDateMillis = 0;
            Toast.makeText(ctx, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
        } else {
            // Integer division truncates to whole days. For example, picking the day three days
            // after opening at about the same clock time gives (3×86400000 + a few ms) / 86400000
            // = 3.
            long days = (selectedDateMillis - min) / 1000 / 60 / 60 / 24;
            dateLabel.setVisibility(View.VISIBLE);

            // Formats the day count and the locale date once, then looks at the result's prefix to
            // choose one of two format strings for the label. Both labels get the current clock
            // time appended.
            String patternCheck = String.format(StringDecoder.decode("", ""), days, dateFormat.format(selectedDateMillis));
            if (patternCheck.startsWith(StringDecoder.decode("", ""))) {
                dateLabel.setText(String.format(StringDecoder.decode("", ""), days, dateFormat.format(selectedDateMillis)) + formatTime(-100));
            } else {
                dateLabel.setText(String.format(StringDecoder.decode("", ""), days, dateFormat.format(selectedDateMillis)) + formatTime(-100));
            }
        }
    }

    /**
     * Resets the date state and unticks the box. setChecked does not trigger the box's
     * OnClickListener, so the date handlers are not entered again.
     */
    public final void onDateNegative(DialogInterface d, int w) {
        dateLabel.setVisibility(View.GONE);
        selectedDateMillis = 0;
        dateCheck.setChecked(false);
        dateLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on back press or an outside touch while the picker is open, and leaves the same state
     * as the negative button.
     */
    public final void onDateCancel(DialogInterface d) {
        dateLabel.setVisibility(View.GONE);
        selectedDateMillis = 0;
        dateLayout.setVisibility(View.GONE);
        dateCheck.setChecked(false);
    }

    // show the date picker dialog with callbacks
    public final void showDatePicker(Context ctx) {
        // The label stays visible only if it already holds text from an earlier selection.
        dateLabel.setVisibility(dateLabel.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        Calendar now = Calendar.getInstance();
        // Despite its name, this holds the current moment. It becomes the min that onDatePositive
        // checks against.
        final long tomorrow = now.getTimeInMillis();
        // Adds 24 hours, so the picker opens on the next day. For example, opened at 10:00 it
        // preselects tomorrow, while min stays at 10:00 today.
        now.setTimeInMillis(tomorrow + 86400000);

        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH);
        int d = now.get(Calendar.DAY_OF_MONTH);

        // Preset to the next day before the user confirms. The negative and cancel handlers reset
        // it to 0.
        selectedDateMillis = now.getTimeInMillis();

        DatePickerDialog picker = new DatePickerDialog(ctx,
                (view, year, month, day) -> onDateSet(view, year, month, day), y, m, d);

        // The custom positive handler receives the captured opening time as its lower bound.
        picker.setButton(AlertDialog.BUTTON_POSITIVE, StringDecoder.decode("", ""),
                (dialog, which) -> onDatePositive(picker, tomorrow, ctx, dialog, which));
        picker.setButton(AlertDialog.BUTTON_NEGATIVE, StringDecoder.decode("", ""),
                (dialog, which) -> onDateNegative(dialog, which));
        // The negative button and cancel both untick dateCheck, so the box stays ticked only after
        // a confirmed choice.
        picker.setOnCancelListener(dialog -> onDateCancel(dialog));
        picker.show();
    }

    // bind save cancel btns
    public void bindButtons(ResultCallback cb) {
        // Needs rootView from an init method; calling this earlier throws a NullPointerException.
        rootView.findViewById(ViewIds.cancel_button).setOnClickListener(this::onCancelClicked);
        // The callback is captured per binding, so calling bindButtons again replaces which
        // callback receives the result.
        rootView.findViewById(ViewIds.save_button).setOnClickListener(v -> onSaveClicked(cb, v));
    }

    // inflate layout and set ui
    public void initViews() {
        // Inflated without a parent. Each call builds fresh widgets and replaces every field,
        // including rootView.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.dialog_config, null);
        // getStoredPort is used here as the accent colour for the title bar, the title text and
        // the save button tint.
        rootView.findViewById(ViewIds.title_bar).setBackgroundColor(theme.getStoredPort());
        ((TextView) rootView.findViewById(ViewIds.title_text)).setTextColor(theme.getStoredPort());
        rootView.findViewById(ViewIds.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getStoredPort()));

        nameInput = rootView.findViewById(ViewIds.name_input);
        nameInput = rootView.findViewById(ViewIds.name_input);
        addressInput = rootView.findViewById(ViewIds.address_input);
        assetSpinner = rootView.findViewById(ViewIds.asset_spinner);
        securitySpinner = rootView.findViewById(ViewIds.security_spinner);
        headerSpinner = rootView.findViewById(ViewIds.header_spinner);
        passwordInput = rootView.findViewById(ViewIds.password_input);
        hostInput = rootView.findViewById(ViewIds.host_input);
        portInput = rootView.findViewById(ViewIds.port_input);
        sniInput = rootView.findViewById(ViewIds.sni_input);
        idInput = rootView.findViewById(ViewIds.id_input);
        aidInput = rootView.findViewById(ViewIds.aid_input);
        tlsKeyInput = rootView.findViewById(ViewIds.tls_key_input);
        pathInput = rootView.findViewById(ViewIds.path_input);
        extraInput = rootView.findViewById(ViewIds.extra_input);
        tlsServerNameInput = rootView.findViewById(ViewIds.tls_server_name_input);
        tlsAlpnInput = rootView.findViewById(ViewIds.tls_alpn_input);
        tlsCheck = rootView.findViewById(ViewIds.tls_check);
        enableCheck = rootView.findViewById(ViewIds.enable_check);
        dateCheck = rootView.findViewById(ViewIds.date_check);
        noteInput = rootView.findViewById(ViewIds.note_input);
        dateLayout = rootView.findViewById(ViewIds.date_layout);
        dateLabel = rootView.findViewById(ViewIds.date_label);
        dateLayout.setBoxStrokeColor(theme.getStoredPort());

        tlsCheck.setTextColor(theme.getStoredPort());
        enableCheck.setTextColor(theme.getStoredPort());
        dateCheck.setTextColor(theme.getStoredPort());
        // Checkbox and label text is set to 8 dip.
        tlsCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        enableCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        // isExperimental picks black text, otherwise white, and the same rule is applied to the
        // section headers below.
        dateLabel.setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.info_text)).setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.footer_text)).setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
        tlsCheck.setButtonTintList(ColorStateList.valueOf(theme.getStoredPort()));
        enableCheck.setButtonTintList(ColorStateList.valueOf(theme.getStoredPort()));
        dateCheck.setButtonTintList(ColorStateList.valueOf(theme.getStoredPort()));

        // Each section header gets the contrast text colour and the accent background.
        int[] headers = {ViewIds.section_general, ViewIds.section_server, ViewIds.section_account, ViewIds.section_transport, ViewIds.section_security};
        for (int hh : headers) {
            ((TextView) rootView.findViewById(hh)).setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(hh).setBackgroundColor(theme.getStoredPort());
        }
        // Each id is assigned to a TextInputLayout. A view of another type would throw a
        // ClassCastException here and stop init before the dialog view is set.
        int[] tils = {ViewIds.outline_box_top, ViewIds.outline_box_upper, ViewIds.outline_box_lower, ViewIds.outline_box_bottom, ViewIds.host_layout, ViewIds.port_layout, ViewIds.id_layout, ViewIds.aid_layout, ViewIds.path_layout, ViewIds.extra_layout, ViewIds.tls_key_layout, ViewIds.remarks_layout, ViewIds.password_layout, ViewIds.address_layout};
        for (int ti : tils) {
            TextInputLayout t = rootView.findViewById(ti);
            t.setBoxStrokeColor(theme.getStoredPort());
        }

        // setup spinner asset list
        try {
            // The same directory is listed again in save and load, so the spinner order is the
            // order those methods index into.
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> list = new ArrayList<>();
            Collections.addAll(list, assets);
            assetSpinner.setAdapter(new AssetListAdapter(context, list));
        } catch (Exception e) {
            // On failure the spinner has no adapter, so a later save fails on the asset lookup and
            // only logs.
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }

        // setup network spinner
        networkSpinner = rootView.findViewById(ViewIds.network_spinner);
        // The start position comes from prefs, or 0 when the key is absent. Position 0 is the case
        // that can show enableCheck.
        networkSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        // Disabled, so its saved position is always the prefs default chosen here.
        headerSpinner.setEnabled(false);
        headerSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        // Spinner also reports its first selection after layout, so this listener sets the initial
        // section visibility, not just later changes.
        networkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // refresh visibility depending on selection
                rootView.findViewById(ViewIds.section_account).setVisibility(View.VISIBLE);
                // First resets a common baseline: account fields and host shown, enableCheck and
                // the key layout hidden. Then each position adjusts it; positions above 4 keep
                // only the baseline.
                rootView.findViewById(ViewIds.id_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.aid_input).setVisibility(View.VISIBLE);
                enableCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.host_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.tls_key_layout).setVisibility(View.GONE);
                // Positions 0 and 1 share one layout and differ only in the id hint and the enable
                // option.
                if (pos == 0 || pos == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.id_layout)).setHint((pos == 0) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.host_layout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.section_account).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.id_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.aid_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.advanced_section).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarks_layout).setVisibility(View.GONE);
                    // Only position 0 shows enableCheck, and the key layout follows the box's
                    // current state.
                    if (pos == 0) {
                        enableCheck.setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.tls_key_layout).setVisibility(enableCheck.isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (pos == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.host_layout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    // Position 2 hides the options section, header, password and address, and
                    // keeps the account fields from the baseline.
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                } else if (pos == 3) {
                    // Position 3 also hides the host field, leaving the port as the main server
                    // input.
                    rootView.findViewById(ViewIds.host_layout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarks_layout).setVisibility(View.GONE);
                } else if (pos == 4) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.host_layout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    // Position 4 keeps options but hides the account and advanced sections.
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.section_account).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.id_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.aid_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.advanced_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarks_layout).setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // These click listeners do the same visibility work as the ones initViewsFromJson
        // installs, with one difference in how a date untick hides the label.
        enableCheck.setOnClickListener(this::onEnableClicked);
        tlsCheck.setOnClickListener(this::onTlsClicked);
        dateCheck.setOnClickListener(this::onDateCheckClicked);
        // Set to true on this path, so save includes the extra flag.
        isEdit = true;
        // Attaches the finished layout. show is still needed, and bindButtons for the buttons to
        // respond.
        dialog.setView(rootView);
    }

    /**
     * Same setup as initViews, but the network spinner is locked and the widgets are then filled
     * from json.
     */
    public void initViewsFromJson(JSONObject json) {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.dialog_config, null);
        rootView.findViewById(ViewIds.title_bar).setBackgroundColor(theme.getStoredPort());
        ((TextView) rootView.findViewById(ViewIds.title_text)).setTextColor(theme.getStoredPort());
        rootView.findViewById(ViewIds.save_button).setBackgroundTintList(ColorStateList.valueOf(theme.getStoredPort()));

        nameInput = rootView.findViewById(ViewIds.name_input);
        addressInput = rootView.findViewById(ViewIds.address_input);
        assetSpinner = rootView.findViewById(ViewIds.asset_spinner);
        securitySpinner = rootView.findViewById(ViewIds.security_spinner);
        headerSpinner = rootView.findViewById(ViewIds.header_spinner);
        passwordInput = rootView.findViewById(ViewIds.password_input);
        // remarksInput is assigned only on this path; initViews leaves it null.
        remarksInput = rootView.findViewById(ViewIds.remarks_input);
        hostInput = rootView.findViewById(ViewIds.host_input);
        portInput = rootView.findViewById(ViewIds.port_input);
        sniInput = rootView.findViewById(ViewIds.sni_input);
        idInput = rootView.findViewById(ViewIds.id_input);
        aidInput = rootView.findViewById(ViewIds.aid_input);
        tlsKeyInput = rootView.findViewById(ViewIds.tls_key_input);
        pathInput = rootView.findViewById(ViewIds.path_input);
        extraInput = rootView.findViewById(ViewIds.extra_input);
        tlsServerNameInput = rootView.findViewById(ViewIds.tls_server_name_input);
        tlsAlpnInput = rootView.findViewById(ViewIds.tls_alpn_input);
        tlsCheck = rootView.findViewById(ViewIds.tls_check);
        enableCheck = rootView.findViewById(ViewIds.enable_check);
        dateCheck = rootView.findViewById(ViewIds.date_check);
        dateLayout = rootView.findViewById(ViewIds.date_layout);
        noteInput = rootView.findViewById(ViewIds.note_input);
        dateLabel = rootView.findViewById(ViewIds.date_label);
        dateLayout.setBoxStrokeColor(theme.getStoredPort());

        tlsCheck.setTextColor(theme.getStoredPort());
        enableCheck.setTextColor(theme.getStoredPort());
        dateCheck.setTextColor(theme.getStoredPort());
        tlsCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        enableCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        ((TextView) rootView.findViewById(ViewIds.footer_text)).setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
        ((TextView) rootView.findViewById(ViewIds.info_text)).setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
        dateLabel.setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
        tlsCheck.setButtonTintList(ColorStateList.valueOf(theme.getStoredPort()));
        enableCheck.setButtonTintList(ColorStateList.valueOf(theme.getStoredPort()));
        dateCheck.setButtonTintList(ColorStateList.valueOf(theme.getStoredPort()));

        int[] ids = {ViewIds.section_general, ViewIds.section_server, ViewIds.section_account, ViewIds.section_transport, ViewIds.section_security};
        for (int idv : ids) {
            ((TextView) rootView.findViewById(idv)).setTextColor(theme.isExperimental() ? Color.BLACK : Color.WHITE);
            rootView.findViewById(idv).setBackgroundColor(theme.getStoredPort());
        }
        int[] ws = {ViewIds.outline_box_top, ViewIds.outline_box_upper, ViewIds.outline_box_lower, ViewIds.outline_box_bottom, ViewIds.host_layout, ViewIds.port_layout, ViewIds.id_layout, ViewIds.aid_layout, ViewIds.path_layout, ViewIds.extra_layout, ViewIds.tls_key_layout, ViewIds.remarks_layout, ViewIds.password_layout, ViewIds.address_layout};
        for (int i : ws) {
            TextInputLayout t = rootView.findViewById(i);
            t.setBoxStrokeColor(theme.getStoredPort());
        }

        // setup spinner asset list
        try {
            String[] assets = context.getAssets().list(StringDecoder.decode("", ""));
            ArrayList<String> assetList = new ArrayList<>();
            for (String asset : assets) {
                assetList.add(asset);
            }
            assetSpinner.setAdapter(new AssetListAdapter(context, assetList));
        } catch (Exception e) {
            LogUtils.error(StringDecoder.decode("", ""), e.getMessage());
        }

        // setup network spinner
        networkSpinner = rootView.findViewById(ViewIds.network_spinner);
        // Disabled so an existing entry keeps its network position. The prefs value set next is
        // later replaced by the one in json.
        networkSpinner.setEnabled(false);
        networkSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));
        headerSpinner.setEnabled(false);
        headerSpinner.setSelection(prefs.getInt(StringDecoder.decode("", ""), 0));

        networkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                rootView.findViewById(ViewIds.section_account).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.id_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.aid_input).setVisibility(View.VISIBLE);
                enableCheck.setVisibility(View.GONE);
                rootView.findViewById(ViewIds.host_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.tls_key_layout).setVisibility(View.GONE);

                if (pos == 0 || pos == 1) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.id_layout)).setHint((pos == 0) ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.host_layout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.section_account).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.id_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.aid_layout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.advanced_section).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarks_layout).setVisibility(View.GONE);
                    if (pos == 0) {
                        enableCheck.setVisibility(View.VISIBLE);
                        rootView.findViewById(ViewIds.tls_key_layout).setVisibility(enableCheck.isChecked() ? View.VISIBLE : View.GONE);
                    }
                } else if (pos == 2) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.host_layout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarks_layout).setVisibility(View.GONE);
                } else if (pos == 3) {
                    rootView.findViewById(ViewIds.host_layout).setVisibility(View.GONE);
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.password_layout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarks_layout).setVisibility(View.GONE);
                } else if (pos == 4) {
                    ((TextInputLayout) rootView.findViewById(ViewIds.host_layout)).setHint(StringDecoder.decode("", ""));
                    ((TextInputLayout) rootView.findViewById(ViewIds.port_layout)).setHint(StringDecoder.decode("", ""));
                    rootView.findViewById(ViewIds.options_section).setVisibility(View.VISIBLE);
                    rootView.findViewById(ViewIds.section_account).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.id_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.aid_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.advanced_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.header_section).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.password_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.address_layout).setVisibility(View.GONE);
                    rootView.findViewById(ViewIds.remarks_layout).setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // add listeners for checkbox toggle
        enableCheck.setOnClickListener(this::refreshNoteVisibility);
        tlsCheck.setOnClickListener(this::onTlsToggled);
        dateCheck.setOnClickListener(this::onDateCheckToggled);

        // parse json to ui
        try {
            // isEdit follows whether json has a certain key, so re-saving keeps the flag only if
            // it was present before.
            isEdit = json.has(StringDecoder.decode("", ""));
            nameInput.setText(json.getString(StringDecoder.decode("", "")));
            // Host and SNI are filled only when a decoded boolean key is true. getBoolean throws
            // on a missing key, and the empty catch then skips every later step of the parse.
            hostInput.setText(json.getBoolean(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(json.getString(StringDecoder.decode("", ""))) : "");
            sniInput.setText(json.getBoolean(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(json.getString(StringDecoder.decode("", ""))) : "");
            idInput.setText(json.getString(StringDecoder.decode("", "")));
            aidInput.setText(json.getString(StringDecoder.decode("", "")));
            // has() is checked first, so a missing key gives an empty field instead of stopping
            // the parse.
            pathInput.setText(json.has(StringDecoder.decode("", "")) && json.getBoolean(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(json.getString(StringDecoder.decode("", ""))) : "");
            extraInput.setText(json.has(StringDecoder.decode("", "")) ? json.getString(StringDecoder.decode("", "")) : "");
            tlsKeyInput.setText(json.has(StringDecoder.decode("", "")) && json.getBoolean(StringDecoder.decode("", "")) ? TextCodec.decryptSecret(json.getString(StringDecoder.decode("", ""))) : "");
            enableCheck.setChecked(json.has(StringDecoder.decode("", "")) && json.getBoolean(StringDecoder.decode("", "")));
            tlsCheck.setChecked(json.getBoolean(StringDecoder.decode("", "")));

            // Compares each stripped asset name with the stored one. If more than one matches, the
            // last index wins; if none match, the adapter's default position stays.
            String[] assetsList = context.getAssets().list(StringDecoder.decode("", ""));
            for (int i = 0; i < assetsList.length; i++) {
                if (assetsList[i].replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), "").equals(json.getString(StringDecoder.decode("", "")))) {
                    assetSpinner.setSelection(i);
                }
            }

            noteInput.setText(json.has(StringDecoder.decode("", "")) ? json.getString(StringDecoder.decode("", "")) : "");
            // Set after the listener is installed, so the section visibility follows the stored
            // position.
            networkSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            securitySpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            headerSpinner.setSelection(json.getInt(StringDecoder.decode("", "")));
            // The TLS section visibility comes from the stored flag, as if the user had clicked
            // the box.
            rootView.findViewById(ViewIds.tls_section).setVisibility(json.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);

            // The key layout follows the stored flag only for network position 0, the same rule
            // that save uses for enableVal.
            if (json.getInt(StringDecoder.decode("", "")) == 0 && json.has(StringDecoder.decode("", ""))) {
                rootView.findViewById(ViewIds.tls_key_layout).setVisibility(json.getBoolean(StringDecoder.decode("", "")) ? View.VISIBLE : View.GONE);
            }

            if (json.has(StringDecoder.decode("", ""))) {
                dateCheck.setChecked(json.getBoolean(StringDecoder.decode("", "")));
                // Splits the joined date string; the first part is millis, and 0 means no date.
                String[] dateSplit = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""));
                long parsedVal = Long.parseLong(dateSplit[0]);
                // With 0, only the checkbox state is restored; the label and date box keep their
                // layout defaults.
                if (parsedVal != 0) {
                    selectedDateMillis = Long.parseLong(json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[0]);
                    // Reuses the time text saved with the entry, while the picker path appends the
                    // current time instead.
                    String time = json.getString(StringDecoder.decode("", "")).split(StringDecoder.decode("", ""))[1];
                    long todayMillis = Calendar.getInstance().getTimeInMillis();
                    Format dateFormat = DateFormat.getDateInstance();
                    // Counts from now, not from a fixed opening time, and truncates. A date 2.5
                    // days ahead shows 2, and a past date gives a negative count.
                    long days = (selectedDateMillis - todayMillis) / 1000 / 60 / 60 / 24;
                    dateLabel.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.VISIBLE);

                    String patternCheck = String.format(StringDecoder.decode("", ""), days, dateFormat.format(selectedDateMillis));
                    if (patternCheck.startsWith(StringDecoder.decode("", ""))) {
                        dateLabel.setText(String.format(StringDecoder.decode("", ""), days, dateFormat.format(selectedDateMillis)) + time);
                    } else {
                        dateLabel.setText(String.format(StringDecoder.decode("", ""), days, dateFormat.format(selectedDateMillis)) + time);
                    }
                }
            } else {
                // Without the date key, the date state is cleared and both date views are hidden.
                selectedDateMillis = 0;
                dateCheck.setChecked(false);
                dateLabel.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        // Runs even when parsing stopped early, so the dialog shows whatever fields were filled
        // before the exception.
        dialog.setView(rootView);
    }

    /**
     * 0 returns an empty string. 2 uses a decoded pattern with the default locale, and 1 uses a
     * decoded pattern through the single-argument constructor. Any other value, including the -100
     * used in this class, takes the device time format, which follows the 12/24-hour setting.
     */
    public final String formatTime(int format) {
        if (format == 0) return "";
        String e = null;
        Date d = new Date(System.currentTimeMillis());
        DateFormat formatter;
        if (format == 2) formatter = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.getDefault());
        else if (format == 1) formatter = new SimpleDateFormat(StringDecoder.decode("", ""));
        else formatter = android.text.format.DateFormat.getTimeFormat(context);
        // Always formats the current moment, not the selected date.
        e = formatter.format(d);
        return e;
    }

    /**
     * Shows whichever layout the last init method attached. Buttons do nothing unless bindButtons
     * was called.
     */
    public void show() {
        dialog.show();
    }


}
