package com.ixtatec.assistant.sdk.biz.other;

import android.os.Bundle;
import android.view.View;

import com.ixtatec.assistant.AppPrefs;
import com.ixtatec.assistant.EventLogger;
import com.ixtatec.assistant.sdk.BaseActivity;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.widgets.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Joining the test group: the user becomes a beta user (the account tab then hides its row).
 * The page that opened this screen comes in "param_from_page" and goes with the event.
 */
public class JoinTestGroupActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_test_group_activity);
        findViewById(R.id.btnId_join_testgroup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppPrefs.setBetaUser(true);
        Map<String, String> map = new HashMap<>();
        map.put("param_from_page", getIntent().getStringExtra("param_from_page"));
        EventLogger.logEvent("action_join_testgroup", map);
        ToastUtil.show(R.string.JoinTestGroupActivity_str_joined);
        finish();
    }
}
