/*
 * A screen with a back button and three actions: open password change, open password recovery, or
 * log out. Logging out blanks the saved sid and starts the login screen as the root of a fresh
 * task.
 */
package com.mideria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;

/**
 * “我的”页面：修改密码、忘记密码、退出登录
 */
public class PeopleActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.personal_info));
		findViewById(R.id.im_back).setOnClickListener(this);
		findViewById(R.id.layout_modify_pw).setOnClickListener(this);
		findViewById(R.id.layout_forget_pw).setOnClickListener(this);
		findViewById(R.id.button_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.layout_modify_pw:
			startActivity(new Intent(this, ModifyPwActivity.class));
			break;
		case R.id.layout_forget_pw:
			startActivity(new Intent(this, ForgetPwActivity.class));
			break;
		case R.id.button_logout:
			SharePreferenceHelp.getInstance(this).setStringValue("sid", "");
			Intent intent = new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK finishes every activity in the task, this one included, so
			// Back cannot return to the logged-in screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
