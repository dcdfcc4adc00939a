/*
 * Collects an email, or a phone number with the calling code picked in MyPickActivity, plus a
 * password, and posts them to the login URL with xUtils. Every click goes through one onClick that
 * drops rapid repeats. The radio group flips isEmail, which decides both which field is editable
 * and which request fields are filled. On server code 0 the account is saved as JSON under
 * SP_USER, set on mApp and the page gives way to SearchActivity. Any other outcome shows an error
 * toast and stays on this page.
 */
package com.sylario.kcqscooter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sahooz.library.Country;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.BundleConstant;
import com.sylario.kcqscooter.constant.ErroConstant;
import com.sylario.kcqscooter.constant.ParameterConstant;
import com.sylario.kcqscooter.constant.UrlConstant;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.utils.NetUtil;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.utils.Utils;
import com.sylario.kcqscooter.view.EditView;
import com.wm.bluetooth.library.utils.KissLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录界面: account by email or by phone with its country code, password. A successful login is
 * kept under SP_USER and goes on to the scooter search.
 */
public class LoginActivity extends BaseActivity {

    private final String TAG = "LoginActivity";
    private EditView mEtEmail, mEtPhone, mEtPwd;
    private RadioGroup mAccountRg;
    private Button mBtnCode, mBtnLogin, mBtnRegister;
    private TextView mTvForgetPwd, mTvSkip;
    //标识Email登录还是Phone登录
    private boolean isEmail = true;
    /**
     * Sent as the nation code only for phone logins; onActivityResult replaces it with the picked
     * country's code, and btn_code shows it with a leading plus sign.
     */
    private int countryCode = 86;

    @Override
    int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    void initView() {
        mEtEmail = findViewById(R.id.edit_email);
        mEtPhone = findViewById(R.id.edit_phone);
        mEtPwd = findViewById(R.id.lin_password);
        mAccountRg = findViewById(R.id.group);
        mBtnCode = findViewById(R.id.btn_code);
        mBtnLogin = findViewById(R.id.btn_login);
        mBtnRegister = findViewById(R.id.btn_register);
        mTvForgetPwd = findViewById(R.id.tv_forget_password);
        mTvSkip = findViewById(R.id.tv_skip);

        //默认邮箱可填写，号码不可填
        mEtEmail.setEnable(true);
        mEtPhone.setEnable(false);
    }

    @Override
    void setListener() {
        mBtnCode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTvForgetPwd.setOnClickListener(this);
        mTvSkip.setOnClickListener(this);
        //切换邮箱或手机号登录
        mAccountRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than radio_email counts as phone, and the two fields are
                // always set opposite, so the editable field is the one login will send.
                isEmail = (checkedId == R.id.radio_email);
                mEtEmail.setEnable(isEmail);
                mEtPhone.setEnable(!isEmail);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Applies to every button here: when Utils.isFastClick() returns false the click is only
        // logged and ignored.
        if (!Utils.isFastClick()) {
            KissLog.e(TAG, "重复点击了");
            return;
        }
        if (view.getId() == R.id.btn_register) {
            startActivity(RegisterActivity.class);
        } else if (view.getId() == R.id.tv_forget_password) {
            Bundle bundle = new Bundle();
            bundle.putInt(BundleConstant.BUNDLE_PWD_TITLE, BundleConstant.BUNDLE_PWD_FORGET);
            startActivity(ForgetPwdActivity.class, bundle);
        } else if (view.getId() == R.id.tv_skip) {
            startActivity(SearchActivity.class);
            // Finishing takes the login page off the back stack, so pressing Back on the search
            // page does not return here.
            finish();
        } else if (view.getId() == R.id.btn_code) {
            // Request code 111 must match the check in onActivityResult, or the picked country is
            // ignored.
            startActivityForResult(new Intent(getApplicationContext(), MyPickActivity.class), 111);
        } else if (view.getId() == R.id.btn_login) {
            // Checks run in order (account, non-empty password, network), and the first failure
            // stops before any request is sent.
            if (!checkAccount(mEtPhone.getText(), mEtEmail.getText(), countryCode, isEmail)) {
                return;
            }
            if (TextUtils.isEmpty(mEtPwd.getText())) {
                showToastWarning(R.string.check_pwd_empty);
                return;
            }
            if (!NetUtil.isNetworkConnected(this)) {
                showToastWarning(R.string.check_network);
                return;
            }
            // Only the field chosen by isEmail is sent as the account; the other field's text is
            // ignored.
            login(isEmail ? mEtEmail.getText() : mEtPhone.getText(), mEtPwd.getText());
        }
    }

    private void login(final String account, final String pwd) {
        // The code is captured as a string now, so a country picked while the request is in flight
        // changes neither the request nor the saved record.
        final String nationCode = String.valueOf(countryCode);
        RequestParams params = new RequestParams(UrlConstant.URL_LOGIN);
        params.addBodyParameter(ParameterConstant.PARAM_PWD, pwd);
        // Both account fields are always sent, the unused one as an empty string; the nation code
        // goes only with a phone number.
        if (!isEmail) {
            params.addBodyParameter(ParameterConstant.NATION_CODE, nationCode);
            params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE, account);
            params.addBodyParameter(ParameterConstant.PARAM_EMAIL, "");
        } else {
            params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE, "");
            params.addBodyParameter(ParameterConstant.PARAM_EMAIL, account);
        }
        KissLog.e(TAG, "开始请求。。。");
        mDialog.setMessage(getStr(R.string.login_text));
        // The progress dialog is dismissed in onSuccess and onError.
        mDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                KissLog.e(TAG, "result = " + result);
                mDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    // getInt throws JSONException when "code" is missing or not a number, which
                    // ends in the generic failure toast below.
                    int code = json.getInt("code");
                    if (code == 0) {
                        // Saves the account as typed, the password and the nation code, the last
                        // even for an email login, where it was not sent.
                        UserInfo userInfo = new UserInfo(account, pwd, nationCode, true);
                        // PersonalActivity reads this JSON back from SP_USER to show the account
                        // and to log out.
                        SPUtils.put(getApplicationContext(), "SP_USER", JSON.toJSONString(userInfo));
                        mApp.userInfo = userInfo;
                        showToastSuccess(R.string.login_success);
                        startActivity(SearchActivity.class);
                        finish();
                    } else {
                        // A non-zero code is turned into a message resource through ErroConstant
                        // for the login error type.
                        showToastErro(ErroConstant.getErroID(ErroConstant.ERRO_TYPE_LOGIN, code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastErro(R.string.erro_login_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                KissLog.e(TAG, "onError: " + ex);
                mDialog.dismiss();
                showToastErro(R.string.erro_login_fail);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                KissLog.e(TAG, "onFinished");
            }
        });
    }

    //响应国家选择器
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press from the picker returns without RESULT_OK, so countryCode keeps its value.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Country country = Country.fromJson(data.getStringExtra("country"));
            // An unparsable extra leaves the current code and button text unchanged.
            if (country == null) {
                return;
            }
            countryCode = country.code;
            mBtnCode.setText("+" + country.code);
        }
    }
}
