/*
 * Runs the registration screen, where a user signs up with either an email address or a phone
 * number with a country dialing code, plus a verification code and a password typed twice. The
 * radio group sets isEmail and decides which account field is editable, and the country picker,
 * opened for a result, sets countryCode. Each click must first pass a fast-click guard and a
 * network check. It then either requests a verification code through getCheckCode, or validates
 * the form with checkRegister and posts it with register. Server code 0 closes the screen, and any
 * other code is shown as an error message looked up through ErroConstant.
 */
package com.sylario.kcqscooter.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.ErroConstant;
import com.sylario.kcqscooter.constant.ParameterConstant;
import com.sylario.kcqscooter.constant.UrlConstant;
import com.sylario.kcqscooter.utils.NetUtil;
import com.sylario.kcqscooter.utils.Utils;
import com.sylario.kcqscooter.utils.Validator;
import com.sylario.kcqscooter.view.EditView;
import com.sahooz.library.Country;
import com.wm.bluetooth.library.utils.KissLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description：注册界面
 */

public class RegisterActivity extends BaseActivity {

    private final String TAG="RegisterActivity";
    private EditView mEtEmail,mEtPhone,mEtConfirmPwd,mEtPwd,mEtCheckCode;
    private Button mBtnCheckCode,mBtnRegister,mBtnCode;
    private RadioGroup mAccountRg;
    //标识Email注册还是Phone注册
    private boolean isEmail=true;
    /**
     * Dialing code without the plus sign, 86 until a country is picked. It is sent as a string
     * when requesting a code and gets a "+" prefix for phone validation.
     */
    private int countryCode=86;

    @Override
    int getContentViewId() {
        return R.layout.activity_register;
    }

    @Override
    void initView() {
        mEtEmail=findViewById(R.id.edit_email);
        mEtPhone=findViewById(R.id.edit_phone);
        mAccountRg=findViewById(R.id.group);
        mEtCheckCode=findViewById(R.id.lin_checkcode1);
        mEtPwd=findViewById(R.id.lin_new_pwd);
        mEtConfirmPwd=findViewById(R.id.lin_confirm_pwd);
        mBtnCheckCode=findViewById(R.id.btn_get_checkcode);
        mBtnRegister=findViewById(R.id.btn_register);
        mBtnCode=findViewById(R.id.btn_code);

        //默认邮箱可填写，号码不可填
        mEtEmail.setEnable(true);
        // Email mode is the starting state, matching isEmail=true.
        mEtPhone.setEnable(false);
    }

