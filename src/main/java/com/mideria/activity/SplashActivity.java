/*
 * Shows a splash image while a background thread logs in again with the username and sid saved in
 * shared preferences, then opens the main screen or the login screen. The worker thread only posts
 * a result code to mHandler. The handler closes any progress dialog and then either bundles the
 * course and teacher data for MainActivity or shows a toast and goes to LoginActivity. Navigation
 * waits for canGoto, which a delayed runnable sets after SPLASH_TIME, so the splash stays up for
 * at least that long even when the reply comes sooner.
 */
package com.mideria.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mideria.teacher.R;
import com.mideria.util.DensityUtil;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.ToastUtil;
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

public class SplashActivity extends BaseActivity {
    /**
     * Minimum splash duration in milliseconds, so 3000 is three seconds.
     */
    private static final int SPLASH_TIME = 3000;
    /**
     * list collects every agency's "courses" strings. teacher_list is created empty and passed on
     * unchanged as "teacherlist".
     */
    private List<String> list, teacher_list;
    private static final int LOGIN_SUC = 1000;
    private static final int LOGIN_FAI = 1001;
    /**
     * Same value as the "401" status in the server reply.
     */
    private static final int OTHER_DEV_LOGIN = 401;
    private static final int ERROR = -1;
    private SharePreferenceHelp preferenceHelp1;
    /**
     * teacher_ids is allocated with ten null slots. course_ids starts empty and grows by each
     * agency's "courselist".
     */
    private String[] teacher_ids, course_ids;
    private ProgressDialog selectorDialog;
    private String sid, username;
    private Handler mHandler;
    // Set once the splash has been shown for SPLASH_TIME
    private boolean canGoto = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(mParams);
        iv.setPadding(DensityUtil.dip2px(this, 10), 0,
                DensityUtil.dip2px(this, 10), 0);
        iv.setImageResource(R.drawable.splash);
        setContentView(iv);
        preferenceHelp1 = SharePreferenceHelp.getInstance(SplashActivity.this);
        // Created on the UI thread, so handleMessage runs there and may show toasts and start
        // activities on behalf of the worker thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (selectorDialog != null && selectorDialog.isShowing()) {
                    selectorDialog.dismiss();
                }
                // ERROR covers any exception during the request or parsing. OTHER_DEV_LOGIN shows
                // a toast but starts no activity, so the splash stays open.
                switch (msg.what) {
                    case ERROR:
                        Toast.makeText(SplashActivity.this, "登录已过期，请重新登录!",
                                Toast.LENGTH_LONG).show();
                        goToLogin();
                        break;
                    case LOGIN_SUC:
                        MobclickAgent
                                .onProfileSignIn(username);
                        Bundle bundle = new Bundle();
                        // The cast works because list is an ArrayList, which implements
                        // Serializable.
                        bundle.putSerializable("courses", (Serializable) list);
                        bundle.putSerializable("teacherid", teacher_ids);
                        bundle.putSerializable("courseid", course_ids);
                        bundle.putSerializable("teacherlist",
                                (Serializable) teacher_list);
                        goToMain(bundle);
                        break;
                    case LOGIN_FAI:
                        Toast.makeText(SplashActivity.this, "用户名或密码不正确",
                                Toast.LENGTH_LONG).show();
                        goToLogin();
                        break;
                    case OTHER_DEV_LOGIN:
                        ToastUtil.showOtherDevLoginToast(SplashActivity.this);
                        break;
                }
            }
        };
        // Posted on the same handler as the result messages, so canGoto is only read and written
        // on the UI thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canGoto = true;
            }
        }, SPLASH_TIME);
        // Read before the thread starts, so the worker sees both values.
        sid = preferenceHelp1.getStringValue("sid");
        username = preferenceHelp1.getStringValue("username");

        // Started after mHandler is assigned, because the worker sends its result through it.
        mythread th = new mythread(
                "https://app.example/interfaces.php/teacher/login.html");
        th.start();
    }

    /**
     * If the reply arrives early, this re-posts itself every 100 ms until canGoto is true. For
     * example, a reply at 1000 ms waits through about 20 re-posts. finish() removes the splash
     * from the back stack.
     */
    private void goToMain(final Bundle bundle) {
        if (!canGoto) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain(bundle);
                }
            }, 100);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    private void goToLogin() {
        if (!canGoto) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToLogin();
                }
            }, 100);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Keeps the network call off the UI thread, where Android forbids network access.
     */
    private class mythread extends Thread {
        String str_url;
        public mythread(String str_url) {
            this.str_url = str_url;
        }

        @Override
        public void run() {
            getLoginServerDataOne(str_url);
            super.run();
        }
    }

    /**
     * Sends username and sid by POST. A status of "0" maps to LOGIN_FAI and "401" to
     * OTHER_DEV_LOGIN. Any other status falls through to parse "data". A reply with no "status"
     * key throws a NullPointerException, which the catch turns into ERROR.
     */
    public void getLoginServerDataOne(String url) {
        String data = "";
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("username", username);
            param.put("sid", sid);
            data = WebServiceUtil.submitDataByDoPost(param, url);
            JSONObject jsondata = new JSONObject(data);
            Map<String, Object> map = toMap(jsondata);
            String statusStr = map.get("status").toString();
            if ("0".equals(statusStr)) {
                mHandler.sendEmptyMessage(LOGIN_FAI);
                return;
            } else if ("401".equals(statusStr)) {
                mHandler.sendEmptyMessage(OTHER_DEV_LOGIN);
                return;
            }
            JSONObject dataJson = new JSONObject(map.get("data").toString());
            String id = dataJson.getString("id");
            String studentname = dataJson.getString("name");
            // The value is discarded, but getString throws if "sid" is absent, which routes the
            // login to ERROR.
            dataJson.getString("sid");
            SharePreferenceHelp preferenceHelp = SharePreferenceHelp
                    .getInstance(SplashActivity.this);
            // The student's name is saved under "id" and the id under "student_id", exactly as
            // these keys are read elsewhere.
            preferenceHelp.setStringValue("id", studentname);
            preferenceHelp.setStringValue("student_id", id);
            String key = dataJson.getString("agencies");
            JSONArray jsonArray = new JSONArray(key);
            list = new ArrayList<String>();
            teacher_list = new ArrayList<String>();
            teacher_ids = new String[10];
            course_ids = new String[0];
            for (int i = 0; i < jsonArray.length(); i++) {
                dataJson = jsonArray.getJSONObject(i);
                String Bid = dataJson.getString("id");
                String name = dataJson.getString("name");
                // Each agency overwrites "bid" and "name", so the last agency in the array wins.
                preferenceHelp.setStringValue("bid", Bid);
                preferenceHelp.setStringValue("name", name);
                // org.json returns the text "null" for a JSON null, so this skips agencies without
                // courses.
                if (!dataJson.getString("courses").equals("null")) {
                    JSONArray jsonArray1 = dataJson.getJSONArray("courses");
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        list.add((String) jsonArray1.get(j));
                    }
                }
                // optString gives "" for a missing key, so agencies without "courselist" leave
                // course_ids untouched.
                if (!TextUtils.isEmpty(dataJson.optString("courselist"))) {
                    JSONArray jsonArray3 = dataJson.getJSONArray("courselist");
                    // 每个机构的课程接在前面机构的后面
                    int start = course_ids.length;
                    // Appends rather than overwrites. For example, agency one with 2 courses fills
                    // slots 0–1, then agency two with 3 courses grows the array to 5 and fills
                    // slots 2–4.
                    course_ids = Arrays.copyOf(course_ids, start + jsonArray3.length());
                    for (int a = 0; a < jsonArray3.length(); a++) {
                        JSONObject jsonobj1 = jsonArray3.getJSONObject(a);
                        String courseid = jsonobj1.getString("id");
                        course_ids[start + a] = courseid;
                    }
                }

            }
            // Only status "1" succeeds. Any other value that got past the early checks, such as
            // "2", is treated as LOGIN_FAI.
            if (map.get("status").toString().equals("1")) {
                mHandler.sendEmptyMessage(LOGIN_SUC);
            } else {
                mHandler.sendEmptyMessage(LOGIN_FAI);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(ERROR);
        }
    }

    /**
     * Copies only the top-level keys. Nested values stay JSONObject or JSONArray, which is why
     * "data" is re-parsed from its toString().
     */
    private Map<String, Object> toMap(JSONObject object) {
        Iterator<String> it = object.keys();
        Map<String, Object> map = new HashMap<String, Object>();
        while (it.hasNext()) {
            String key = it.next();
            Object val;
            try {
                val = object.get(key);
                map.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
