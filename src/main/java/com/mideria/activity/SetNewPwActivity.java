/*
 * Sets a new password for the account whose mobile number and verification code arrive as the
 * starting intent's mobile and verify_code extras. A commit tap checks the two password fields,
 * shows a dialog and posts sid, mobile, code and new password from a background thread. On status
 * 1 it opens LoginActivity and finishes. Any other status shows the server's msg and leaves the
 * user here to try again.
 */
package com.mideria.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在忘记密码界面，输入验证码成功后，重设新密码界面
 * @className SetNewPwActivity
 *
 */
public class SetNewPwActivity extends BaseActivity{
	private static final int SHOW_TIME = 2500;
	private EditText et_new_pw;
	private EditText et_conf_new_pw;
	private Button bt_com_pw;
	/**
	 * Taken unchanged from the intent and not checked on this screen; the request passes it to the
	 * server as verify.
	 */
	private String curVerifCode = "";
	private Handler mHandler;
	private ProgressDialog selectorDialog;
	private String mobile = "";
	private String newPwd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_pw);
		mHandler = new Handler();
		
		// getStringExtra returns null when an extra is absent, and that value goes into the
		// request map as it is.
		mobile = getIntent().getStringExtra("mobile");
		curVerifCode = getIntent().getStringExtra("verify_code");
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.set_new_pw));
		
		ImageView im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_new_pw = (EditText) findViewById(R.id.et_input_new_pw);
		et_conf_new_pw = (EditText) findViewById(R.id.et_confirm_new_pw);
		bt_com_pw = (Button) findViewById(R.id.bt_commit_new_pw);
		bt_com_pw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (verifyData()) {
					// Not cancelable, so it stays up until getSetNewPwData posts its dismissal,
					// which each outcome there does.
					selectorDialog = ProgressDialog.show(SetNewPwActivity.this, null, "请稍等...", true, false);
					new SetNewPwThread().start();
				}
			}
		});
	}
	
	/**
	 * 验证输入的数据
	 * @return
	 */
	private boolean verifyData() {
		boolean result = false;
		String newPw = et_new_pw.getText().toString();
		String confNewPw = et_conf_new_pw.getText().toString();
		// Fields are checked in order, and only the first problem gets focus and an error on each
		// tap.
		if (TextUtils.isEmpty(newPw)) {
			et_new_pw.requestFocus();
			et_new_pw.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.new_pw_empty)+"</font>"));
		}else if (TextUtils.isEmpty(confNewPw)) {
			et_conf_new_pw.requestFocus();
			et_conf_new_pw.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.conf_pw_empty)+"</font>"));
		}else if (!newPw.equals(confNewPw)) {
			et_conf_new_pw.requestFocus();
			et_conf_new_pw.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.twice_diff)+"</font>"));
		}else {
			// Stored here so the worker thread sends the value validated on this tap instead of
			// reading the EditText itself.
			newPwd = newPw;
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Runs on SetNewPwThread. Every UI change goes through mHandler, and a failed request closes
	 * the dialog and says so.
	 */
	public void getSetNewPwData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("sid", SharePreferenceHelp.getInstance(this).getStringValue("sid"));
		param.put("mobile", mobile);
		param.put("verify", curVerifCode);
		param.put("newpwd", newPwd);
		try {
			String data = WebServiceUtil.submitDataByDoPost(param, "https://api.example/interfaces.php/common/updatepwd.html");
			JSONObject responseData = new JSONObject(data);
			// A missing status reads as 0 and takes the msg branch. There is no separate 401 case
			// on this screen, and a missing msg throws into the catch.
			int status = responseData.optInt("status", 0);
			final String msg = responseData.getString("msg");
			if (status == 1) {
				mHandler.post(new Runnable() {
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						Toast.makeText(SetNewPwActivity.this, "恭喜，设置新密码成功！", Toast.LENGTH_SHORT).show();
						// finish removes this screen, so going back from the login screen does not
						// return to it.
						Intent intent = new Intent(SetNewPwActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}else {
				mHandler.post(new Runnable() {
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						Toast.makeText(SetNewPwActivity.this, msg, SHOW_TIME).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				public void run() {
					if (selectorDialog != null && selectorDialog.isShowing()) {
						selectorDialog.dismiss();
					}
					Toast.makeText(SetNewPwActivity.this, "请求出错！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Keeps the blocking POST off the main thread.
	 */
	private class SetNewPwThread extends Thread{
		public void run() {
			getSetNewPwData();
		}
	}
}