    @Override
    void setListener() {
        mBtnCheckCode.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        //切换邮箱或手机号注册
        mAccountRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mode is recomputed on every change, and any checked id other than
                // radio_email counts as phone mode.
                isEmail=(checkedId==R.id.radio_email);
                if(checkedId==R.id.radio_email){
                    mEtEmail.setEnable(true);
                    mEtPhone.setEnable(false);
                }else{
                    mEtPhone.setEnable(true);
                    mEtEmail.setEnable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A click that comes too soon after the previous one is logged and dropped.
        if(!Utils.isFastClick()){
            Log.e(TAG,"重复点击了");
            return;
        }
        // Every button here needs a connection, including the country picker.
        if(!NetUtil.isNetworkConnected(this)){
            showToastWarning(R.string.check_network);
            return;
        }
        if(view.getId()==R.id.btn_get_checkcode){
            // Both fields go to checkAccount, but only the one chosen by isEmail goes on to
            // getCheckCode, with countryCode as a string such as "86".
            if(checkAccount(mEtPhone.getText(),mEtEmail.getText(),countryCode,isEmail)){
                //获取验证码
                getCheckCode(isEmail?mEtEmail.getText():mEtPhone.getText(),isEmail,countryCode+"",mBtnCheckCode);
            }
        }else if(view.getId()==R.id.btn_register){
            // Validation shows toasts, so it runs on the UI thread. Called from a click handler,
            // runOnUiThread executes the block at once.
            runOnUiThread(()->{
                //进行注册
                if(checkRegister(mEtPhone.getText(),mEtEmail.getText(),isEmail)){
                    //获取到有效的电话号码或者邮箱
                    register(isEmail?mEtEmail.getText():mEtPhone.getText());
                }
            });
        }else if(view.getId()==R.id.btn_code){
            // Request code 111 is the one matched in onActivityResult.
            startActivityForResult(new Intent(getApplicationContext(),MyPickActivity.class),111);
        }
    }

    //检查注册的信息
    private boolean checkRegister(String phone,String email,boolean isEmail){
        //判断账号是否为空
        if(TextUtils.isEmpty(isEmail?email:phone)){
            // The checks run in a fixed order: account, password, confirmation, length, equality,
            // then format. The first failing check shows its own message and returns false, so
            // only one message appears.
            showToastWarning(R.string.check_account_empty);
            return false;
        }
        //判断密码是否为空
        if(TextUtils.isEmpty(mEtPwd.getText())){
            showToastWarning(R.string.check_pwd_empty);
            return false;
        }
        if(TextUtils.isEmpty(mEtConfirmPwd.getText())){
            showToastWarning(R.string.check_confiry_pwd_empty);
            return false;
        }
        // Both entries need at least 6 characters. For example, "abc12" typed twice fails here
        // (length 5) before equality is checked.
        if(mEtPwd.getText().length()<6||mEtConfirmPwd.getText().length()<6){
            showToastWarning(R.string.pwd_erro);
            return false;
        }
        if(!mEtConfirmPwd.getText().equals(mEtPwd.getText())){
            showToastErro(R.string.check_different_pwd);
            return false;
        }
        //判断账号格式是否正确
        if(isEmail){
            if(!Validator.isEmail(email)){
                showToastErro(R.string.check_account_correct);
                return false;
            }
        }else{
            // The phone number is validated in international form. With countryCode 86 and phone
            // "5551234", the string is "+865551234" and the region argument is "86".
            if(!Validator.isPhoneNumberValid("+"+countryCode+ phone,String.valueOf(countryCode))){
                showToastErro(R.string.check_account_correct);
                return false;
            }
        }
        return true;
    }

    /**
     * Posts password, token, verification code and both account fields, with the field for the
     * unused mode sent empty.
     */
    private void register(String account){
        RequestParams params=new RequestParams(UrlConstant.URL_REGISTER);
        params.addBodyParameter(ParameterConstant.PARAM_PWD,mEtPwd.getText());
        params.addBodyParameter(ParameterConstant.PARAM_TOKEN,token);
        //验证码
        params.addBodyParameter(ParameterConstant.PARAM_CODE,mEtCheckCode.getText());
        // Exactly one of the two account parameters carries the account, chosen by the current
        // isEmail.
        if(!isEmail){
            params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE,account);
            params.addBodyParameter(ParameterConstant.PARAM_EMAIL,"");
        }else{
            params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE,"");
            params.addBodyParameter(ParameterConstant.PARAM_EMAIL,account);
        }
        KissLog.e(TAG,"开始请求。。。");
        // The dialog is shown before the request and dismissed in onSuccess, in its JSON error
        // branch, or in onError.
        mDialog.setMessage("正在发送，请稍候...");
        mDialog.show();
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                KissLog.e(TAG,"result = "+s);
                try {
                    JSONObject res=new JSONObject(s);
                    res.getString("msg");
                    // A code of 0 means the account was created, and back() leaves the screen.
                    int code=res.getInt("code");

                        mDialog.dismiss();
                        if(code==0){
                            showToastSuccess(R.string.register_success);
                            back();
                        }else{
                            // A nonzero code is turned into a message using the register error
                            // type.
                            showToastErro(ErroConstant.getErroID(ErroConstant.ERRO_TYPE_REGISTER,code));
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDialog.dismiss();
                    showToastErro(R.string.erro_register_fail);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The boolean is the library's flag for whether the error came from a callback. It
                // is only logged.
                KissLog.e(TAG,"onError: "+b);
                mDialog.dismiss();
                showToastErro(R.string.erro_register_fail);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Only logs, because the dialog is already handled in onSuccess and onError.
                KissLog.e(TAG,"onFinished");

            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, isShouldHideKeyboard decides from the focused view and the touch
        // whether to close the keyboard. The event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //响应国家选择器
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with RESULT_OK is used. If the country JSON does not parse into a
        // Country, countryCode stays unchanged.
        if(requestCode==111&&resultCode==RESULT_OK){
            Country country=Country.fromJson(data.getStringExtra("country"));
            if(country==null){
                return;
            }
            countryCode=country.code;
            // The button shows the chosen code, for example "+44", and countryCode is then used by
            // later code requests and validation.
            mBtnCode.setText("+"+country.code);
        }
    }

}
