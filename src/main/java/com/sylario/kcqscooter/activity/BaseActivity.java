/*
 * Base screen for the app's activities: each subclass supplies its layout through getContentViewId
 * and wires views in initView and setListener, which onCreate calls in that order. Before
 * super.onCreate it sets up swipe-back, pushes the activity onto the app-wide activity stack and
 * registers it with EventBus. It then pulls the shared BLE and device managers from App, builds
 * one progress dialog, and binds the optional header to back(). The shared helpers cover
 * navigation with a forward transition, toasts, keyboard hiding and a check-code request. In that
 * request, checkAccount validates the input, getCheckCode posts it, and a success stores token and
 * starts a 60-second countdown on the button.
 */
package com.sylario.kcqscooter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.bravin.btoast.BToast;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.ErroConstant;
import com.sylario.kcqscooter.constant.ParameterConstant;
import com.sylario.kcqscooter.constant.UrlConstant;
import com.sylario.kcqscooter.device.DeviceMgr;
import com.sylario.kcqscooter.entry.MessageInfo;
import com.sylario.kcqscooter.utils.MyActivityManager;
import com.sylario.kcqscooter.utils.Utils;
import com.sylario.kcqscooter.utils.Validator;
import com.wm.bluetooth.library.ble.BleMgr;
import com.wm.bluetooth.library.utils.KissLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity implements
		BGASwipeBackHelper.Delegate, View.OnClickListener {

	/**
	 * Log tag passed to KissLog.
	 */
	private String TAG = "BaseActivity";

	/**
	 * Filled in onCreate from the Application, together with mBle and mDeviceMgr, so subclasses
	 * can rely on all three from initView onward.
	 */
	protected App mApp;

	protected BleMgr mBle;
	protected DeviceMgr mDeviceMgr;
	/**
	 * Layout id handed to setContentView in onCreate; it must be available before initView runs.
	 */
	abstract int getContentViewId();

	/**
	 * Called from onCreate after setContentView and the shared fields are set, so findViewById and
	 * the managers are usable here.
	 */
	abstract void initView();

	/**
	 * Called right after initView, once the views it looked up exist.
	 */
	abstract void setListener();

	/**
	 * Found by R.id.rel_title; stays null when a layout has no such view, and then no back handler
	 * is attached.
	 */
	protected HeadView mHead;
	
	protected BGASwipeBackHelper mSwipeBackHelper;
	/**
	 * Always this activity; onDestroy uses it to unregister from EventBus.
	 */
	protected AppCompatActivity mActivity;
	//等待条
	protected ProgressDialog mDialog;
	
	/**
	 * 验证码令牌
	 */
	protected String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		
		// 初始化滑动返回。在 super.onCreate(savedInstanceState) 之前调用该方法
		initSwipeBackFinish();
		
		// Entry in the shared activity stack; onSwipeBackLayoutExecuted and the back-key path in
		// onKeyDown remove it again.
		MyActivityManager.getActivityManager().pushAppCompatActivity(this);
		
		// Paired with the unregister in onDestroy; events reach onEventMainThread or a subclass
		// override of it.
		EventBus.getDefault().register(this);
		
		super.onCreate(savedInstanceState);
		setContentView(getContentViewId());
		getSupportActionBar().hide();
		mApp = (App) getApplication();
		mBle = mApp.getmBle();
		mDeviceMgr = mApp.getmDeviceMgr();
		
		// One dialog per activity, shared by getCheckCode, BleDeviceActivity and other subclasses;
		// callers set the message before showing it.
		mDialog = new ProgressDialog(this);

		mHead = findViewById(R.id.rel_title);
		if (mHead != null) {
			mHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					back();
				}
			});
		}
		initView();
		setListener();
	}

	
	/**
	 * Finishes first and then runs the library's backward transition, so the closing animation
	 * applies to this finish.
	 */
	protected void back() {
		finish();  
		BGASwipeBackHelper.executeBackwardAnim(BaseActivity.this);
	}
	/**
	 * 初始化滑动返回。在基类的 onCreate 中调用后，子类就能够实现滑动返回。
	 */
	private void initSwipeBackFinish() {
		
	    // Any setup exception is only printed, so onCreate carries on without the configured
	    // swipe-back.
	    try {
	    	
	    	// Passing this as the Delegate sends slide events to the callbacks below; a release
	    	// past 0.3 of the slide completes the return.
	    	mSwipeBackHelper = new BGASwipeBackHelper(this, this);

	    	// 设置是否可以侧滑返回
	    	mSwipeBackHelper.setSwipeBackEnable(true);
	        // 设置是否仅仅跟踪左侧边缘的滑动返回
	    	mSwipeBackHelper.setIsOnlyTrackingLeftEdge(true);
	    	// 设置是否是微信滑动返回样式
	    	mSwipeBackHelper.setIsWeChatStyle(true);
	    	// 设置阴影资源id
	    	mSwipeBackHelper.setShadowResId(R.drawable.bga_sbl_shadow);
	    	// 设置是否显示滑动返回的阴影效果
	    	mSwipeBackHelper.setIsNeedShowShadow(true);
	    	// 设置阴影区域的透明是否根据滑动的距离渐变
	    	mSwipeBackHelper.setIsShadowAlphaGradient(true);
	    	// 设置触发释放后自动滑动返回的阈值
	    	mSwipeBackHelper.setSwipeBackThreshold(0.3f);
	    	// 设置底部导航条是否悬浮在内容上
	    	mSwipeBackHelper.setIsNavigationBarOverlap(false);
		
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public boolean isSupportSwipeBack() {
		// Every subclass is swipe-back capable; none of the shown subclasses override this.
		return true;
	}
	@Override
	public void onSwipeBackLayoutSlide(float slideOffset) {

	}

	@Override
	public void onSwipeBackLayoutCancel() {

	}
	/**
	 * 此方法在滑动返回执行完毕后调用
	 */
	@Override
	public void onSwipeBackLayoutExecuted() {
		// Removes this activity from the manager stack before swipeBackward closes it, the same
		// step onKeyDown takes for the back key.
		KissLog.e(TAG, "滑动返回执行完毕...");
		// 移除当前界面的Activity
		MyActivityManager.getActivityManager().removeAppCompatActivityFromStack(this);
		mSwipeBackHelper.swipeBackward();
	}  
	@Override
	public void onBackPressed() {
		// 正在滑动返回的时候取消返回按钮事件
		if (mSwipeBackHelper.isSliding()) {
			// Ignores back while a swipe is in progress, so a second close does not run during the
			// slide.
			return;
		}
		// Otherwise the helper closes the activity with the same backward animation that back()
		// uses.
		mSwipeBackHelper.backward();
	}
	
	/**
	 * Each overload starts the target and then plays the forward transition, the counterpart of
	 * the backward one in back().
	 */
	protected void startActivity(Class c) {
		Intent intent = new Intent(this, c);  
		startActivity(intent);
		BGASwipeBackHelper.executeForwardAnim(this);
	}

	protected void startActivity(Class c, Bundle b) {
		Intent intent = new Intent(this, c);  
		intent.putExtras(b);  
		startActivity(intent);  
		BGASwipeBackHelper.executeForwardAnim(this);
	}  
	
	/**
	 * The result comes back through onActivityResult under this requestCode.
	 */
	protected void startActivity(Class c, int requestCode) {
		Intent intent = new Intent(this, c);  
		startActivityForResult(intent, requestCode);
		BGASwipeBackHelper.executeForwardAnim(this);
	}

	protected String getStr(int id) {
		return getResources().getString(id);
	}
	protected Drawable getImage(int drawable) {
		return getResources().getDrawable(drawable);
	}
	
	protected void showToastSuccess(String s) {
		BToast.success(this).text(s).show();
	}
	protected void showToastSuccess(int id) {
		BToast.success(this).text(id).show();
	}
	protected void showToastWarning(int id) {
		BToast.warning(this).text(id).show();
	}
	protected void showToastErro(int id) {
		// An id of -1 means there is nothing to show, and the toast is skipped silently.
		if (id == -1) {
			return;
		}
		BToast.error(this).text(id).show();
	}
	protected void showToastErro(String s) {
		BToast.error(this).text(s).show();
	}
	protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
		// Only an EditText can ask for the keyboard to hide. The event point is compared with the
		// view's rectangle in window coordinates, using strict bounds. Example: an EditText at
		// (100,200) sized 300x80 spans x 100–400 and y 200–280, so a touch at (50,250) returns
		// true and one at (150,250) returns false.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	// 获取InputMethodManager，隐藏软键盘
	protected void hideKeyboard(IBinder token) {
		// A null window token is a no-op.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageInfo messageInfo) {
	}

	protected void getCheckcodeTime(final Button btn) {
		
		// Counts 60 seconds in 1-second ticks and keeps the button disabled on every tick. The
		// label shows the whole seconds left; for example, 45,500 ms left shows 45. onFinish
		// re-enables the button and restores its text. The timer is not stored, so it cannot be
		// cancelled.
		CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				btn.setEnabled(false);
				String productTime = "已发送(" + millisUntilFinished / 1000 + ")";
				btn.setText(productTime);
			}

			@Override
			public void onFinish() {
				btn.setEnabled(true);
				btn.setText(R.string.get_checkcode);
			}
		};
		timer.start();
	}
	/**
	 * Checks only the field that isEmail selects: empty input gives a warning toast and malformed
	 * input gives an error toast. A phone number is checked as "+" plus country code plus number,
	 * with the code as region; for example, code 44 and 7000000000 become "+447000000000" with
	 * region "44".
	 */
	protected boolean checkAccount(String phoneNumber, String email, int countryCode, boolean isEmail) {
		if (isEmail) {
			if (TextUtils.isEmpty(email)) {
				showToastWarning(R.string.check_account_empty);
				return false;
			}
			if (!Validator.isEmail(email)) {
				showToastErro(R.string.check_account_correct);
				return false;
			}
		} else {
			if (TextUtils.isEmpty(phoneNumber)) {
				showToastWarning(R.string.check_account_empty);
				return false;
			}
			if (!Validator.isPhoneNumberValid("+" + countryCode + phoneNumber, String.valueOf(countryCode))) {
				showToastErro(R.string.check_account_correct);
				return false;
			}
		}
		return true;
	}
	protected void getCheckCode(String account, boolean isEmail, String spNation,
			final Button btnGetCheckcode) {
		// The phone branch sends the nation code, the number and an empty email. The email branch
		// sends an empty mobile field and no nation code.
		RequestParams params = new RequestParams(UrlConstant.URL_GET_CHECKCODE);
		if (!isEmail) {
			params.addBodyParameter(ParameterConstant.NATION_CODE, spNation);
			params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE, account);
			params.addBodyParameter(ParameterConstant.PARAM_EMAIL, "");

		} else {
			params.addBodyParameter(ParameterConstant.PARAM_MOBILEPHONE, "");
			params.addBodyParameter(ParameterConstant.PARAM_EMAIL, account);
		}

		mDialog.setMessage("正在发送，请稍候...");
		// Stays visible until a success or error callback dismisses it.
		mDialog.show();
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				KissLog.e(TAG, "result = " + result);
				int code;
				try { 
					// msg, code and token must all be in the response. If any is missing, a
					// JSONException routes to the failure toast, even when code is 0.
					JSONObject json = new JSONObject(result);
					json.getString("msg");
					code = json.getInt("code");
					// Saved into the shared field so the subclass can send it with the entered
					// code.
					token = json.getString("token");
					if (code == 0) {
						// Only code 0 starts the countdown; other codes are mapped to a message
						// through ErroConstant.getErroID.
						getCheckcodeTime(btnGetCheckcode);
					} else {
						showToastErro(ErroConstant.getErroID(ErroConstant.ERRO_GET_CHECK_CODE, code));
					}
					mDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					mDialog.dismiss();
					showToastErro(R.string.erro_get_check_code_fail);
				}
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A transport or HTTP failure gets the same failure toast as an unparseable
				// response.
				mDialog.dismiss();
				showToastErro(R.string.erro_get_check_code_fail);
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			} 
		});
	}

	/**
	 * The window used by isOndevice; lastClickTime is static, so it is shared by every activity.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 2000;  
    private static long lastClickTime; 
	/**
	 * 防止快速重复操作；未连接设备时中断点击处理
	 */
	@Override
	public void onClick(View v) {
		if (!Utils.isFastClick()) {
			throw new NullPointerException("重复点击了");
		}
		if (!mBle.isConnect()) {
			showToastWarning(R.string.show_disconnect);
			throw null;
		}
	}
	/**
	 * Returns true at most once per 2000 ms across all activities, and only a true result moves
	 * lastClickTime. Example: calls at t=0, 1500 and 2100 return true, false and true.
	 */
	public static boolean isOndevice(){    
        boolean flag = false;    
        long curClickTime = System.currentTimeMillis();    
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;    
            flag = true;    
        }    
        return flag;    
    }  
	@Override
	public void finish() {
		super.finish();
		KissLog.e(TAG, "onDestroy--->" + getClass().getName());
	}
	
	/**
	 * 返回事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key removes the activity from the stack and closes it through back(). Returning
		// true stops default handling, and all other keys go to super.
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK:// 监控/拦截/屏蔽返回键 
			KissLog.e(TAG, "返回。。。");
			MyActivityManager.getActivityManager().removeAppCompatActivityFromStack(this); 
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the EventBus registration made in onCreate.
		EventBus.getDefault().unregister(mActivity);
	}

}
