/*
 * Shows one conversation's messages, which are fetched page by page from the server on a worker
 * thread and passed to the UI thread through a Handler. The first load asks for page 1 behind a
 * progress dialog, and each pull on the refresh layout asks for the next page. Each reply builds a
 * new list off the UI thread, with the new page placed above the messages already shown. curPage
 * and curType are shared by both threads and decide which page is asked for and how the result is
 * merged. The back button only forwards to the listener that the host sets.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mideria.adapter.MessageDetailAdapter;
import com.mideria.info.MessageDetail;
import com.mideria.info.MessageInfo;
import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.ToastUtil;
import com.mideria.util.WebServiceUtil;
import com.mideria.view.waveSwipeRefreshLayout.WaveSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MessageDetailFragment extends BaseFragment {

	private SharePreferenceHelp preferenceHelp;
	private Handler handler;
	private ProgressDialog selectorDialog;
	private static final int LOAD_SUC = 1000;
	private static final int ERROR = -1;
	private List<MessageDetail> mMessageDetailList;
	private MessageInfo mMessageInfo;
	private String sid;
	private WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
	
	/**
	 * curPage is read by the worker when it builds the request; curType tells the handler whether
	 * the last request was a first load or an extra page.
	 */
	private int curPage;
	private int curType;
	
	private OnBackClickListener mOnBackClickListener;
	
	/**
	 * Implemented by the host to take the fragment off screen when the back arrow is tapped.
	 */
	public interface OnBackClickListener{
		public void onBackClick();
	}

	public static final int NORMAL_TYPE = 0;
	private static final int MORE_TYPE = 1;
	private static final int EMPTY = 1001;
	private static final int OTHER_DEV_LOGIN = 401;
	
	public void setOnBackClickListener(OnBackClickListener listener){
		this.mOnBackClickListener = listener;
	}
		
	/**
	 * 系统重建时使用，会话取自参数
	 */
	public MessageDetailFragment() {
		super();
	}

	/**
	 * Keeps the conversation in the arguments as well, so onCreateView can read it after the
	 * fragment is rebuilt with the empty constructor.
	 */
	public MessageDetailFragment(MessageInfo mMessageInfo) {
		super();
		this.mMessageInfo = mMessageInfo;
		Bundle args = new Bundle();
		args.putSerializable("info", mMessageInfo);
		setArguments(args);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_message_detail, null);
		// Every request sends this conversation's id as "user".
		mMessageInfo = (MessageInfo) getArguments().getSerializable("info");
		final MessageDetailAdapter adapter = new MessageDetailAdapter(getActivity());
		final ListView listView = (ListView) contentView.findViewById(R.id.msg_detail_list);
		listView.setAdapter(adapter);
		TextView title = (TextView) contentView.findViewById(R.id.tv_title);
		title.setText(mMessageInfo.getSender());
		ImageView back = (ImageView) contentView.findViewById(R.id.im_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnBackClickListener != null){
					mOnBackClickListener.onBackClick();
				}
			}
		});
		preferenceHelp = SharePreferenceHelp.getInstance(getActivity());
		// The session id saved at login goes with each request.
		sid = preferenceHelp.getStringValue("sid");
		// Handler on the main thread; each code stops both the progress dialog and the refresh
		// animation before it is handled.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (selectorDialog != null && selectorDialog.isShowing()){
					selectorDialog.cancel();
				}
				mWaveSwipeRefreshLayout.setRefreshing(false);
				switch (msg.what) {
				case EMPTY:
					if(curType == NORMAL_TYPE){
						Toast.makeText(getActivity(), "暂无消息！！", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(getActivity(), "暂无更多消息！！", Toast.LENGTH_SHORT).show();				
					}
					break;
				case ERROR:
					if(curType == MORE_TYPE){
						// Winds back a failed page so the next pull asks for it again; for
						// example, page 2 fails, curPage goes back to 1, and the next pull asks
						// for 2 again.
						curPage--;
					}
					Toast.makeText(getActivity(), "获取消息列表失败", Toast.LENGTH_SHORT).show();
					break;
				case OTHER_DEV_LOGIN:
					ToastUtil.showOtherDevLoginToast(getActivity());
					break;
				case LOAD_SUC: //成功获取后刷新列表并滚动到最后一条
					// The worker's new list replaces the field, and the view jumps to the last
					// item.
					mMessageDetailList = (List<MessageDetail>) msg.obj;
					adapter.setDatas(mMessageDetailList);
					listView.setSelection(mMessageDetailList.size() - 1);
					break;
				}

			}
		};
		// The refresh layout is looked up after the first request starts; this works because
		// handler can only run after onCreateView returns to the main thread.
		curPage = 1;
		curType = NORMAL_TYPE;
		refreshData(NORMAL_TYPE);
		mWaveSwipeRefreshLayout = (WaveSwipeRefreshLayout) contentView.findViewById(R.id.main_swipe);
		mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Each pull asks for the next page number and merges it as MORE_TYPE.
				curPage++;
				curType = MORE_TYPE;
				refreshData(MORE_TYPE);
			}
		});
		return contentView;
	}
	
	/**
	 * 异步加载消息数据
	 */
	public void refreshData(int type){
		// NORMAL_TYPE resets to page 1 and shows the shared dialog, making it once and showing it
		// again later; MORE_TYPE uses the refresh animation instead.
		curType = type;
		if(type == NORMAL_TYPE){
			curPage = 1;
			if(selectorDialog==null){
				selectorDialog= ProgressDialog.show(getActivity(), null, "正在加载，请稍候...", true, false);
			}else if(!selectorDialog.isShowing()){
				selectorDialog.show();
			}
		}
		mythread th = new mythread(type);
		th.start();
	}
	
	private class mythread extends Thread {
		private int type;
		public mythread(int type) {
			this.type = type;
		}
		@Override
		public void run() {
			try {
				getMessageData(type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
	

	/**
	 * Runs on mythread; the caught exceptions become ERROR, so the throws clause is not reached by
	 * errors inside the try.
	 */
	public void getMessageData(int type) throws Exception {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("sid", sid);
			param.put("user", mMessageInfo.getId());
			// curPage is read when the thread runs, so it is the value set just before
			// refreshData.
			param.put("page", String.valueOf(curPage));
			String data = WebServiceUtil.submitDataByDoPost(param,
					"https://school.example/interfaces.php/teacher/getmsgsingle.html");
			JSONObject jsondata = new JSONObject(data);
			Map<String, Object> map = toMap(jsondata);
			// "data" is read before status, so a reply without that key goes to ERROR even when
			// its status is 401.
			String key = jsondata.getString("data");
			if (map.get("status").toString().equals("401")) {
				handler.sendEmptyMessage(OTHER_DEV_LOGIN);
				return;
			} 
			if (!"1".equals(map.get("status").toString())) {
				handler.sendEmptyMessage(ERROR);
				return;
			}
			// A JSON null "data" reads as the text "null", so it counts as empty like a blank
			// value.
			if ("null".equals(key) || TextUtils.isEmpty(key)) {
				handler.sendEmptyMessage(EMPTY);
				return;
			} 
			JSONArray jsonArray = new JSONArray(key);
			// 新列表在此线程中建好，交给界面线程显示，界面正在用的列表不被改动
			List<MessageDetail> messages = new ArrayList<MessageDetail>();
			// For MORE_TYPE the shown messages are copied to the end; a first load starts from an
			// empty list.
			if(type == MORE_TYPE && mMessageDetailList != null){
				messages.addAll(mMessageDetailList);
			}
			List<MessageDetail> list = new ArrayList<MessageDetail>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsondata1 = jsonArray.getJSONObject(i);
				String message_id = jsondata1.getString("id");
				String sender = jsondata1.getString("sender");
				String content = jsondata1.getString("content");
				String time = jsondata1.getString("sendtime");
				String subject = jsondata1.optString("subject");
				String status = jsondata1.getString("status");
				MessageDetail msg = new MessageDetail(message_id, sender,
						content, status, time, subject, null);
				list.add(msg);
			}
			if(!list.isEmpty()){
				// The page is reversed and put in front; for example, shown [x, y] and page [a, b]
				// give [b, a, x, y].
				Collections.reverse(list);
				messages.addAll(0,list);
			}
			handler.obtainMessage(LOAD_SUC, messages).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(ERROR);
		}
	}

	/**
	 * Copies each top-level key into a map with its raw JSON value; a key that fails to read is
	 * logged and left out.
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
