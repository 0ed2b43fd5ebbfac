/*
 * Shows an advanced settings screen whose check boxes and text fields read from and write to the
 * object returned by getConfig. onCreate themes the toolbar, binds the views by id into the
 * arrays, attaches listeners, then loads stored values into the views; an exception during that
 * setup is logged and the remaining steps are skipped. Text edits are saved on every change by
 * TextWatchers, row and box clicks go through handleRowClick and handleCheckBoxClick, and the
 * refresh button opens a dialog whose RefreshCallback rewrites the two DNS labels. The pro flag
 * from Logger.isPro is read once; when true it disables the fields and boxes, stops row clicks
 * from toggling boxes, and keeps the dialog hidden.
 */
package app.pridevex.vpncore.fvXv2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.Logger2;
import unnamed.RefreshDialog;
import unnamed.StringDecoder;
import unnamed.StringIds;

public class advanceSettings extends OpenVPNClientBase {
    public int i = 0, j = 0, k = 0, l = 0; // for loops for counting on multiple items

    /**
     * onCreate fills indices 0 to 8; the click handlers and loading code use only indices 1 to 7,
     * and index 9 is never assigned here.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];
    /**
     * onCreate fills indices 0 to 10 from the row ids; indices 11 and 12 are never assigned here.
     */
    public final View[] rowViews = new View[13];
    /**
     * Position n holds the view found for the edit text id at position n; listeners and loading
     * use indices 0, 1, 2 and 4 to 8.
     */
    public final EditText[] editTexts = new EditText[9];
    /**
     * Bound in onCreate only to take the theme color as their box stroke.
     */
    public final TextInputLayout[] inputLayouts = new TextInputLayout[9];

    /**
     * Returns the activity's own array, so callers see the views bound in onCreate and any later
     * change to its slots.
     */
    public static EditText[] getEditTexts(advanceSettings settings) {
        return settings.editTexts;
    }

    public final boolean invert(boolean val) {
        return !val;
    }

