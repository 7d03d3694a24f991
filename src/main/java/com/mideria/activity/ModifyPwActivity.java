/*
 * Changes the signed-in user's login password. A tap on the code button starts a 60-second
 * countdown thread and a request for a verification code. A tap on commit validates the inputs,
 * shows a progress dialog and posts the old password, new password and code from a background
 * thread. Both worker threads hand every UI change to mHandler, which onCreate creates on the main
 * thread. The countdown and the code request share mTime and isRunning, so a failed code request
 * can end the countdown early and restore the button.
 */
package com.mideria.activity;

import android.app.ProgressDialog;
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
import com.mideria.util.ToastUtil;
import com.mideria.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在老师端设置中修改登录密码活动类
 * @className ModifyPwActivity
 *
 */
public class ModifyPwActivity extends BaseActivity{
	private static final int SHOW_TIME = 2500;
	private TextView tv_phone_num;
	private EditText et_new_pw;
	private EditText et_conf_new_pw;
	private EditText et_input_verif_code;
	private EditText et_input_old_pw;
	private Button bt_com_pw;
	private Button bt_get_verif_code;
	/**
	 * Filled from the code field on each commit tap, before verifyData runs, and then sent as the
	 * verify parameter.
	 */
	private String curVerifCode = "";
	/**
	 * Static, but replaced in every onCreate, so posts go to the handler made by the latest
	 * instance.
	 */
	private static Handler mHandler;
	/**
	 * Seconds left on the countdown. The timer thread and the failure path of getVerifCodeData
	 * write it, and the posted label updates read it.
	 */
	private int mTime = 60;
	/**
	 * Cleared by onDestroy and by a failed code request to stop the timer loop; each code tap sets
	 * it back to true.
	 */
	private boolean isRunning =true;
	/** The timer of the latest tap; an earlier one that is still asleep ends when it wakes. */
	private TimerTasker mTasker;
	private ProgressDialog selectorDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pw);
		mHandler = new Handler();
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.modify_pw));
		
		ImageView im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		et_new_pw = (EditText) findViewById(R.id.et_input_new_pw);
		et_conf_new_pw = (EditText) findViewById(R.id.et_confirm_new_pw);
		et_input_verif_code = (EditText) findViewById(R.id.et_input_verif_code);
		et_input_old_pw = (EditText) findViewById(R.id.et_input_old_pw);
		bt_com_pw = (Button) findViewById(R.id.bt_commit_new_pw);
		bt_com_pw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copied before validation, so verifyData's code comparison and the request both
				// use the field's text as it is at this tap.
				curVerifCode = et_input_verif_code.getText().toString();
				if (verifyData()) {
					// Indeterminate and not cancelable, so it stays up until a runnable posted by
					// getModifyPwData dismisses it; every outcome there, the exception path
					// included, does so.
					selectorDialog = ProgressDialog.show(ModifyPwActivity.this, null, "请稍等...", true, false);
					new ModifyPwThread().start();
				}
			}
		});
		bt_get_verif_code = (Button) findViewById(R.id.bt_get_verif_code);
		bt_get_verif_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTime = 60;
				// Without this reset, a failed earlier request that left isRunning false would end
				// the new timer before its first tick.
				isRunning = true;
				// The button stays disabled until the countdown reaches 0 or a failed code request
				// re-enables it.
				bt_get_verif_code.setEnabled(false);
				bt_get_verif_code.setTextColor(getResources().getColor(R.color.text_enable));
				bt_get_verif_code.setText("60s后重发");
				mTasker = new TimerTasker();
				mTasker.start();
				new GetVerifCodeThread().start();
			}
		});
		
		tv_phone_num.setText("用户名: "+SharePreferenceHelp.getInstance(this).getStringValue("username"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer thread sees this only when its current one-second sleep ends, and then it
		// leaves the loop without posting another update.
		isRunning = false;
	}
	
	/**
	 * Ticks once per second, decrementing mTime and then posting a label update, so each tick shows
	 * the value it counted down to and 0 restores the button. Starting from 60 it loops 60 times.
	 */
	class TimerTasker extends Thread{
		@Override
		public void run() {
			super.run();
			// Ends after the count reaches 0, or early once onDestroy or a failed code request
			// sets isRunning to false, or once a later tap has started another timer.
			while (isRunning && mTime >0 && mTasker == this) {
				try {
					// The posted runnable reads mTime when it runs, not when it was posted, so it
					// shows the newest value.
					mTime--;
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mTime ==0) {
								bt_get_verif_code.setText(getString(R.string.get_verif_code));
								bt_get_verif_code.setEnabled(true);
								bt_get_verif_code.setTextColor(getResources().getColor(R.color.title_bg_normal));
							}else {
								bt_get_verif_code.setText(mTime+"s后重发");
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

	/**
	 * 验证输入的数据
	 * @return
	 */
	private boolean verifyData() {
		// Checks run in a fixed order, and only the first failing field gets focus and an error,
		// so each tap flags one problem.
		boolean result = false;
		String newPw = et_new_pw.getText().toString();
		String confNewPw = et_conf_new_pw.getText().toString();
		String verifCode = et_input_verif_code.getText().toString();
		String oldPw = et_input_old_pw.getText().toString();
		if (TextUtils.isEmpty(oldPw)) {
			et_input_old_pw.requestFocus();
			et_input_old_pw.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.old_pw_empty)+"</font>"));
		}else if (TextUtils.isEmpty(newPw)) {
			et_new_pw.requestFocus();
			et_new_pw.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.new_pw_empty)+"</font>"));
		}else if (TextUtils.isEmpty(confNewPw)) {
			et_conf_new_pw.requestFocus();
			et_conf_new_pw.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.conf_pw_empty)+"</font>"));
		}else if (!newPw.equals(confNewPw)) {
			et_conf_new_pw.requestFocus();
			et_conf_new_pw.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.twice_diff)+"</font>"));
		}else if (TextUtils.isEmpty(verifCode) || !verifCode.equals(curVerifCode)) {
			et_input_verif_code.requestFocus();
			et_input_verif_code.setError(Html.fromHtml("<font color=#E10979>"+getString(R.string.verif_code_error)+"</font>"));
		}else {
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Runs on ModifyPwThread. It reads the EditTexts from that thread and posts every UI change,
	 * including closing the dialog, to mHandler.
	 */
	public void getModifyPwData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("sid", SharePreferenceHelp.getInstance(this).getStringValue("sid"));
		param.put("oldpwd", et_input_old_pw.getText().toString());
		param.put("newpwd", et_new_pw.getText().toString());
		param.put("verify", curVerifCode);// the server checks it against the code it sent
		try {
			String data = WebServiceUtil.submitDataByDoPost(param, "https://api.example/interfaces.php/teacher/updatepwd.html");
			JSONObject responseData = new JSONObject(data);
			// A missing status counts as 0 and falls to the last branch. getString throws when msg
			// is absent, and that is caught below like a failed request.
			int status = responseData.optInt("status", 0);
			final String msg = responseData.getString("msg");
			// Status 1 shows success and finishes this screen, 401 calls
			// ToastUtil.showOtherDevLoginToast, and any other value shows the server's msg while
			// keeping the screen open.
			if (status == 1) {
				mHandler.post(new Runnable() {
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						Toast.makeText(ModifyPwActivity.this, "恭喜，修改密码成功！", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}else if (status == 401) {
				mHandler.post(new Runnable() {
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						ToastUtil.showOtherDevLoginToast(ModifyPwActivity.this);
					}
				});
			}else {
				mHandler.post(new Runnable() {
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						Toast.makeText(ModifyPwActivity.this, msg, Toast.LENGTH_SHORT).show();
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
					Toast.makeText(ModifyPwActivity.this, "请求出错！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Runs on GetVerifCodeThread. The text after the colon of the user name label is sent as
	 * mobile: the label 用户名: abc splits into 用户名 and " abc", and trim leaves abc.
	 */
	public void getVerifCodeData(){
		Map<String, String> param = new HashMap<String, String>();
		String number = tv_phone_num.getText().toString().split(":")[1].trim();
		param.put("mobile", number);
		try {
			String responseStr = WebServiceUtil.submitDataByDoPost(param, "https://api.example/interfaces.php/common/retakepwd.html");
			JSONObject responseData = new JSONObject(responseStr);
			int status = responseData.optInt("status", 0);
			final String msg = responseData.getString("msg");
			if (status == 1) {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(ModifyPwActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}else if (status == 401) {
				mHandler.post(new Runnable() {
					public void run() {
						if (selectorDialog != null && selectorDialog.isShowing()) {
							selectorDialog.dismiss();
						}
						ToastUtil.showOtherDevLoginToast(ModifyPwActivity.this);
					}
				});
			}else {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(ModifyPwActivity.this, msg, SHOW_TIME).show();
						// Setting mTime to 0 as well means any tick update still queued reads 0
						// and shows the restored label instead of a count.
						isRunning = false;
						mTime = 0;
						bt_get_verif_code.setText(getString(R.string.get_verif_code));
						bt_get_verif_code.setEnabled(true);
						bt_get_verif_code.setTextColor(getResources().getColor(R.color.title_bg_normal));
					}
				});
			}
		} catch (Exception e) {
			// An exception shows nothing, and the countdown keeps running until it reaches 0 and
			// re-enables the button.
			e.printStackTrace();
		}
	}
	
	/**
	 * Both request methods block on a POST, so each runs on its own thread rather than on the main
	 * thread.
	 */
	private class GetVerifCodeThread extends Thread{
		public void run() {
			getVerifCodeData();
		}
	}
	
	private class ModifyPwThread extends Thread{
		public void run() {
			getModifyPwData();
		}
	}
}
