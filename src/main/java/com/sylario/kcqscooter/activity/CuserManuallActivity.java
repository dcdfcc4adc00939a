/*
 * Displays the activity_cuser_manuall layout with no views bound, no listeners, and an empty
 * onClick in place of the base one.
 */
package com.sylario.kcqscooter.activity;

import android.view.View;

import com.sylario.kcqscooter.R;

public class CuserManuallActivity extends BaseActivity {

	@Override
	int getContentViewId() {
		return R.layout.activity_cuser_manuall;
	}

	@Override
	void initView() {

	}

	@Override
	void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

}
