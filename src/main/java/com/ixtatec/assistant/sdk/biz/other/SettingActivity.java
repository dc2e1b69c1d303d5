/*
 * Binds two checkboxes to their AppPrefs flags and opens two web pages in WebViewActivity, each
 * with the URL AppPrefs holds and a title from resources. Every change of a box is written to
 * AppPrefs at once; nothing is saved on leaving.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;

/**
 * Settings: downloads on Wi-Fi only, hide images, about us and the disclaimer.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        CheckBox onlyWifi = (CheckBox) findViewById(R.id.cbId_download_only_wifi);
        CheckBox hideImage = (CheckBox) findViewById(R.id.cbId_hide_image);
        // The boxes take their stored state before the listeners are attached, so this initial
        // setChecked does not write the same values back.
        onlyWifi.setChecked(AppPrefs.isDownloadOnlyWifi());
        hideImage.setChecked(AppPrefs.isHideImage());
        onlyWifi.setOnCheckedChangeListener(this);
        hideImage.setOnCheckedChangeListener(this);
        findViewById(R.id.layId_about_us).setOnClickListener(this);
        findViewById(R.id.layId_setting_disclaimer).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cbId_download_only_wifi) {
            AppPrefs.setDownloadOnlyWifi(isChecked);
        } else {
            // Any box other than the Wi-Fi one is taken as the hide-image box.
            AppPrefs.setHideImage(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layId_about_us) {
            WebViewActivity.start(this, AppPrefs.getAboutUsUrl(), getString(R.string.SettingActivity_str_about_us));
        } else {
            // Any clicked view other than about us opens the disclaimer.
            WebViewActivity.start(this, AppPrefs.getDisclaimer(), getString(R.string.SettingActivity_str_disclaimer));
        }
    }
}
