/*
 * Shows and edits the settings stored in Config. initView binds the eight inputs and fills them
 * from Config. Saving writes each trimmed value back, reloads Config into Global so the rest of
 * the app sees it, and returns to the home fragment through Global.mCallback. Back returns home
 * without saving, and showing the fragment again refills the inputs from Config, dropping unsaved
 * edits.
 */
package com.selvelio.cclselfpos.ui.fragments.auxiliary;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.base.BaseFragment;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.ToastUtils;

/**
 * 系统设置: the values kept in Config (server, store, POS, account, coupon switch, SN, update
 * address). Opened by Home when they are missing, and from the admin logins.
 */
public class SettingFragment extends BaseFragment {

    private EditText etServer;
    private EditText etStore;
    private EditText etOperator;
    private EditText etAccount;
    private EditText etPassword;
    private CheckBox cbCoupon;
    private EditText etSn;
    private EditText etCclUrl;

    /**
     * The arguments are an empty Bundle, since the fragment reads everything from Config instead.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_setting;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        etServer = findViewById(R.id.et_setting_server);
        etStore = findViewById(R.id.et_setting_store);
        etOperator = findViewById(R.id.et_setting_operator);
        etAccount = findViewById(R.id.et_setting_account);
        etPassword = findViewById(R.id.et_setting_password);
        cbCoupon = findViewById(R.id.cb_setting_coupon);
        etSn = findViewById(R.id.et_setting_sn);
        etCclUrl = findViewById(R.id.et_setting_cclurl);
        // Both buttons use this fragment as their click listener, and onWidgetClick tells them
        // apart by view id.
        findViewById(R.id.btn_setting_save).setOnClickListener(this);
        findViewById(R.id.btn_setting_back).setOnClickListener(this);
        // Must follow the findViewById calls above, because showConfig writes into those fields.
        showConfig();
    }

    @Override
    public void doBusiness() {

    }

    @Override
    public void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setting_save:
                saveConfig();
                break;
            case R.id.btn_setting_back:
                // Leaves without calling saveConfig, so edits never reach Config.
                Global.mCallback.CallBack(ConstManager.FRAGMENT_HOME);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again: drop unsaved edits and show what is stored.
        if (!hidden && etServer != null) {
            showConfig();
        }
    }

    private void showConfig() {
        etServer.setText(Config.getServer());
        etStore.setText(Config.getStoreId());
        etOperator.setText(Config.getOperatorId());
        etAccount.setText(Config.getAccount());
        etPassword.setText(Config.getPwd());
        cbCoupon.setChecked(Config.getCouponStatus());
        etSn.setText(Config.getSN());
        etCclUrl.setText(Config.getCCLURL());
    }

    private void saveConfig() {
        // Values are trimmed before storing, so surrounding spaces never reach Config; an empty
        // field stores an empty string.
        Config.putServer(etServer.getText().toString().trim());
        Config.putStoreId(etStore.getText().toString().trim());
        Config.putOperatorId(etOperator.getText().toString().trim());
        Config.putAccount(etAccount.getText().toString().trim());
        Config.putPwd(etPassword.getText().toString().trim());
        Config.putCouponStatus(cbCoupon.isChecked());
        Config.putSN(etSn.getText().toString().trim());
        Config.putCCLURL(etCclUrl.getText().toString().trim());
        // Global takes the new values
        Config.getLocalCfg();
        LogUtils.d("保存系统设置：" + Global.HTTP_URL + " 门店" + Global.STORE_ID + " POS" + Global.OPERATOR_ID);
        ToastUtils.showLong("保存成功");
        // Takes the same return path as the back button, but only after the values are stored.
        Global.mCallback.CallBack(ConstManager.FRAGMENT_HOME);
    }
}
