/*
 * Signs a teacher in by posting the typed user name and password on a worker thread, then reports
 * the outcome back to the UI thread through a Handler. The worker parses the reply, saves session
 * values to shared preferences and builds the course list and course id array in fields. The
 * Handler reads those fields when it gets LOGIN_SUC and passes them to MainActivity. The fields
 * must be filled before the message is sent, because the Handler reads them without locking.
 */
package com.mideria.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.WebServiceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private EditText userNameEditText;// 用户名控件
	private EditText passwordEditText;// 密码控件
	private TextView tv_forget_pw;
	private Button login;/// 登录按钮
	private Handler handler;
	private ProgressDialog selectorDialog;
	/**
	 * Message codes that getLoginServerData sends to handler; ERROR covers any exception while
	 * requesting or parsing.
	 */
	private static final int LOGIN_SUC=1000;
	private static final int LOGIN_FAI=1001;
	private static final int ERROR = -1;
	/**
	 * Holds the login "data" object first, then is reassigned to each agency object inside the
	 * loop.
	 */
	private JSONObject dataJson;
	private List<String> list = null;
	private SharePreferenceHelp preferenceHelp;
	private static String url="https://school.example/interfaces.php/teacher/login.html";
	/**
	 * Stays null until a login reply is parsed; it then starts empty and grows by each agency's
	 * courselist.
	 */
	private String[] course_ids = null ;
	private List<String> teacher_list = new ArrayList<String>();
	private String[] teacher_ids = new String[10];
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login = (Button) findViewById(R.id.signin_button);
		userNameEditText = (EditText) findViewById(R.id.username_edit);
		passwordEditText = (EditText) findViewById(R.id.password_edit);
		
		tv_forget_pw = (TextView) findViewById(R.id.tv_forget_pw);
		tv_forget_pw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPwActivity.class);
				startActivity(intent);
			}
		});
		// Built in onCreate on the main thread, so handleMessage runs on the UI thread even though
		// the worker thread sends the codes; every code closes the progress dialog first.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(selectorDialog!=null&&selectorDialog.isShowing()){
					selectorDialog.dismiss();
				}
				switch (msg.what) {
				case ERROR:
					Toast.makeText(LoginActivity.this, "请求出错！",Toast.LENGTH_LONG).show();
					break;
				case LOGIN_SUC:
					Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
					// Records the sign-in with the analytics library under the user name typed in
					// the field.
					MobclickAgent.onProfileSignIn(userNameEditText.getText().toString());
					Bundle bundle = new Bundle();
					// list and course_ids were filled by the worker thread before it sent
					// LOGIN_SUC.
					bundle.putSerializable("courses", (Serializable)list);
					bundle.putSerializable("courseid",course_ids);
					bundle.putSerializable("teacherid", teacher_ids);
					bundle.putSerializable("teacherlist", (Serializable) teacher_list);
					
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					// Closing the login screen keeps it off the back stack once MainActivity
					// opens.
					finish();
					
					break;

				case LOGIN_FAI:
					Toast.makeText(LoginActivity.this, "用户名或密码不正确", Toast.LENGTH_LONG).show();
					break;
				}
				
			}
		};
	}
	
	/**
	 * 监听点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signin_button: 
			// Blank fields stop here with a toast, and no request or dialog starts.
			if (TextUtils.isEmpty(userNameEditText.getText().toString())||TextUtils.isEmpty(passwordEditText.getText().toString())) {
				Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_LONG).show();
			}else {
				// The dialog cannot be cancelled, so it stays until handler dismisses it for a
				// result code.
				selectorDialog= ProgressDialog.show(this, null, "登录中...", true, false);
				mythread th=new mythread(url);
				th.start();
			}
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * Runs on mythread, not the UI thread; any failure in posting, parsing or reading a required
	 * key falls through to the catch and sends ERROR.
	 */
	public void getLoginServerData(String url ){
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("username",userNameEditText.getText().toString());  
			param.put("password",passwordEditText.getText().toString());
			String data=WebServiceUtil.submitDataByDoPost(param, url);
			JSONObject jsondata = new JSONObject(data);
			Map<String, Object> map =toMap(jsondata);
			// Values go through toString, so a numeric 0 and the string "0" both count as a failed
			// login.
			if(map.get("status").toString().equals("0")){
				handler.sendEmptyMessage(LOGIN_FAI);
				return ;
			} 
			dataJson = new  JSONObject(map.get("data").toString());
			String id = dataJson.getString("id");
			String name = dataJson.getString("name");
			String sid = dataJson.getString("sid");
			preferenceHelp = SharePreferenceHelp.getInstance(this);
			// The "id" key gets the name and "t_id" gets the id, as written here.
			preferenceHelp.setStringValue("id", name);
			preferenceHelp.setStringValue("t_id", id);
			preferenceHelp.setStringValue("sid", sid);
			preferenceHelp.setStringValue("username", userNameEditText.getText().toString());
			String key = dataJson.getString("agencies");
			JSONArray jsonArray = new JSONArray(key);
			list = new ArrayList<String>();
			course_ids = new String[0];
			for(int i = 0; i < jsonArray.length(); i++){
				 dataJson = jsonArray.getJSONObject(i);
				 String bId = dataJson.getString("id");
				 String bName = dataJson.getString("name");
				 // These keys are written once per agency, so after the loop they hold the last
				 // agency's values.
				 preferenceHelp.setStringValue("bid", bId);
				 preferenceHelp.setStringValue("name", bName);
				 // getString turns a JSON null into the text "null", which is how an agency with
				 // no courses is skipped.
				 if(!dataJson.getString("courses").equals("null")){
					  JSONArray jsonArray1 = dataJson.getJSONArray("courses");
					 for(int m = 0;m<jsonArray1.length();m++){
						 list.add((String) jsonArray1.get(m));
					 }
				 }
				  // optString gives an empty string when the key is missing, so agencies without a
				  // courselist add no ids.
				  if (!TextUtils.isEmpty(dataJson.optString("courselist"))) {
					 JSONArray jsonArray1 =  dataJson.getJSONArray("courselist");
					 // 每个机构的课程接在前面机构的后面
					 int start = course_ids.length;
					 // Grows the array by this agency's count; for example, 2 ids from the first
					 // agency and 3 from the second give length 5, with the second agency's ids at
					 // indexes 2 to 4.
					 course_ids = Arrays.copyOf(course_ids, start + jsonArray1.length());
					 for(int i1 = 0 ;i1<jsonArray1.length();i1++){
						 JSONObject jsonobj1 = jsonArray1.getJSONObject(i1);
						 String courseid = jsonobj1.getString("id");
						 course_ids[start + i1] = courseid;
					 }
				 }
			}
			// Only status "1" sends LOGIN_SUC; any status other than "0" or "1" sends no message,
			// so the dialog stays up.
			if(map.get("status").toString().equals("1")){
				handler.sendEmptyMessage(LOGIN_SUC);
			}
			return ;

		} catch (Exception e) {  
			e.printStackTrace();  
			handler.sendEmptyMessage(ERROR);
		}
	}

	/**
	 * 将json对象转换成Map
	 * @param jsonObject json对象
	 * @return Map对象
	 */
	private Map<String, Object> toMap(JSONObject jsonObject) {
		Iterator<String> it = jsonObject.keys();
		Map<String, Object> map = new HashMap<String, Object>();
		while (it.hasNext()) {
			String key = it.next();
			try {
				Object value = jsonObject.get(key);
				map.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return map;
	}
	
	private class mythread extends Thread{
		String serverUrl;
		public mythread(String serverUrl) {
			this.serverUrl=serverUrl;
		}
		@Override
		public void run() {
			// super.run() does nothing here, because this thread was built without a Runnable.
			getLoginServerData(serverUrl);

			super.run();
		}
	}
}
