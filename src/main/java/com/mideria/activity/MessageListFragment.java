/*
 * Lists the teacher's conversations, fetched page by page on a worker thread and shown on the UI
 * thread through a Handler. The first load asks for page 1 behind a progress dialog, and each pull
 * on the refresh layout asks for the next page and adds it after the items already shown. Tapping
 * a row passes that conversation to the listener the host sets. curPage and curType are shared
 * between the threads and decide which page is asked for and how a failed or empty page is wound
 * back.
 */
package com.mideria.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mideria.adapter.ListViewMessageAdapter;
import com.mideria.info.MessageInfo;
import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.ToastUtil;
import com.mideria.util.WebServiceUtil;
import com.mideria.view.waveSwipeRefreshLayout.WaveSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表的fragment
 *
 */
public class MessageListFragment extends BaseFragment {

	private ListView listView_message;
	private ListViewMessageAdapter adapter;

	private TextView tv_title;
	private static String url = "https://school.example/interfaces.php/teacher/getmsg.html";
	private static String read_url = "https://school.example/interfaces.php/teacher/readmsg.html";
	private SharePreferenceHelp preferenceHelp;
	private ProgressDialog selectorDialog;
	private Handler handler;
	private List<MessageInfo> list;
	private static final int LOAD_SUC = 1000;
	private static final int ERROR = -1;
	private String postMessageid;
	private String sid;
	private WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;

	private int curPage;
	private int curType;

	public static final int NORMAL_TYPE = 0;
	private static final int MORE_TYPE = 1;
	private static final int EMPTY = 1001;
	private static final int OTHER_DEV_LOGIN = 401;
	
	/**
	 * Set by the host; without it, row taps do nothing.
	 */
	private MyOnItemClickListener mMyOnItemClickListener;
	
	public interface MyOnItemClickListener{
		void onClick(MessageInfo msgInfo);
	}
	
	public void setMyOnItemClickListener(MyOnItemClickListener listener){
		mMyOnItemClickListener = listener;
	}

	/**
	 * NORMAL_TYPE restarts at page 1 behind the dialog, making it once and showing it again later;
	 * MORE_TYPE only starts the worker.
	 */
	public void refreshData(int type) {
		curType = type;
		if (type == NORMAL_TYPE) {
			curPage = 1;
			if (selectorDialog == null) {
				selectorDialog = ProgressDialog.show(getActivity(), null,
						"正在加载，请稍候...", true, false);
			} else if (!selectorDialog.isShowing()) {
				selectorDialog.show();
			}
		}
		mythread th = new mythread(type);
		th.start();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_message, null);
		listView_message = (ListView) view.findViewById(R.id.listView1);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.message));
		preferenceHelp = SharePreferenceHelp.getInstance(getActivity());
		sid = preferenceHelp.getStringValue("sid");
		// Created on the main thread, so the worker's codes are handled on the UI thread; each
		// code first stops the dialog and the refresh animation.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (selectorDialog != null && selectorDialog.isShowing()) {
					selectorDialog.cancel();
				}
				mWaveSwipeRefreshLayout.setRefreshing(false);
				switch (msg.what) {
				case EMPTY:
					if (curType == NORMAL_TYPE) {
						Toast.makeText(getActivity(), "暂无消息！！",Toast.LENGTH_SHORT).show();
					} else {
						// An empty extra page winds curPage back, so the next pull asks for the
						// same page number again.
						curPage--;
						Toast.makeText(getActivity(), "暂无更多消息！！",Toast.LENGTH_SHORT).show();
					}
					break;
				case ERROR:
					// A failed extra page is also wound back; for example, page 3 fails, curPage
					// goes back to 2, and the next pull asks for 3 again.
					if (curType == MORE_TYPE) {
						curPage--;
					}
					Toast.makeText(getActivity(), "获取列表失败",Toast.LENGTH_SHORT).show();
					break;
				case OTHER_DEV_LOGIN:
					ToastUtil.showOtherDevLoginToast(getActivity());
					break;
				case LOAD_SUC:
					// A new adapter is set on each success, with the merged list the worker built.
					list = (List<MessageInfo>) msg.obj;
					adapter = new ListViewMessageAdapter(getActivity(), list);
					listView_message.setAdapter(adapter);
					break;
				}
			}
		};
		listView_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mMyOnItemClickListener!=null){
					// position indexes the same list that the current adapter shows, since both
					// are set together on LOAD_SUC.
					mMyOnItemClickListener.onClick(list.get(position));
				}
			}
		});
		// The first request starts before the refresh layout is looked up; handler runs only after
		// onCreateView returns, so by then the field is set.
		curPage = 1;
		curType = NORMAL_TYPE;
		refreshData(NORMAL_TYPE);
		mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) view.findViewById(R.id.main_swipe);
		mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Each pull asks for the next page and merges it as MORE_TYPE.
						curPage++;
						curType = MORE_TYPE;
						refreshData(MORE_TYPE);
					}
				});
		return view;
	}

	// 后台加载消息列表的线程
	private class mythread extends Thread {
		private int type;

		public mythread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			try {
				getMessageServerData(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Runs on mythread; every exception inside the try becomes ERROR, so callers see nothing
	 * thrown.
	 */
	public void getMessageServerData(int type) throws Exception {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("sid", sid);
			param.put("unread", "");
			// curPage is read when the worker runs, after refreshData has set it.
			param.put("page", String.valueOf(curPage));
			String data = WebServiceUtil
					.submitDataByDoPost(
							param,
							url);
			JSONObject jsondata = new JSONObject(data);
			Map<String, Object> map = toMap(jsondata);
			// "data" is read before status, so a reply without it goes to ERROR, even one with
			// status 401.
			String key = jsondata.getString("data");
			if (map.get("status").toString().equals("401")) {
				handler.sendEmptyMessage(OTHER_DEV_LOGIN);
				return;
			}
			if (!"1".equals(map.get("status").toString())) {
				handler.sendEmptyMessage(ERROR);
				return;
			}
			// A JSON null "data" reads as "null" and is treated like a blank one.
			if ("null".equals(key) || TextUtils.isEmpty(key)) {
				handler.sendEmptyMessage(EMPTY);
				return;
			}
			JSONArray jsonArray = new JSONArray(key);
			// 新列表在此线程中建好，交给界面线程显示，界面正在用的列表不被改动
			List<MessageInfo> list = new ArrayList<MessageInfo>();
			// this.list is the field being shown; the local list shadows it, and for MORE_TYPE it
			// starts as a copy so the new page goes after the old items.
			if (type == MORE_TYPE && this.list != null) {
				list.addAll(this.list);
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsondata1 = jsonArray.getJSONObject(i);
				String message_id = jsondata1.getString("id");
				String name = jsondata1.getString("name");
				// getInt throws if unread is missing or not a number, which makes the whole page
				// an ERROR.
				int unread = jsondata1.getInt("unread");
				String time = jsondata1.getString("sendtime");
				// logo and lastmsg are optional and become empty strings when missing.
				String logoUrl = jsondata1.optString("logo");
				String lastMsg = jsondata1.optString("lastmsg");
				MessageInfo msg = new MessageInfo(message_id, name, unread,
						lastMsg, time, logoUrl, null);
				list.add(msg);
			}
			handler.obtainMessage(LOAD_SUC, list).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(ERROR);
		}
	}

	/**
	 * Copies each top-level key with its raw JSON value; a key that fails to read is logged and
	 * left out.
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

}
