/*
 * Lists installed apps with a checkbox each, stores the checked package names as the allowed-app
 * set in the config and in shared preferences, and offers two switches for the proxy and
 * kill-switch settings. onCreate wires the views, colors and listeners. onResume refreshes both
 * status labels and starts a thread that posts message 1 to show the loading sheet, builds the
 * adapter once through loadApps, then posts message 2 so the handler binds the list and hides the
 * sheet. Each checkbox change or name tap updates the AppItem held in the checkbox tag and calls
 * saveSelection, which rebuilds the whole selection from appList.
 */
package com.belvetec.ang.util;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.fvXv2ray.PrideVexApplication;
import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClientBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppItem;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.Logger2;
import unnamed.StringDecoder;
import unnamed.StringIds;

@SuppressWarnings("unchecked")
public class PrideVexAppManager extends OpenVPNClientBase
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	public TextView proxyStatusText;
	public TextView bypassStatusText;
	public Button proxyButton;
	public ListView listView;
	public ListAdapter adapter;
	public ArrayList<AppItem> appList;
	/**
	 * Set once loadApps has built appList and the adapter, so later onResume calls reuse them
	 * instead of querying installed apps again.
	 */
	public boolean loaded = false;
	public BottomSheetBehavior bottomSheet;
	public ImageView spinnerView;
	public TextView letterIndex;
	/**
	 * Used as the click and check listener inside the anonymous adapter, where this would mean the
	 * adapter; it is assigned at the end of onCreate, before onResume builds any rows.
	 */
	public PrideVexAppManager self;
	// 1 shows the loading sheet, 2 binds the list and hides the sheet again
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					startSpinner();
				}
				break;
				case 2: {
					listView.setAdapter(adapter);
					listView.setOnScrollListener(new AbsListView.OnScrollListener() {
						// Stays false until the first scroll state change, so onScroll calls fired
						// while the list is first laid out do not show the letter index.
						public boolean userScrolled;

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							userScrolled = true;
							// Hides the floating letter once scrolling stops; onScroll shows it
							// again on the next movement.
							if (scrollState == SCROLL_STATE_IDLE) {
								letterIndex.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
											 int totalItemCount) {
							if (userScrolled) {
								// The letter is the first character of the topmost visible app's
								// name, so an item named "Maps" shows "M"; a null or empty name
								// shows the decoded fallback text instead.
								String name = appList.get(firstVisibleItem).getName();
								if (name != null && name.length() > 0) {
									letterIndex.setText(appList.get(firstVisibleItem).getName().substring(0, 1));
								} else {
									letterIndex.setText(StringDecoder.decode("", ""));
								}
								letterIndex.setVisibility(View.VISIBLE);
							}
						}
					});
					stopSpinner();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds package names of checked apps; saveSelection clears and refills this same set on every
	 * change and hands it to both the config and preferences.
	 */
	public Set selectedPackages = new HashSet<String>();

	private void stopSpinner() {
		if (spinnerView != null) {
			spinnerView.clearAnimation();
		}
		// bottomSheet is not null-checked, so this relies on onCreate having assigned it.
		bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
	}

	private void startSpinner() {
		TextView txtSpinner = this.findViewById(IdRes.spinnerText);
		txtSpinner.setText(StringDecoder.decode("", ""));
		bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
		// Pivots at 0.37 of the parent's width and height; one full turn takes 2000 ms and
		// restarts until stopSpinner clears the animation.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.37f,
				Animation.RELATIVE_TO_PARENT, 0.37f);
		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(Animation.RESTART);
		spinnerView.startAnimation(rotate);
	}

	/**
	 * Several packages can share a uid, so the icon is looked up only when exactly one package
	 * maps to it; with none, several, or a failed lookup, the default drawable loaded up front is
	 * returned.
	 */
	public Drawable getAppIcon(int uid) {
		PackageManager pm = this.getPackageManager();
		Drawable icon = this.getResources().getDrawable(DrawableRes.defaultAppIcon);
		String[] packages = pm.getPackagesForUid(uid);
		if (packages != null && packages.length == 1) {
			try {
				return pm.getApplicationIcon(pm.getApplicationInfo(packages[0], 0));
			} catch (Exception e) {
				// fall back to the default icon
			}
		}
		return icon;
	}


	public final void updateProxyStatus(boolean on) {
		// When the proxy is on, the proxy button is hidden; when it is off, the button is shown
		// again.
		if (on) {
			proxyStatusText.setText(StringDecoder.decode("", ""));
			proxyButton.setVisibility(View.GONE);
		} else {
			proxyStatusText.setText(StringDecoder.decode("", ""));
			proxyButton.setVisibility(View.VISIBLE);
		}
	}

	public final void updateBypassStatus(boolean on) {
		if (on) {
			bypassStatusText.setText(StringDecoder.decode("", ""));
		} else {
			bypassStatusText.setText(StringDecoder.decode("", ""));
		}
	}

	/**
	 * Runs for user taps and for the setChecked calls in onCreate and onProxyRowClicked, so each
	 * of those keeps the label, config and preference in step.
	 */
	private void onProxyToggled(SharedPreferences preferences, CompoundButton buttonView, boolean isChecked) {
		updateProxyStatus(isChecked);
		this.getConfig().setProxyEnabled(isChecked);
		preferences.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
	}

	private void onBypassToggled(SharedPreferences preferences, CompoundButton buttonView, boolean isChecked) {
		updateBypassStatus(isChecked);
		this.getConfig().setKillSwitchEnabled(isChecked);
		preferences.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
	}

	/**
	 * Tapping the label flips the switch; because setChecked with a changed state also fires
	 * onProxyToggled, the config and preference are written twice with the same value.
	 */
	private void onProxyRowClicked(SwitchCompat switchCompat, SharedPreferences preferences, View v) {
		if (switchCompat.isChecked()) {
			switchCompat.setChecked(false);
			this.getConfig().setProxyEnabled(false);
			updateProxyStatus(false);
			preferences.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
		} else {
			switchCompat.setChecked(true);
			this.getConfig().setProxyEnabled(true);
			updateProxyStatus(true);
			preferences.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
		}
	}

	/**
	 * Same flow as onProxyRowClicked, for the kill-switch setting and its own label.
	 */
	private void onBypassRowClicked(SwitchCompat switchCompat, SharedPreferences preferences, View v) {
		if (switchCompat.isChecked()) {
			switchCompat.setChecked(false);
			this.getConfig().setKillSwitchEnabled(false);
			updateBypassStatus(false);
			preferences.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
		} else {
			switchCompat.setChecked(true);
			this.getConfig().setKillSwitchEnabled(true);
			updateBypassStatus(true);
			preferences.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
		}

	}

	/**
	 * Called from the background thread in onResume; it only builds the list and adapter, and
	 * attaching it to the ListView happens later in the handler's message 2.
	 */
	public final void loadApps() {
		appList = AppItem.listInstalled(this, PrideVexApplication.getDefaultPrefs());
		final LayoutInflater inflater = LayoutInflater.from(this);
		adapter = new ArrayAdapter(this, LayoutIds.appListItem, IdRes.appName, appList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				AppViewHolder holder;
				// A new row inflates the layout once, caches its child views in an AppViewHolder
				// stored as the row tag, and attaches the listeners; a recycled row just reuses
				// that holder.
				if (null == row) {
					row = inflater.inflate(LayoutIds.appListItem, parent, false);
					holder = new AppViewHolder();
					holder.setRowView(row.findViewById(IdRes.appRow));
					holder.setIconView(row.findViewById(IdRes.appIcon));
					holder.setCheckBox(row.findViewById(IdRes.appCheckBox));
					holder.setNameView(row.findViewById(IdRes.appName));
					holder.getNameView().setTextColor(getConfig().getTextColor());
					holder.getNameView().setOnClickListener(self);
					row.setTag(holder);
					holder.getCheckBox().setOnCheckedChangeListener(self);
				} else {
					holder = (AppViewHolder) row.getTag();
				}
				AppItem app = appList.get(position);
				// Tags link views to data: the checkbox carries its AppItem and the name view
				// carries the checkbox, which is how onClick and onCheckedChanged find the item
				// without a position.
				holder.getIconView().setTag(app.getUid());
				holder.getIconView().setImageDrawable(getAppIcon(app.getUid()));
				holder.getNameView().setText(app.getName());
				CheckBox checkBox = holder.getCheckBox();
				checkBox.setTag(app);
				// The tag is set before setChecked, so if a recycled checkbox fires
				// onCheckedChanged, it applies the new item's own state to that item and only
				// causes an extra save.
				checkBox.setChecked(app.isSelected());
				holder.getNameView().setTag(checkBox);
				// Apps with an empty name are hidden with GONE rather than removed, so row
				// positions still match appList indexes.
				holder.getRowView()
						.setVisibility(app.getName().length() == 0 || app.getName().isEmpty() ? View.GONE : View.VISIBLE);
				return row;
			}
		};
		loaded = true;
	}

	/**
	 * For items A (checked) and B (unchecked), only A's package name is appended with the decoded
	 * suffix and added to the set. The joined string and the set are stored under their own
	 * decoded keys. Any exception is logged instead of thrown.
	 */
	public final void saveSelection() {
		try {
			if (appList != null) {
				if (selectedPackages != null) {
					selectedPackages.clear();
				}
				SharedPreferences prefs = PrideVexApplication.getDefaultPrefs();
				SharedPreferences.Editor edt = prefs.edit();
				StringBuilder selected = new StringBuilder();
				for (AppItem app : appList) {
					if (app.isSelected()) {
						selected.append(app.getPackageName()).append(StringDecoder.decode("", ""));
						selectedPackages.add(app.getPackageName());
					}
				}
				this.getConfig().setAllowedApps(selectedPackages);
				edt.putString(StringDecoder.decode("", ""), selected.toString()).apply();
				edt.putStringSet(StringDecoder.decode("", ""), selectedPackages).apply();
			}
		} catch (Exception e) {
			this.addlogInfo(e.toString());
		}
	}

	@Override
	public void onBackPressed() {
		// The sheet is hidden and the spinner stopped before the activity finishes.
		super.onBackPressed();
		stopSpinner();
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A button without an AppItem tag changes no item but still triggers a save.
		AppItem item = (AppItem) buttonView.getTag();
		if (item != null) {
			item.setSelected(isChecked);
		}
		saveSelection();
	}

	@Override
	public void onClick(View v) {
		// v is an app name view, whose tag getView set to the row's checkbox; flipping the item
		// and then calling setChecked also fires onCheckedChanged, so saveSelection runs twice per
		// tap.
		CheckBox cb = (CheckBox) v.getTag();
		AppItem item = (AppItem) cb.getTag();
		if (item != null) {
			item.setSelected(!item.isSelected());
			cb.setChecked(item.isSelected());
		}
		saveSelection();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Logger2(this);
		setContentView(LayoutIds.activityAppManager);
		SharedPreferences preferences = PrideVexApplication.getDefaultPrefs();
		getWindow().setStatusBarColor(getConfig().getPrimaryColor());
		Toolbar toolbar = findViewById(IdRes.toolbar);
		toolbar.setTitle(getResources().getString(StringIds.appManagerTitle));
		toolbar.setSubtitle(StringDecoder.decode("", ""));
		toolbar.setBackgroundColor(getConfig().getPrimaryColor());
		// The navigation icon resource is picked from the config's theme flag.
		toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableRes.navigationIconDarkTheme
				: DrawableRes.navigationIconLightTheme);
		setSupportActionBar(toolbar);
		proxyButton = findViewById(IdRes.proxyButton);
		proxyStatusText = findViewById(IdRes.proxyStatusText);
		bypassStatusText = findViewById(IdRes.bypassStatusText);
		SwitchCompat proxySwitch = findViewById(IdRes.proxySwitch);
		SwitchCompat bypassSwitch = findViewById(IdRes.bypassSwitch);
		letterIndex = findViewById(IdRes.letterIndex);
		View bt = findViewById(IdRes.bottomSheet);
		spinnerView = findViewById(IdRes.spinnerImage);

		bottomSheet = BottomSheetBehavior.from(bt);
		// The sheet starts hidden; message 1 expands it while apps load.
		bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
		findViewById(IdRes.bottomSheetContent).setBackgroundColor(getConfig().getBackgroundColor());
		spinnerView.setColorFilter(getConfig().getPrimaryColor(),
				PorterDuff.Mode.SRC_IN);
		letterIndex.setBackgroundColor(getConfig().getPrimaryColor());
		proxyStatusText.setTextColor(getConfig().getTextColor());
		bypassStatusText.setTextColor(getConfig().getTextColor());
		toolbar.setNavigationOnClickListener(v -> {
			stopSpinner();
			finish();
		});
		// Listeners are attached before setChecked, so restoring the saved states also runs the
		// toggle handlers, which write the same values back to the config and preferences.
		proxySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onProxyToggled(preferences, buttonView, isChecked));
		bypassSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onBypassToggled(preferences, buttonView, isChecked));
		proxySwitch.setChecked(getConfig().isProxyEnabled());
		bypassSwitch.setChecked(getConfig().isKillSwitchEnabled());
		self = this;
		proxyStatusText.setOnClickListener(v -> onProxyRowClicked(proxySwitch, preferences, v));
		bypassStatusText.setOnClickListener(v -> onBypassRowClicked(bypassSwitch, preferences, v));
	}

	@Override
	public void onResume() {
		super.onResume();
		updateProxyStatus(getConfig().isProxyEnabled());
		updateBypassStatus(getConfig().isKillSwitchEnabled());
		new Thread() {
			@Override
			public void run() {
				// Message 1 is posted before the listing work and message 2 after it; once loaded
				// is true, later resumes go straight from showing the sheet to binding and hiding
				// it.
				handler.sendEmptyMessage(1);
				listView = findViewById(IdRes.appListView);
				if (!loaded) {
					loadApps();
				}
				handler.sendEmptyMessage(2);
			}
		}.start();

	}

	/**
	 * Caches the four child views of one list row, so getView skips findViewById on recycled rows.
	 */
	public static class AppViewHolder {
		public CheckBox checkBox;
		public TextView nameView;
		public ImageView iconView;
		public TableLayout rowView;

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		public ImageView getIconView() {
			return iconView;
		}

		public void setIconView(ImageView iconView) {
			this.iconView = iconView;
		}

		public TableLayout getRowView() {
			return rowView;
		}

		public void setRowView(TableLayout rowView) {
			this.rowView = rowView;
		}

		public TextView getNameView() {
			return nameView;
		}

		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}
	}
}
