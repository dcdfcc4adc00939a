/*
 * Lets the user reset or change a password by email or by phone number with a country code, using
 * a check code sent to that account. initView fills and locks the account fields in modify mode,
 * or leaves them editable in forget mode. The radio group, the isEmail flag and countryCode
 * together decide which account is read on each click. A click on get-checkcode validates the
 * account and requests a code. A click on modify validates the passwords and the account, then
 * posts them with the check code to URL_CHANGE_PWD. The country picker returns through
 * onActivityResult under request code 111.
 */
package com.sylario.kcqscooter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.BundleConstant;
import com.sylario.kcqscooter.constant.ErroConstant;
import com.sylario.kcqscooter.constant.ParameterConstant;
import com.sylario.kcqscooter.constant.UrlConstant;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.utils.NetUtil;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.utils.Utils;
import com.sylario.kcqscooter.utils.Validator;
import com.sylario.kcqscooter.view.EditView;
import com.sahooz.library.Country;
import com.wm.bluetooth.library.utils.KissLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPwdActivity extends BaseActivity {
    private final String TAG = "ForgetPwdActivity";
    private EditView mEtEmail;
    private EditView mEtPhone;
    private RadioGroup mAccountRg;
    private Button mBtnCode;
    private EditView mEtCheckcode;
    private EditView mEtNewPwd;
    private EditView mEtConfirmPwd;
    private Button mBtnModify;
    private Button mBtnGetCheckcode;
    /**
     * True when the email field is the active account; it starts true to match forget mode, where
     * only the email field is enabled.
     */
    private boolean isEmail = true;
    /**
     * Dialing code without the plus sign. It defaults to 86 and is replaced by the stored nation
     * code or by the picker result.
     */
    private int countryCode = 86;

    @Override
    int getContentViewId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    void initView() {
        mEtEmail = findViewById(R.id.edit_email);
        mEtPhone = findViewById(R.id.edit_phone);
        mAccountRg = findViewById(R.id.group);
        mBtnCode = findViewById(R.id.btn_code);
        mEtCheckcode = findViewById(R.id.lin_checkcode1);
        mEtNewPwd = findViewById(R.id.lin_new_pwd);
        mEtConfirmPwd = findViewById(R.id.lin_confirm_pwd);
        mBtnModify = findViewById(R.id.btn_modify);
        mBtnGetCheckcode = findViewById(R.id.btn_get_checkcode);
        int titleRes = R.string.forget_password_text;
        Bundle bundle = getIntent().getExtras();
        // The caller's extras choose between forget mode and modify mode; only BUNDLE_PWD_MODIFY
        // switches the title and preloads the stored user.
        int pwdType = bundle.getInt(BundleConstant.BUNDLE_PWD_TITLE);
        if (pwdType == BundleConstant.BUNDLE_PWD_MODIFY) {
            titleRes = R.string.modify_pwd_text;
            String userJson = (String) SPUtils.get(getApplicationContext(), "SP_USER", "");
            if (!TextUtils.isEmpty(userJson)) {
                UserInfo userInfo = JSON.parseObject(userJson, UserInfo.class);
                if (userInfo != null) {
                    // The stored user name doubles as the account, and its format decides which
                    // radio button and field it goes into.
                    boolean email = Validator.isEmail(userInfo.getUserName());
                    if (email) {
                        mEtEmail.setText(userInfo.getUserName());
                        mAccountRg.check(R.id.radio_email);
                        isEmail = true;
                    } else {
                        isEmail = false;
                        mAccountRg.check(R.id.radio_phone);
                        mEtPhone.setText(userInfo.getUserName());
                        String nationCode = userInfo.getNationCode();
                        KissLog.e(TAG, "国家编码=" + nationCode);
                        // An empty nation code, or the literal text "null", falls back to 86. A
                        // stored "44" instead gives countryCode 44 and the button text "+44".
                        countryCode = Integer.parseInt(TextUtils.isEmpty(nationCode) || "null".equals(nationCode)
                                ? "86" : nationCode);
                        mBtnCode.setText("+" + countryCode);
                    }
                }

                // The account fields are locked only when a stored user was found, so the loaded
                // account cannot be edited.
                mEtPhone.setEnable(false);
                mEtEmail.setEnable(false);
            }
            // In modify mode the email/phone choice is frozen, even when no stored user exists.
            enableRadioGroup(mAccountRg, false);
        } else {
            mEtEmail.setEnable(true);
            mEtPhone.setEnable(false);
        }

        mHead.setTitleText(getString(titleRes));
    }

    /**
     * Disables or enables each child button one by one, because setEnabled on the RadioGroup
     * itself does not pass down to its children.
     */
    public void enableRadioGroup(RadioGroup layout, boolean isEnable) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);
            child.setEnabled(isEnable);
        }
    }

    @Override
    void setListener() {
        mBtnModify.setOnClickListener(this);
        mBtnGetCheckcode.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mAccountRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps isEmail in step with the checked button, so onClick and checkModify read
                // the field that is enabled.
                isEmail = checkedId == R.id.radio_email;
                if (checkedId == R.id.radio_email) {
                    mEtEmail.setEnable(true);
                    mEtPhone.setEnable(false);
                } else {
                    mEtPhone.setEnable(true);
                    mEtEmail.setEnable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // When Utils.isFastClick returns false, the click is dropped before the network check and
        // before any request.
        if (!Utils.isFastClick()) {
            KissLog.e(TAG,"重复点击了");
            return;
        }
        if (!NetUtil.isNetworkConnected(this)) {
            showToastWarning(R.string.check_network);
            return;
        }
        if (v.getId() == R.id.btn_get_checkcode) {
            // The active account and countryCode are passed to checkAccount, and only if it
            // accepts them is getCheckCode called. mBtnGetCheckcode is passed along with them.
            if (checkAccount(mEtPhone.getText(), mEtEmail.getText(), countryCode, isEmail)) {
                String account = isEmail ? mEtEmail.getText() : mEtPhone.getText();
                getCheckCode(account, isEmail, countryCode + "", mBtnGetCheckcode);
            }
        } else if (v.getId() == R.id.btn_modify) {
            if (checkModify(mEtPhone.getText(), mEtEmail.getText(), isEmail)) {
                String account = isEmail ? mEtEmail.getText() : mEtPhone.getText();
                modify(account);
            }

        } else if (v.getId() == R.id.btn_code) {
            // Request code 111 must match the check in onActivityResult, which applies the picked
            // country.
            startActivityForResult(new Intent(getApplicationContext(), MyPickActivity.class),
                    111);
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. The
     * order is: account not empty, both passwords present, both at least 6 characters, the two
     * equal, then the account format.
     */
    private boolean checkModify(String phoneText, String emailText, boolean isEmail) {
        String account = isEmail ? emailText : phoneText;
        if (TextUtils.isEmpty(account)) {
            showToastWarning(R.string.check_account_empty);
            return false;
        }
        if (TextUtils.isEmpty(mEtNewPwd.getText())) {
            showToastWarning(R.string.check_new_pwd_empty);
            return false;
        }
        if (TextUtils.isEmpty(mEtConfirmPwd.getText())) {
            showToastWarning(R.string.check_confiry_pwd_empty);
            return false;
        }
        // Both fields are length-checked, so a 5-character confirm is rejected even before the
        // match test.
        if (mEtNewPwd.getText().length() < 6 || mEtConfirmPwd.getText().length() < 6) {
            showToastWarning(R.string.pwd_erro);
            return false;
        }
        if (!mEtConfirmPwd.getText().equals(mEtNewPwd.getText())) {
            showToastErro(R.string.check_different_pwd);
            return false;
        }
        if (isEmail) {
            if (!Validator.isEmail(emailText)) {
                showToastErro(R.string.check_account_correct);
                return false;
            }
        } else {
            // The phone number is validated in international form. With countryCode 86 and account
            // "5551234", the checked string is "+865551234" and the region argument is "86".
            if (!Validator.isPhoneNumberValid("+" + countryCode + account, "" + countryCode)) {
                showToastErro(R.string.check_account_correct);
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the new password, the token and the typed check code. Only the active account field is
     * filled; the other is posted as an empty string.
     */
    private void modify(String account) {
        RequestParams params = new RequestParams(UrlConstant.URL_CHANGE_PWD);
        params.addBodyParameter(ParameterConstant.PARAM_PWD, mEtNewPwd.getText());
        params.addBodyParameter(ParameterConstant.PARAM_TOKEN, token);
        params.addBodyParameter(ParameterConstant.PARAM_CODE, mEtCheckcode.getText());
        if (!isEmail) {
            params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE, account);
            params.addBodyParameter(ParameterConstant.PARAM_EMAIL, "");
        } else {
            params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE, "");
            params.addBodyParameter(ParameterConstant.PARAM_EMAIL, account);
        }

        KissLog.e(TAG, "开始请求。。。");
        mDialog.setMessage("正在发送，请稍候...");
        // The progress dialog stays up until the request succeeds, fails or returns unparseable
        // JSON.
        mDialog.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                KissLog.e(TAG, "forget pwd result = " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    json.getString("msg");
                    int code = json.getInt("code");
                    mDialog.dismiss();
                    // Code 0 means the change worked and the screen closes. Any other code is
                    // mapped to a message through ErroConstant for the modify-password error type.
                    if (code == 0) {
                        showToastSuccess(R.string.modify_pwd_sucess);
                        back();
                    } else {
                        showToastErro(ErroConstant.getErroID(ErroConstant.ERRO_TYPE_MODIFY_PWD, code));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    showToastErro(R.string.erro_modify_pwd_fail);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                KissLog.e(TAG, "onError: " + ex.toString());
                mDialog.dismiss();
                showToastErro(R.string.erro_modify_pwd_fail);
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


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is examined. isShouldHideKeyboard decides from the focused
        // view and the touch whether to hide the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so hiding the keyboard does not consume the touch.
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The picker returns the country as a JSON string extra. If it cannot be parsed into a
            // Country, the current code is kept.
            Country country = Country.fromJson(data.getStringExtra("country"));
            if (country == null) {
                return;
            }
            countryCode = country.code;
            mBtnCode.setText("+" + country.code);
        }
    }
}
