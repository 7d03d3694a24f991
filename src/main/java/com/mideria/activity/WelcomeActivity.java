/*
 * Shows a swipeable first-run guide, or skips it and opens the splash screen when the guide was
 * already seen and the stored version code still matches. The guide has one full-screen image page
 * and one indicator dot per drawable in pics. A Handler turns the page every three seconds, and a
 * dot tap, a swipe or the timer all pass through setCurDot, which keeps currentIndex and the dots
 * in step. Leaving the last page by the timer or by a leftward fling opens login. onDestroy
 * cancels the timer and clears the first-start flag.
 */
package com.mideria.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mideria.adapter.ViewPagerAdapter;
import com.mideria.teacher.R;
import com.mideria.util.BitmapUtils;
import com.mideria.util.DensityUtil;
import com.mideria.util.SharePreferenceHelp;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPagerAdapter vpAdapter;

	private List<View> views;

	/**
	 * The length of this array sets both the page count and the dot count, which is four here.
	 */
	private static final int[] pics = {R.drawable.loading,R.drawable.loading2,R.drawable.loading3,R.drawable.loading4};

	private ImageView[] dots;
	
	private GestureDetector gestureDetector;

	/**
	 * This is the minimum horizontal fling distance, one third of the screen width; on a 1080 px
	 * wide screen it is 360.
	 */
	private int flaggingWidth;

	private ViewPager vp;

	private int currentIndex;
	
	/**
	 * This is the delay before each automatic page turn, counted again from every dot change.
	 */
	private static final int REFRESH_TIME_IN_MS = 3000;
	
	private Handler mHandler;
	
	
	// 定时自动翻到下一页，最后一页时进入登录页
	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			// On the last index the timer opens login and is not posted again.
			if (currentIndex == dots.length - 1) {
				goToLogin();
			} else {
				setCurView(currentIndex + 1);
				// Calling setCurDot with currentIndex changes no dot, because the index equals
				// currentIndex; it only restarts the countdown so the automatic page turns go on.
				setCurDot(currentIndex);
			}

		}

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		boolean isFirstStart = SharePreferenceHelp.getInstance(this).getBooleanValue(
				"first_start", true);
		boolean isAlreadyUpdate = getVersion()  != SharePreferenceHelp
				.getInstance(WelcomeActivity.this).getIntValue("app_version");
		// The guide is skipped only when first_start has already been cleared and the stored
		// app_version equals the installed version code.
		if(!isFirstStart && !isAlreadyUpdate){
			goToSplash();
			return;
		}
		setContentView(R.layout.activity_welcome);
		if (isAlreadyUpdate) {
			// Storing the current version means a later launch of the same version skips the
			// guide, once onDestroy has cleared first_start.
			SharePreferenceHelp.getInstance(WelcomeActivity.this).setIntValue(
					"app_version", getVersion());
		}
		views = new ArrayList<View>();
		// 初始化引导页视图列表
		
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			// Each image is decoded down to about the screen size, which keeps four full-screen
			// bitmaps within memory limits.
			iv.setImageBitmap(BitmapUtils.decodeSampledBitmap(getResources(), pics[i], metric.widthPixels, metric.heightPixels));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}
		
		
		vp = (ViewPager) findViewById(R.id.viewpager);
		// 初始化Adapter
		vpAdapter = new ViewPagerAdapter(views);

		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);

		// 初始化底部小点
		initDots();
		
		
		DisplayMetrics dm = new DisplayMetrics();
		WelcomeActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		flaggingWidth = dm.widthPixels / 3;
		gestureDetector = new GestureDetector(this,
				new GuideViewTouch());
		
		mHandler = new Handler();
		mHandler.postDelayed(refreshRunnable, REFRESH_TIME_IN_MS);
		
	}

	protected void onDestroy() {
		super.onDestroy();
		// The handler is still null when onCreate took the splash path and returned early.
		if (mHandler != null) {
			mHandler.removeCallbacks(refreshRunnable);
		}
		// This runs on both paths, so after the first launch the guide returns only when the
		// version code changes.
		SharePreferenceHelp.getInstance(WelcomeActivity.this).setBooleanValue(
				"first_start", false);
		
	}

	private void initDots() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.dot_layout);

		dots = new ImageView[pics.length];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = DensityUtil.dip2px(this, 10.0f);
		params.rightMargin = DensityUtil.dip2px(this, 10.0f);
		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setBackgroundResource(R.drawable.doc_selector);
			dots[i].setEnabled(false);// 都设为灰色
			dots[i].setOnClickListener(this);
			// onClick reads this Integer tag back as the page index.
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
			
			dots[i].setLayoutParams(params);
			layout.addView(dots[i]);
		}

		currentIndex = 0;
		// The first dot starts selected, because an enabled dot_selector shows the selected state.
		dots[currentIndex].setEnabled(true);// 设置为白色，即选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurView(int position) {
		// An out-of-range index is ignored, so a stray position cannot reach the ViewPager.
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	/**
	 * 这只当前引导小点的选中
	 */
	private void setCurDot(int position) {
		// Removing the callback before posting it again restarts the three-second countdown, so a
		// manual page change delays the next automatic turn instead of adding a second timer.
		// Out-of-range or unchanged positions leave the dots as they are.
		mHandler.removeCallbacks(refreshRunnable);
		if (position >= 0 && position <= pics.length - 1
				&& currentIndex != position) {
			dots[position].setEnabled(true);
			dots[currentIndex].setEnabled(false);
			currentIndex = position;
		}
		mHandler.postDelayed(refreshRunnable, REFRESH_TIME_IN_MS);
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int position) {
		 

	}

	// 当当前页面被滑动时调用
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// position ：当前页面，及你点击滑动的页面
		// positionOffset:当前页面偏移的百分比
		// positionOffsetPixels:当前页面偏移的像素位置
		

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	public boolean dispatchTouchEvent(MotionEvent motionEvent) {

		// The detector returns true only when onFling does, that is, when login was started; the
		// event is then turned into a cancel so the ViewPager does not also act on it.
		if (gestureDetector.onTouchEvent(motionEvent)) {
			motionEvent.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		// 在最后一页向左滑动足够距离时进入登录页
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// The fling counts only on the last page, when it is more horizontal than vertical and
			// at least flaggingWidth long. For example, with a width of 360, a fling from x 900 to
			// x 400 gives 500, so login opens; a rightward fling of the same size gives -500 and
			// falls through.
			if (currentIndex == dots.length - 1
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())
					&& (e1.getX() - e2.getX() <= -flaggingWidth || e1.getX()
							- e2.getX() >= flaggingWidth)) {

				if (e1.getX() - e2.getX() >= flaggingWidth) {
					goToLogin();
					return true;
				}
			}
			return false;
		}

	}
	
	private void goToSplash() {
		// finish removes this screen so that Back does not return to the guide.
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	private void goToLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	/**
	 * 
	 * 由应用包名查询版本号
	 * 
	 * @return 版本号，查询失败时为-1
	 */
	public int getVersion() {
		// The value stays -1 if the package lookup throws, and onCreate then compares -1 with the
		// stored version.
		int versionCode = -1;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名，0代表不附加额外信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
