/*
 * Lets the user rate a teacher and the organization, each with one of three buttons and a
 * free-text remark, and posts each rating to the server on its own background thread. onCreateView
 * reads the ids from shared preferences and the teacher names and ids from the fragment arguments,
 * and builds a Handler on the UI thread. onClick records the chosen scores and starts a
 * submission. getFeedServerData and getCompanyServerData run off the UI thread and report success,
 * failure or a login from another device back through that Handler as a toast.
 */
package com.mideria.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mideria.app.MyApplication;
import com.mideria.teacher.R;
import com.mideria.util.NetworkUtil;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.ToastUtil;
import com.mideria.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener,MainActivity.OnSelectFeedbackListener{
	
	/**
	 * Message codes sent from the worker threads to handler; OTHER_DEV_LOGIN is 401 to match the
	 * server status "401" handled in the submit methods.
	 */
	private static final int TEACHER_SUC = 1000;
	private static final int COMPANY_SUC = 1001;
	private static final int ERROR = -1;
	private static final int OTHER_DEV_LOGIN = 401;
	private static String url = "https://school.example/interfaces.php/teacher/submitfeedback.html";
	/**
	 * Teacher rating picked with the first three buttons: 5, 3 or 1, and 0 when none has been
	 * picked since the last submission.
	 */
	private int score = 0;
	/**
	 * Same scale for the organization buttons, kept apart so both forms can be filled in at once.
	 */
	private int organizationScore = 0;
	/**
	 * Position last chosen in the teacher spinner, reused as an index into teacher_ids when
	 * submitting.
	 */
	private int item;
	private Button button1, button2, button3,button4,button5,button6, teacher_sure,organization_sure;
	private AlertDialog dialog;
	private AlertDialog dialog1;
	private String bid;
	private String id;
	private String company;
	private String sid;
	private String teacher_returndata;
	private String company_returndata;
	private EditText teacherEditText;
	private EditText companyEditText;
	private String teacherRemark;
	private String companyRemark;
	private int teacherScore;
	private int companyScore;
	private Handler handler;
	/**
	 * Teacher ids in the same order as the names shown in the teacher spinner, so position item in
	 * the spinner selects teacher_ids[item].
	 */
	private  String teacher_ids[];
	private ImageView im_right;
	private TextView tv_title;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.activity_feedback, null);
		
		button1 = (Button)view.findViewById(R.id.good_reputation);
		button1.setOnClickListener(this);
		button2 = (Button)view.findViewById(R.id.medium_reputation);
		button2.setOnClickListener(this);
		button3 = (Button)view.findViewById(R.id.bad_reputation);
		button3.setOnClickListener(this);
		button4 = (Button)view.findViewById(R.id.good);
		button4.setOnClickListener(this);
		button5 = (Button)view.findViewById(R.id.medium);
		button5.setOnClickListener(this);
		button6 = (Button)view.findViewById(R.id.bad);
		button6.setOnClickListener(this);
		im_right=(ImageView)view.findViewById(R.id.im_right);
		im_right.setOnClickListener(this);
		im_right.setVisibility(View.VISIBLE);
		im_right.setOnClickListener(this);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.feedback));
		teacher_sure = (Button) view.findViewById(R.id.teacher_sure);
		teacher_sure.setOnClickListener(FeedbackFragment.this);
		organization_sure = (Button) view.findViewById(R.id.organization_sure);
		organization_sure.setOnClickListener(FeedbackFragment.this);
		SharePreferenceHelp preferenceHelp = SharePreferenceHelp
				.getInstance(getActivity());
		// bid is sent as the "company" parameter and sid as "sid" in both submissions, while the
		// stored name only fills the organization spinner.
		bid = preferenceHelp.getStringValue("bid");
		id = preferenceHelp.getStringValue("id");
		sid = preferenceHelp.getStringValue("sid");
		company=preferenceHelp.getStringValue("name");
		teacherEditText = (EditText) view.findViewById(R.id.teacher_evaluated);
		companyEditText = (EditText) view.findViewById(R.id.organization_evaluated);
		Spinner studentname = (Spinner) view.findViewById(R.id.spinner_feedback_student);
		Spinner companyname=(Spinner) view.findViewById(R.id.spinner_organization);
		Spinner teachername = (Spinner) view.findViewById(R.id.spinner_teacher);
		// The student and organization spinners each hold one entry taken from preferences.
		String[]name={id};
		String[]companyString={company};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
				R.layout.spinner, name);
		studentname.setAdapter(adapter);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity().getApplicationContext(),
				R.layout.spinnerlayout, companyString);
		companyname.setAdapter(adapter1);
		// The arguments must carry both "teacherid" and "teacherlist", and the two must line up by
		// index, because the selected name's position is used to look up the id.
		Bundle args = getArguments();
		teacher_ids = args.getStringArray("teacherid");
		List<String> teacher_list = args.getStringArrayList("teacherlist");
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(),
				R.layout.spinnerlayout, teacher_list);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		teachername.setAdapter(adapter2);
		// onNothingSelected leaves item unchanged, and item is 0 before any selection.
		teachername.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 记录所选老师的位置
				item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		// Created without a Looper argument inside onCreateView, so it is bound to the UI thread
		// and its toasts run there, even though the messages come from worker threads.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TEACHER_SUC:
					ToastUtil.textToastCenter(getActivity(), "评论提交成功！", Toast.LENGTH_LONG);
					break;
				case COMPANY_SUC:
					ToastUtil.textToastCenter(getActivity(), "评论提交成功！", Toast.LENGTH_LONG);
					break;
				case ERROR:
					ToastUtil.textToastCenter(getActivity(), "提交评论失败！", Toast.LENGTH_LONG);
					break;
				case OTHER_DEV_LOGIN:
					ToastUtil.showOtherDevLoginToast(getActivity());
					break;
				default:
					break;
				}
			}
		};
		
		return view;
	}
	
	public void refreshDatas() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Good, medium and bad set the score to 5, 3 and 1, and each case marks only its own
		// button as pressed.
		case R.id.good_reputation:
			button1.setBackgroundResource(R.drawable.clr_pressed);
			button2.setBackgroundResource(R.drawable.clr_normal);
			button3.setBackgroundResource(R.drawable.clr_normal);
			score = 5;
			break;
		case R.id.medium_reputation:
			button1.setBackgroundResource(R.drawable.clr_normal);
			button2.setBackgroundResource(R.drawable.clr_pressed);
			button3.setBackgroundResource(R.drawable.clr_normal);
			score = 3;
			break;
		case R.id.bad_reputation:
			button1.setBackgroundResource(R.drawable.clr_normal);
			button2.setBackgroundResource(R.drawable.clr_normal);
			button3.setBackgroundResource(R.drawable.clr_pressed);
			score = 1;
			break;
		case R.id.teacher_sure:
			if(NetworkUtil.isNetworkConnected()){
				// The remark and rating are captured here on the UI thread, before they are cleared
				// below, so the worker thread sends these values rather than reading the fields.
				teacherRemark = teacherEditText.getText().toString();
				teacherScore = score;
				// After the reset, pressing submit again without picking a rating sends score 0;
				// the buttons and text box are cleared to match.
				score = 0;
				mythread th = new mythread(url);
				th.start();
				button1.setBackgroundResource(R.drawable.clr_normal);
				button2.setBackgroundResource(R.drawable.clr_normal);
				button3.setBackgroundResource(R.drawable.clr_normal);
				teacherEditText.setText("");
			}else{
				// With no network nothing is sent, and the chosen rating and remark stay in place.
				ToastUtil.textToastCenter(MyApplication.getInstance(), "亲，网络没有连接，此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT );
			}
			break;
		case R.id.good:
			button4.setBackgroundResource(R.drawable.clr_pressed);
			button5.setBackgroundResource(R.drawable.clr_normal);
			button6.setBackgroundResource(R.drawable.clr_normal);
			organizationScore = 5;
			break;
		case R.id.medium:
			button4.setBackgroundResource(R.drawable.clr_normal);
			button5.setBackgroundResource(R.drawable.clr_pressed);
			button6.setBackgroundResource(R.drawable.clr_normal);
			organizationScore = 3;
			break;
		case R.id.bad:
			button4.setBackgroundResource(R.drawable.clr_normal);
			button5.setBackgroundResource(R.drawable.clr_normal);
			button6.setBackgroundResource(R.drawable.clr_pressed);
			organizationScore = 1;
			break;
		case R.id.organization_sure:
			if(NetworkUtil.isNetworkConnected()){
				companyRemark = companyEditText.getText().toString();
				// Same snapshot-and-reset steps as the teacher form, applied to the organization
				// fields.
				companyScore = organizationScore;
				organizationScore = 0;
				mythread1 th1 = new mythread1(url);
				th1.start();
				button4.setBackgroundResource(R.drawable.clr_normal);
				button5.setBackgroundResource(R.drawable.clr_normal);
				button6.setBackgroundResource(R.drawable.clr_normal);
				companyEditText.setText("");
			}else{
				ToastUtil.textToastCenter(MyApplication.getInstance(), "亲，网络没有连接，此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT );
			}
			break;
		case R.id.im_right:
			// The top-right image opens PeopleActivity.
			startActivity(new Intent(getActivity(), PeopleActivity.class));
			break;
		}
	}
	
	// 提交评论接口数据--老师
	public void getFeedServerData(String url) {
		// Runs on a mythread worker. Posts company, teacher id, score, sid and remark, parses the
		// reply as JSON and sends one message. Status "401" gives OTHER_DEV_LOGIN, "1" stores the
		// "data" value and gives TEACHER_SUC, and anything else gives ERROR. Status is compared
		// through toString, so a numeric 1 and the string "1" both count as success.
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("company", bid);
			// An item outside the bounds of teacher_ids throws inside the try and ends as ERROR.
			param.put("teacher", teacher_ids[item]);
			param.put("score", String.valueOf(teacherScore));
			param.put("sid", sid);
			param.put("remark", teacherRemark);

			String data = WebServiceUtil
					.submitDataByDoPost(
							param,
							url);
			JSONObject jsondata = new JSONObject(data);
			Map<String, Object> m = toMap(jsondata);
			// If the reply has no "status" key, m.get returns null and toString throws, and the
			// catch turns that into ERROR. A reply that is not JSON ends the same way.
			if(m.get("status").toString().equals("401")){
				handler.sendEmptyMessage(OTHER_DEV_LOGIN);
			}else if ("1".equals(m.get("status").toString())) {
				teacher_returndata = m.get("data").toString();
				handler.sendEmptyMessage(TEACHER_SUC);
			} else {
				handler.sendEmptyMessage(ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(ERROR);
		}
	}
	
	// 提交评论接口数据--机构
		public void getCompanyServerData(String url) {
			// Same request and status handling as getFeedServerData, except that the teacher
			// parameter is fixed at "0" for the organization rating, and success stores
			// company_returndata and sends COMPANY_SUC.
			try {
				Map<String, String> param = new HashMap<String, String>();
				param.put("company", bid);
				param.put("teacher", "0");
				param.put("score", String.valueOf(companyScore));
				param.put("sid", sid);
				param.put("remark", companyRemark);

				String data = WebServiceUtil
						.submitDataByDoPost(
								param,
								url);
				JSONObject jsondata = new JSONObject(data);
				Map<String, Object> m = toMap(jsondata);
				if(m.get("status").toString().equals("401")){
					handler.sendEmptyMessage(OTHER_DEV_LOGIN);
				}else if ("1".equals(m.get("status").toString())) {
					company_returndata = m.get("data").toString();
					handler.sendEmptyMessage(COMPANY_SUC);
				} else {
					handler.sendEmptyMessage(ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(ERROR);
			}
		}

	/**
	 * Worker that only runs getFeedServerData; the following super.run() does nothing, because no
	 * Runnable was given to this Thread.
	 */
	private class mythread extends Thread {
		String str_url;

		public mythread(String str_url) {
			this.str_url = str_url;
		}

		@Override
		public void run() {
			getFeedServerData(str_url);
			super.run();
		}
	}
	
	/**
	 * Worker that only runs getCompanyServerData, in the same way as mythread.
	 */
	private class mythread1 extends Thread {
		String str_url;

		public mythread1(String str_url) {
			this.str_url = str_url;
		}

		@Override
		public void run() {
			getCompanyServerData(str_url);
			super.run();
		}
	}
	
	/**
	 * Copies only the top-level keys into a HashMap, so nested objects and arrays stay as JSON
	 * values. A key whose value cannot be read is logged and left out.
	 */
	private Map<String, Object> toMap(JSONObject object) {  
        Iterator<String> it = object.keys();  
        Map<String,Object> map = new HashMap<String, Object>();  
        while (it.hasNext()) {  
            String key = it.next();  
            try {  
                Object val = object.get(key);  
                map.put(key, val);  
            } catch (JSONException e) {  
                e.printStackTrace();  
            }  
        }  
        return map;  
    }

	@Override
	public void onSelectFeedback() {
		
	}
}
