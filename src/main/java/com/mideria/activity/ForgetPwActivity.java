/*
 * Requests a verification code for the account name stored in preferences, then moves on to
 * SetNewPwActivity with the code the user typed. Pressing the get-code button starts two threads:
 * one posts the request to the server, and the other counts the button down from 60 seconds. Both
 * update the UI through a Handler created on the UI thread in onCreate. They share mTime,
 * isRunning and mTasker, which stop the countdown early when the server refuses the request, when
 * the button is clicked again or when the screen is destroyed.
 */
package com.mideria.activity;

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

public class ForgetPwActivity extends BaseActivity {

	private TextView tv_phone_num;
	private EditText et_input_verif_code;
	private Button bt_com_pw,bt_get_verif_code;
	private String curVerifCode = "";
	/**
	 * Seconds left before the button can be pressed again: set to 60 on each click and to 0 when
	 * the server refuses the request.
	 */
	private int mTime = 60;
	private static Handler mHandler;
	/**
	 * Cleared after a refused request and in onDestroy, so the countdown loop stops at its next
	 * check.
	 */
	private boolean isRunning = false;
	private TimerTasker mTasker;// 最近一次点击的计时线程，较早的线程醒来后结束
	private static final int SHOW_TIME = 2500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pw);
		mHandler = new Handler();
		// 设置标题
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.forget_pw));
		// 返回
		ImageView im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_phone_num = (TextView)findViewById(R.id.tv_phone_num);
		et_input_verif_code = (EditText)findViewById(R.id.et_input_verif_code);
		bt_com_pw = (Button)findViewById(R.id.bt_commit_new_pw);
		bt_com_pw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curVerifCode = et_input_verif_code.getText().toString();
				if (verifyData()) {
					Intent intent = new Intent(ForgetPwActivity.this,SetNewPwActivity.class);
					// The value is the text after the colon in the label built at the end of
					// onCreate, so changing that label's format changes what is sent.
					String number = tv_phone_num.getText().toString().split(":")[1].trim();
					intent.putExtra("mobile", number);
					intent.putExtra("verify_code", curVerifCode);
					startActivity(intent);
				}
			}
		});
		bt_get_verif_code = (Button)findViewById(R.id.bt_get_verif_code);
		bt_get_verif_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click restarts the count at 60 and replaces mTasker, so an older timer
				// thread finds it is no longer mTasker and ends on its next loop check.
				mTime = 60;
				isRunning = true;
				bt_get_verif_code.setEnabled(false);
				bt_get_verif_code.setText("60s后重发");
				bt_get_verif_code.setTextColor(getResources().getColor(R.color.text_enable));
				//计时线程
				mTasker = new TimerTasker();
				mTasker.start();
				//获取验证码线程
				new GetVerifCodeThread().start();
			}
		});
		tv_phone_num.setText("用户名: "+SharePreferenceHelp.getInstance(this).getStringValue("username"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}



	/**
	 * 验证验证码
	 * @return
	 */
	private boolean verifyData() {
		boolean isValid = true;
		String verifCode = et_input_verif_code.getText().toString();
		// Empty input or a value that differs from curVerifCode is rejected: the field takes focus
		// and shows an error.
		if (TextUtils.isEmpty(verifCode) || (!verifCode.equals(curVerifCode))) {
			isValid = false;
			et_input_verif_code.requestFocus();
			et_input_verif_code.setError(Html.fromHtml("<font color=#E10979>" + getString(R.string.verif_code_error)+"</font>"));
		}
		
		return isValid;
	}

	
	/**
	 * 发送获取验证码请求
	 */
	public void getVerifCodeData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("sid", SharePreferenceHelp.getInstance(this).getStringValue("sid"));
		String number = tv_phone_num.getText().toString().split(":")[1].trim();
		param.put("mobile", number);
		try {
			String responseStr = WebServiceUtil.submitDataByDoPost(param,
					"https://school.example/interfaces.php/common/retakepwd.html");
			JSONObject responseData = new JSONObject(responseStr);
			// A missing status counts as 0, a failure. In that branch the button is reset at once,
			// and mTime is zeroed so the countdown loop exits.
			int status = responseData.optInt("status", 0);
			// If "msg" is absent this throws, and the catch only logs it, so the countdown keeps
			// running.
			final String msg = responseData.getString("msg");
			if (status == 1) {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(ForgetPwActivity.this, msg, SHOW_TIME).show();
					}
				});
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(ForgetPwActivity.this, msg, SHOW_TIME).show();
						isRunning = false;
						mTime = 0;
						bt_get_verif_code.setText(getString(R.string.get_verif_code));
						bt_get_verif_code.setEnabled(true);
						bt_get_verif_code.setTextColor(getResources().getColor(R.color.title_bg_normal));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取验证码
	 */
	private class GetVerifCodeThread extends Thread {

		public GetVerifCodeThread() {

		}

		@Override
		public void run() {
			getVerifCodeData();
		}
	}

	/**
	 * 定时器
	 */
	class TimerTasker extends Thread {

		@Override
		public void run() {
			super.run();
			// Ends when the count reaches 0, when isRunning is cleared, or when a newer click has
			// replaced mTasker.
			while (isRunning && mTime > 0 && mTasker == this) {
				try {
					mTime--;
					mHandler.post(new Runnable() {
						public void run() {
							// The runnable reads mTime when it runs on the UI thread, not when it
							// was posted. After the first pass mTime is 59 and the label shows 59
							// seconds, and the pass that brings it to 0 re-enables the button.
							if (mTime == 0) {
								bt_get_verif_code.setText(getString(R.string.get_verif_code));
								bt_get_verif_code.setEnabled(true);
								bt_get_verif_code.setTextColor(getResources().getColor(R.color.title_bg_normal));
							} else {
								bt_get_verif_code.setText(mTime + "s后重发");
								bt_get_verif_code.setTextColor(getResources().getColor(R.color.text_enable));
							}
						}
					});
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
