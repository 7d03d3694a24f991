/*
 * Binds a list of MessageInfo conversations to message_item rows that show logo, sender, send time
 * and last message. Rows are recycled with the ViewHolder pattern: when a row is first inflated,
 * its child views are looked up once and kept in its tag, and later reuse reads them back from the
 * tag.
 */
package com.mideria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideria.info.MessageInfo;
import com.mideria.teacher.R;

import java.util.List;

/**
 * 消息列表的适配器
 */
public class ListViewMessageAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private List<MessageInfo> datas;

	private LayoutInflater inflater;

	public ListViewMessageAdapter(Activity activity, List<MessageInfo> datas) {
		this.datas = datas;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout params of the row's root from the XML.
			convertView = inflater.inflate(R.layout.message_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.im_logo);
			holder.sender = (TextView) convertView.findViewById(R.id.tv_sender);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.lastMsg = (TextView) convertView.findViewById(R.id.tv_lastmsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = datas.get(position);
		// Every view is set on every call, so a recycled row never keeps the previous item's data;
		// a null logo falls back to the people drawable.
		if (info.getLogo() != null) {
			holder.logo.setImageBitmap(info.getLogo());
		} else {
			holder.logo.setImageResource(R.drawable.people);
		}
		holder.sender.setText(info.getSender());
		holder.time.setText(info.getSendtime());
		holder.lastMsg.setText(info.getLastMsg());
		return convertView;
	}

	private class ViewHolder {
		ImageView logo;
		TextView sender;
		TextView time;
		TextView lastMsg;
	}
}
