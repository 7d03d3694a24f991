/*
 * Hosts three fragment pages in a ViewPager, with three tab labels that switch between them.
 * onCreate builds the fragments, gives each the launching intent's extras, and swaps in any
 * fragment the FragmentManager restored. It then wires the labels and the pager. The label
 * highlight follows the pager through onPageSelected, and a page that implements one of the select
 * listeners is told when it comes into view. mTabs and mIndicators share indices, so position i is
 * the same page in both arrays.
 */
package com.mideria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mideria.teacher.R;

/**
 * 主界面：课表、消息、反馈三页，底部三个标签切换
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * A page implements this to get a call each time it becomes the selected page; see
	 * onPageSelected.
	 */
	public interface OnSelectMessageListener {
		void onSelectMessage();
	}

	public interface OnSelectFeedbackListener {
		void onSelectFeedback();
	}

	private ViewPager mViewPager;
	/**
	 * The pages in pager order; after onCreate, an entry may be a fragment the FragmentManager
	 * restored rather than the one created here.
	 */
	private Fragment[] mTabs;
	private TextView[] mIndicators;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_1);
		mTabs = new Fragment[] { new TableFragment(), new MessageMainFragment(),
				new FeedbackFragment() };
		for (Fragment tab : mTabs) {
			// Every page gets the same extras Bundle from the launching intent, such as the course
			// ids the login screen passes.
			tab.setArguments(getIntent().getExtras());
		}
		// 系统重建时 ViewPager 用的是恢复的页面，而不是上面新建的
		for (int i = 0; i < mTabs.length; i++) {
			// FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
			// id>:<position>. After recreation it reuses those fragments and never calls getItem,
			// so mTabs must point at them or listener calls would reach fragments that are not
			// shown.
			Fragment restored = getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.id_viewpager + ":" + i);
			if (restored != null) {
				mTabs[i] = restored;
			}
		}
		mIndicators = new TextView[] { (TextView) findViewById(R.id.id_indicator_one),
				(TextView) findViewById(R.id.id_indicator_two),
				(TextView) findViewById(R.id.id_indicator_three) };
		for (TextView indicator : mIndicators) {
			indicator.setOnClickListener(this);
		}
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// With three pages this limit is 2, so every page stays alive and none is rebuilt when
		// tabs change.
		mViewPager.setOffscreenPageLimit(mTabs.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mTabs[position];
			}

			@Override
			public int getCount() {
				return mTabs.length;
			}
		});
		mViewPager.setOnPageChangeListener(this);
		// Highlights the first label at start, because the pager does not call onPageSelected for
		// the page it first shows.
		setCurTab(0);
	}

	/**
	 * 高亮当前页的标签
	 */
	private void setCurTab(int position) {
		for (int i = 0; i < mIndicators.length; i++) {
			// The label at position gets title_bg_normal and the others gray_text; a position
			// outside 0..2 greys all three.
			mIndicators[i].setTextColor(getResources().getColor(
					i == position ? R.color.title_bg_normal : R.color.gray_text));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mIndicators.length; i++) {
			if (mIndicators[i] == v) {
				// false jumps to the page without the scroll animation; onPageSelected then moves
				// the highlight.
				mViewPager.setCurrentItem(i, false);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurTab(position);
		// The two checks are independent, so a page that implements both interfaces gets both
		// calls.
		if (mTabs[position] instanceof OnSelectMessageListener) {
			((OnSelectMessageListener) mTabs[position]).onSelectMessage();
		}
		if (mTabs[position] instanceof OnSelectFeedbackListener) {
			((OnSelectFeedbackListener) mTabs[position]).onSelectFeedback();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
