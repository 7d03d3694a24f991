/*
 * Supplies the rows of a message list, each with the message text, an optional logo bitmap and a
 * send-time label. setDatas replaces the whole list and refreshes it, and a ViewHolder stored in
 * each row's tag lets recycled rows skip the view lookups. The label's format and visibility
 * depend on whether the message and the one before it are from today, and on the gap between them.
 */
package com.mideria.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideria.info.MessageDetail;
import com.mideria.teacher.R;
import com.mideria.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends BaseAdapter {

	List<MessageDetail> datas;

	private LayoutInflater inflater;

	/**
	 * This holder is overwritten on every getView call and is only meaningful within that call.
	 */
	private ViewHolder holder;
	private Activity mActivity;

	public MessageDetailAdapter(Activity activity) {
		datas = new ArrayList<MessageDetail>();
		inflater = activity.getLayoutInflater();
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// A null list passed to setDatas gives an empty adapter instead of an exception here.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setDatas(List<MessageDetail> msgs) {
		this.datas = msgs;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are cached; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.msg_detail_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.im_logo);
			holder.message_content = (TextView) convertView
					.findViewById(R.id.chat_from_content);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageDetail msg = datas.get(position);
		holder.message_content.setText(msg.getContent());
		if (datas.get(position).getLogo() != null) {
			Drawable logo = new BitmapDrawable(mActivity.getResources(),
					msg.getLogo());
			// setBackground exists from API 16, so older devices use the deprecated setter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.logo.setBackground(logo);
			} else {
				holder.logo.setBackgroundDrawable(logo);
			}
		} else {
			// a recycled row may still show an earlier message's logo
			holder.logo.setBackgroundResource(0);
		}
		// The label starts as the full date and time, and the branches below may change it to hour
		// and minute.
		holder.time_tv.setText(TimeUtils.parseyyyyMMddHHmm(msg.getSendtime()));
		// A lone message always shows its label, using the shorter form when it was sent today.
		if (position == 0 && datas.size() == 1) {
			if (TimeUtils.isToDay(msg.getSendtime())) {
				holder.time_tv.setText(TimeUtils.getHHmm(msg.getSendtime()));
			}
			holder.time_tv.setVisibility(View.VISIBLE);
		} else {
			String time = msg.getSendtime();
			// The first row of several is always shown, in full form if it is not from today and
			// in the short form otherwise, through the final else.
			if (position == 0 && !TimeUtils.isToDay(time)) {
				holder.time_tv.setVisibility(View.VISIBLE);
			} else if (position > 0) {
				MessageDetail prevMsg = datas.get(position - 1);
				String prevTime = prevMsg.getSendtime();
				// A change from a message sent today to one that was not always shows the label in
				// full form.
				if (TimeUtils.isToDay(prevTime) && !TimeUtils.isToDay(time)) {
					holder.time_tv.setVisibility(View.VISIBLE);
				} else {
					if (TimeUtils.isToDay(prevTime) && TimeUtils.isToDay(time)) {
						holder.time_tv.setText(TimeUtils.getHHmm(time));
					}
					// The label shows only when getDValue between this message and the previous
					// one exceeds 30; otherwise it is hidden, so close messages share the label
					// above them.
					if (TimeUtils.getDValue(time, prevTime) > 30) {
						holder.time_tv.setVisibility(View.VISIBLE);
					} else {
						holder.time_tv.setVisibility(View.GONE);
					}
				}
			} else {
				if (TimeUtils.isToDay(msg.getSendtime())) {
					holder.time_tv.setText(TimeUtils.getHHmm(msg.getSendtime()));
				}
				holder.time_tv.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView logo;
		TextView message_content;
		TextView time_tv;
	}

}
