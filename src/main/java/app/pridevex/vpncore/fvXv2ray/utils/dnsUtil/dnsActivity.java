/*
 * A screen that runs a DNS lookup for a domain with a resolver picked from a spinner. onCreate
 * sets the layout and themed toolbar, stores the result view, and then wires the check button.
 * submit validates the input and starts a DnsTask with the domain and resolver. The task reports
 * back through onDnsResult, which writes into resultView, so resultView must be found before any
 * lookup can finish.
 */
package app.pridevex.vpncore.fvXv2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.fvXv2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DnsResultListener;
import unnamed.DnsTask;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.Logger2;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.ViewIds;

public class dnsActivity extends OpenVPNClientBase implements DnsResultListener {

	/**
	 * Assigned in onCreate before setupViews, so it is set before the check button can start a
	 * lookup.
	 */
	public TextView resultView;

	public final void setupViews() {
		EditText mEdtDomain = findViewById(ViewIds.edtDomain);
		Spinner mSpDnsMethod = findViewById(ViewIds.spDnsMethod);
		Button mBtnCheck = findViewById(ViewIds.btnCheck);
		TextInputLayout mTllDomain = findViewById(ViewIds.tilDomain);
		mTllDomain.setBoxStrokeColor(getConfig().getPrimaryColor());
		findViewById(ViewIds.viewHr).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
		mEdtDomain.setTextColor(getConfig().getTextColor());
		// The lambda keeps the looked-up views, so submit does not search for them again on each
		// click.
		mBtnCheck.setOnClickListener(v -> submit(mEdtDomain, mSpDnsMethod, v));
	}

	public final void submit(EditText mEdtDomain, Spinner mSpDnsMethod, View v) {
		String domain = mEdtDomain.getText().toString();
		// Position 0 counts as "no resolver chosen". An empty domain or position 0 goes to the
		// else branch and only logs.
		if (!domain.isEmpty() && mSpDnsMethod.getSelectedItemPosition() != 0) {
			Object selectedMethod = mSpDnsMethod.getSelectedItem();
			if (selectedMethod != null) {
				String dnsResolver = selectedMethod.toString();
				// The task receives the domain first and the resolver name second.
				String[] params = {domain, dnsResolver};
				Logger2.log(resString(StringIds.dnsTitle), StringDecoder.decode("", ""));
				// A new task is built for each valid click, with this activity as the listener for
				// its result.
				DnsTask mDnsTask = new DnsTask(this);
				mDnsTask.execute(params);
			}
		} else Logger2.log(resString(StringIds.dnsTitle), StringDecoder.decode("", ""));
	}

	@Override
	public void onDnsResult(String result) {
		// Replaces any earlier result text with the newest lookup result.
		resultView.setText(result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Logger2(this);
		setContentView(LayoutIds.activityDns);
		getWindow().setStatusBarColor(getConfig().getPrimaryColor());
		Toolbar toolbar = findViewById(ViewIds.tlSpeedTest);
		toolbar.setTitle(resString(StringIds.dnsTitle));
		toolbar.setSubtitle(StringDecoder.decode("", ""));
		toolbar.setBackgroundColor(getConfig().getPrimaryColor());
		// Light primary colours get black text and icons, dark ones get white, so the toolbar
		// stays readable.
		toolbar.setTitleTextColor(getConfig().isPrimaryLight() ? Color.BLACK : Color.WHITE);
		toolbar.setSubtitleTextColor(getConfig().isPrimaryLight() ? Color.BLACK : Color.WHITE);
		toolbar.setNavigationIcon(getConfig().isPrimaryLight() ? DrawableIds.backArrowBlack : DrawableIds.backArrowWhite);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(v -> finish());
		resultView = findViewById(ViewIds.tvResult);
		setupViews();
	}
}
