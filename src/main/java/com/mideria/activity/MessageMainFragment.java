package com.mideria.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mideria.info.MessageInfo;
import com.mideria.teacher.R;

/**
 * Hosts the message list and message detail as child fragments in one container and switches
 * between them by hiding and showing. The list is created once and then reused; the detail is
 * created again for each conversation opened.
 */
public class MessageMainFragment extends BaseFragment implements MessageListFragment.MyOnItemClickListener,
		MessageDetailFragment.OnBackClickListener, MainActivity.OnSelectMessageListener{
	private final static String TAG_LIST = "message_list";
	private final static String TAG_DETAIL = "message_detail";
	
	private FragmentManager mFragmentManager = null;
	private MessageListFragment mMessageListFragment = null;
	private MessageDetailFragment mMessageDetailFragment = null;
	private int index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_main, container, false);
		
		mFragmentManager = getChildFragmentManager();
		// 系统重建时子页面已恢复：取回它们并接上监听，仍显示原来那一页
		mMessageListFragment = (MessageListFragment) mFragmentManager.findFragmentByTag(TAG_LIST);
		mMessageDetailFragment = (MessageDetailFragment) mFragmentManager.findFragmentByTag(TAG_DETAIL);
		if (mMessageListFragment != null) {
			mMessageListFragment.setMyOnItemClickListener(this);
		}
		if (mMessageDetailFragment != null && !mMessageDetailFragment.isHidden()) {
			mMessageDetailFragment.setOnBackClickListener(this);
			index = 1;
		} else {
			setSelection(0, null);
		}
		return convertView;
	}

	/**
	 * Index 0 shows the list and 1 shows the detail. Any other value hides both and shows nothing,
	 * though index is still stored.
	 */
	private void setSelection(int index, MessageInfo info){
		this.index = index;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hide both first so that only the selected fragment is visible after the commit.
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (mMessageListFragment == null) {
				mMessageListFragment = new MessageListFragment();
				mMessageListFragment.setMyOnItemClickListener(this);
				transaction.add(R.id.fragment_container, mMessageListFragment, TAG_LIST );
			}else {
				mMessageListFragment.refreshData(MessageListFragment.NORMAL_TYPE);
				transaction.show(mMessageListFragment);
			}
			break;
		case 1:
			// Each conversation gets its own detail, so it shows that conversation's title and messages.
			if (mMessageDetailFragment != null) {
				transaction.remove(mMessageDetailFragment);
			}
			mMessageDetailFragment = new MessageDetailFragment(info);
			mMessageDetailFragment.setOnBackClickListener(this);
			transaction.add(R.id.fragment_container, mMessageDetailFragment, TAG_DETAIL );
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
	private void hideFragments(FragmentTransaction transaction){
		if (mMessageListFragment != null) {
			transaction.hide(mMessageListFragment);
		}
		
		if (mMessageDetailFragment != null) {
			transaction.hide(mMessageDetailFragment);
		}
	}

	@Override
	public void onClick(MessageInfo info) {
		setSelection(1, info);
	}

	@Override
	public void onBackClick() {
		setSelection(0, null);
	}

	@Override
	public void onSelectMessage() {
		// Relies on the fragment for the current index existing. onCreateView creates or finds the
		// list, and index becomes 1 only once a detail exists.
		if (index == 0) {
			mMessageListFragment.refreshData(MessageListFragment.NORMAL_TYPE);
		}else {
			mMessageDetailFragment.refreshData(MessageDetailFragment.NORMAL_TYPE);
		}
	}

}