    /**
     * For rows 1 to 5, a click flips the matching box only when isPremium is false, then saves the
     * box's state; with isPremium true the current, unchanged state is saved again. Other row ids
     * match no branch and do nothing. Example: box 2 checked, non-premium click on row 2 unchecks
     * it and calls setOption2Enabled(false).
     */
    public final void handleRowClick(boolean isPremium, View view) {
        if (view.getId() == IdRes.option_row_1) {
            if (!isPremium) {
                checkBoxes[1].setChecked(invert(checkBoxes[1].isChecked()));
            }
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());
        } else if (view.getId() == IdRes.option_row_2) {
            if (!isPremium) {
                checkBoxes[2].setChecked(invert(checkBoxes[2].isChecked()));
            }
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());
        } else if (view.getId() == IdRes.option_row_3) {
            if (!isPremium) {
                checkBoxes[3].setChecked(invert(checkBoxes[3].isChecked()));
            }
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());
        } else if (view.getId() == IdRes.option_row_4) {
            if (!isPremium) {
                checkBoxes[4].setChecked(invert(checkBoxes[4].isChecked()));
            }
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());
        } else if (view.getId() == IdRes.option_row_5) {
            if (!isPremium) {
                checkBoxes[5].setChecked(invert(checkBoxes[5].isChecked()));
            }
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());
        }
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked already gives the new
     * state to save. Clicks on boxes 0 and 8 match no branch and save nothing.
     */
    public final void handleCheckBoxClick(View view) {
        if (view.getId() == IdRes.option_check_box_1) {
            getConfig().setOption1Enabled(checkBoxes[1].isChecked());
        } else if (view.getId() == IdRes.option_check_box_2) {
            getConfig().setOption2Enabled(checkBoxes[2].isChecked());
        } else if (view.getId() == IdRes.option_check_box_3) {
            getConfig().setOption3Enabled(checkBoxes[3].isChecked());
        } else if (view.getId() == IdRes.option_check_box_4) {
            getConfig().setOption4Enabled(checkBoxes[4].isChecked());
        } else if (view.getId() == IdRes.option_check_box_5) {
            getConfig().setOption5Enabled(checkBoxes[5].isChecked());
        } else if (view.getId() == IdRes.option_check_box_6) {
            getConfig().setOption6Enabled(checkBoxes[6].isChecked());
        } else if (view.getId() == IdRes.option_check_box_7) {
            getConfig().setOption7Enabled(checkBoxes[7].isChecked());
        }
    }

    /**
     * The dialog and its callback are built on every click but shown only when isPremium is false;
     * the callback rewrites tvDns1 and tvDns2 from preferences on confirm or cancel.
     */
    public final void showRefreshDialog(TextView tvDns1, TextView tvDns2, boolean isPremium, View view) {
        RefreshDialog dialog = new RefreshDialog(advanceSettings.this);
        dialog.setCallback(new RefreshCallback(advanceSettings.this, tvDns1, tvDns2));
        if (!isPremium) {
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar and toolbar take the configured primary color; a light theme gets black text
        // and the dark navigation icon, any other theme white text and the light icon.
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        setContentView(LayoutIds.activity_advance_settings);
        Toolbar toolbar = findViewById(IdRes.toolbar);
        toolbar.setTitle(resString(StringIds.advance_settings_title));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableRes.nav_icon_dark : DrawableRes.nav_icon_light);
        setSupportActionBar(toolbar);
        // The navigation icon only finishes this screen, while a back press first starts
        // OpenVPNClient.
        toolbar.setNavigationOnClickListener(view -> finish());
        // Steps inside the try run in order, so a missing view or other exception stops setup at
        // that point and leaves every later view unbound or unfilled, with only a log entry.
        try {
            // The four id arrays are parallel to the view arrays: the id at position n fills
            // position n of the matching view array.
            final int[] rowIds = new int[]{IdRes.option_row_0, IdRes.option_row_1, IdRes.option_row_2, IdRes.option_row_3, IdRes.option_row_4, IdRes.option_row_5, IdRes.option_row_6, IdRes.option_row_7, IdRes.option_row_8, IdRes.option_row_9, IdRes.option_row_10};
            final int[] mCheckBoxIds = new int[]{IdRes.option_check_box_0, IdRes.option_check_box_1, IdRes.option_check_box_2, IdRes.option_check_box_3, IdRes.option_check_box_4, IdRes.option_check_box_5, IdRes.option_check_box_6, IdRes.option_check_box_7, IdRes.option_check_box_8};
            final int[] mLayoutIds = new int[]{IdRes.option_input_layout_0, IdRes.option_input_layout_1, IdRes.option_input_layout_2, IdRes.option_input_layout_3, IdRes.option_input_layout_4, IdRes.option_input_layout_5, IdRes.option_input_layout_6, IdRes.option_input_layout_7, IdRes.option_input_layout_8};
            final int[] mEditIds = new int[]{IdRes.option_edit_text_0, IdRes.option_edit_text_1, IdRes.option_edit_text_2, IdRes.option_edit_text_3, IdRes.option_edit_text_4, IdRes.option_edit_text_5, IdRes.option_edit_text_6, IdRes.option_edit_text_7, IdRes.option_edit_text_8};
            // Read once and captured by the click lambdas, so a change in pro status only takes
            // effect when onCreate runs again.
            boolean isPro = Logger.isPro();

            for (k = 0; k < editTexts.length; k++) {
                editTexts[k] = findViewById(mEditIds[k]);
                // Fields are disabled when isPro is true; text size is fixed at 9 dp.
                editTexts[k].setEnabled(!isPro);
                editTexts[k].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }

            for (l = 0; l < inputLayouts.length; l++) {
                inputLayouts[l] = findViewById(mLayoutIds[l]);
                inputLayouts[l].setBoxStrokeColor(getConfig().getThemeColor());
            }

            // Watchers are registered before the fields are filled near the end of onCreate, so
            // each setText there also fires its watcher and writes the loaded value back to
            // config.
            editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stored trimmed on every change, so typing "  abc " saves "abc".
                    String x = editTexts[0].getText().toString().trim();
                    getConfig().setTextOption0(x);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Either DNS field rebuilds the pair from both fields, joined by the same
                    // separator, so the stored value holds field 1 then field 2. During loading,
                    // setting field 1 fires this while field 2 is still empty, storing the first
                    // server with an empty second; setting field 2 right after stores the full
                    // pair.
                    String x = editTexts[1].getText().toString().trim();
                    String y = editTexts[2].getText().toString().trim();
                    String composite = x + StringDecoder.decode("", "") + y;
                    getConfig().setDnsServers(composite);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same composition as the first DNS watcher, so the order stays field 1 then
                    // field 2 whichever field changed.
                    String x = editTexts[1].getText().toString().trim();
                    String y = editTexts[2].getText().toString().trim();
                    String composite = x + StringDecoder.decode("", "") + y;
                    getConfig().setDnsServers(composite);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String x = editTexts[4].getText().toString().trim();
                    getConfig().setTextOption4(x);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String sNum = editTexts[5].getText().toString().trim();
                    // An empty field is replaced by a fallback string before parsing.
                    if (sNum.isEmpty()) {
                        sNum = StringDecoder.decode("", "");
                    }
                    // Text that is not a valid int, such as "12a" or a number above
                    // Integer.MAX_VALUE, throws NumberFormatException; it is logged and the stored
                    // number keeps its last value.
                    try {
                        int x = Integer.parseInt(sNum);
                        getConfig().setNumberOption5(x);
                    } catch (Exception e) {
                        Logger2.log("advanceSettings", e.getMessage());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String x = editTexts[6].getText().toString().trim();
                    getConfig().setTextOption6(x);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String x = editTexts[7].getText().toString().trim();
                    getConfig().setTextOption7(x);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String sNum = editTexts[8].getText().toString().trim();
                    // Same empty-field fallback and parse handling as number option 5, here saved
                    // through setNumberOption8.
                    if (sNum.isEmpty()) {
                        sNum = StringDecoder.decode("", "");
                    }
                    try {
                        int x = Integer.parseInt(sNum);
                        getConfig().setNumberOption8(x);
                    } catch (Exception e) {
                        Logger2.log("advanceSettings", e.getMessage());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Loop bounds match the id arrays, 11 rows and 9 boxes; every row shares one handler,
            // which tells rows apart by view id.
            for (i = 0; i < 11; i++) {
                rowViews[i] = findViewById(rowIds[i]);
                rowViews[i].setOnClickListener(view -> handleRowClick(isPro, view));
            }
            for (j = 0; j < 9; j++) {
                checkBoxes[j] = findViewById(mCheckBoxIds[j]);
                checkBoxes[j].setOnClickListener(view -> handleCheckBoxClick(view));
                // Boxes are disabled when isPro is true and tinted with the theme color.
                checkBoxes[j].setEnabled(!isPro);
                checkBoxes[j].setButtonTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
            }

            TextView tvDns1 = findViewById(IdRes.dns_text_1);
            TextView tvDns2 = findViewById(IdRes.dns_text_2);

            // Each label shows a prefix plus a value from preferences, or the getString default
            // when the key is absent; RefreshCallback repeats these reads after the dialog closes.
            tvDns1.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            tvDns2.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            // The click captures these two labels and isPro so the dialog callback updates the
            // same views.
            findViewById(IdRes.refresh_button).setOnClickListener(view -> showRefreshDialog(tvDns1, tvDns2, isPro, view));

            // getDnsServers must return at least two entries; a shorter array throws here and,
            // through the catch, stops loading of all later fields and boxes.
            String[] dnsArr = getConfig().getDnsServers();

            editTexts[0].setText(getConfig().getTextOption0());
            editTexts[1].setText(dnsArr[0]);
            editTexts[2].setText(dnsArr[1]);
            editTexts[4].setText(getConfig().getTextOption4());
            // Numbers are shown as decimal strings, which the number watchers parse straight back
            // when setText fires them.
            editTexts[5].setText(String.valueOf(getConfig().getNumberOption5()));
            editTexts[6].setText(getConfig().getTextOption6());
            editTexts[7].setText(getConfig().getTextOption7());
            editTexts[8].setText(String.valueOf(getConfig().getNumberOption8()));
            // setChecked does not fire click listeners, so loading the boxes writes nothing back
            // to config.
            checkBoxes[1].setChecked(getConfig().isOption1Enabled());
            checkBoxes[2].setChecked(getConfig().isOption2Enabled());
            checkBoxes[3].setChecked(getConfig().isOption3Enabled());
            checkBoxes[4].setChecked(getConfig().isOption4Enabled());
            checkBoxes[5].setChecked(getConfig().isOption5Enabled());
            checkBoxes[6].setChecked(getConfig().isOption6Enabled());
            checkBoxes[7].setChecked(getConfig().isOption7Enabled());

            TextView tvDnsTitle = findViewById(IdRes.dns_title);
            tvDnsTitle.setTextColor(getConfig().getThemeColor());

        } catch (Exception e) {
            // Setup failures are logged with the exception message; the screen stays open with
            // whatever was bound before the failure.
            Logger2.log(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // A back press opens OpenVPNClient without a transition animation, then finishes this
        // screen before the default back handling runs.
        Intent intent = new Intent(advanceSettings.this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
