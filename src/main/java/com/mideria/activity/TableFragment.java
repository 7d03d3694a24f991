/*
 * Shows a teacher's weekly course timetable as a grid. The grid has a time column and seven day
 * columns, with one row per time slot. onCreateView sizes the header columns from the screen
 * width, shows a progress dialog and starts a worker thread. That thread posts the session id and
 * the week's first date to the schedule service. It sorts the returned slots by start time into
 * the parallel lists times and courseArray, then posts a Runnable to mHandler so the rows are
 * built on the main thread. The previous and next buttons move mCalendar by seven days, clear the
 * grid and fetch again. Failures reach mHandler as message codes, which dismiss the dialog and
 * show a toast.
 */
package com.mideria.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mideria.teacher.R;
import com.mideria.util.CourseNameUtils;
import com.mideria.util.DensityUtil;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.TimeUtils;
import com.mideria.util.ToastUtil;
import com.mideria.util.WebServiceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableFragment extends BaseFragment {

	private static String url = "https://schedule-service.example/interfaces.php/teacher/schedule.html";
	
	private ImageView back;

	/**
	 * Read from preferences in onCreateView; gettableServerData reads the preference again for
	 * every request rather than using this field.
	 */
	private String sid;
	private String curCid;

	private TextView classcourse;
	private TextView studentclassroom;
	private TextView studentcompany;
	private TextView tv_speed;
	private TextView tv_title;
	/**
	 * Cell pressed last. Its Boolean tag records whether it uses the late/absent background, so it
	 * can be restored when another cell is pressed.
	 */
	private TextView curClickTV;
	
	/**
	 * Anchor of the displayed week. changeDate moves it by plus or minus 7 days and derives
	 * dateList from it.
	 */
	private Calendar mCalendar;
	private TextView bt_next;
	private TextView bt_pre;
	protected TextView empty;
	protected TextView monColum;
	protected TextView tueColum;
	protected TextView wedColum;
	protected TextView thrusColum;
	protected TextView friColum;
	protected TextView satColum;
	protected TextView sunColum;
	protected int screenWidth;
	/**
	 * One eighth of the screen width, set in paint. Every column width and cell size is derived
	 * from it.
	 */
	protected int aveWidth;
	protected RelativeLayout course_table_layout;
	
	private float density;
	/**
	 * Parallel to courseArray, one entry per grid row. It first holds the raw slot keys, sorted by
	 * start time, and is later overwritten with the display text "HH:mm\n\nHH:mm".
	 */
	private List<String> times;
	private List<JSONArray> courseArray;
	/**
	 * Last day column filled in the row being built, so skipped days can be padded with rest
	 * cells.
	 */
	private int days;

	private ProgressDialog selectorDialog;
	private static final int ADD = 1;
	private static final int MINUS = 2;

	/**
	 * Message codes for mHandler. 401 is also the status value that gettableServerData checks in
	 * the reply.
	 */
	private static final int ERROR = -1;
	private static final int GET_COURSE_ERROR = -2; // 获取课表失败
	private static final int OTHER_DEV_LOGIN = 401; // 账号在其他设备登录
	private static final int COMMENT_SUC = 1000;
	private static final int GET_COURSE_EMPTY = 1001;
	private int curCommentIndex = 0;

	private int teacherIndex = 0;
	private String[] teacher_ids;
	/**
	 * gridHeight is the height of one row, 70dp converted to pixels. All row offsets are multiples
	 * of it.
	 */
	private int height;
	private int gridHeight;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Days of the displayed week. Element 0 is sent as the "weekday" parameter, and elements 0 and
	 * 6 form the header range.
	 */
	private List<Date> dateList;
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Text sizes in this class are given in pixels as a multiple of density, which makes them
		// density-independent.
		density = metric.density;

		View view = inflater.inflate(R.layout.activity_table, null);

		View view_parent = view
				.findViewById(R.id.view_parent);
		view_parent.setFocusable(true);
		view_parent.requestFocus();
		// 接收传过来的参数
		Bundle b = getArguments();
		// The fragment must be created with an arguments Bundle; if getArguments returns null this
		// line throws.
		teacher_ids = b.getStringArray("teacherid");
		studentcompany = (TextView) view.findViewById(R.id.text_company);
		classcourse = (TextView) view.findViewById(R.id.text_class);
		studentclassroom = (TextView) view.findViewById(R.id.text_classroom);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.course));

		tv_speed = (TextView) view.findViewById(R.id.tv_speed);

		dateList = TimeUtils.dateToWeek(new Date());
		// The header shows the first and seventh dates of the current week, formatted yyyy/MM/dd.
		tv_speed.setText(sdf.format(dateList.get(0)) + " - " + sdf.format(dateList.get(6)));

		bt_next = (TextView) view.findViewById(R.id.bt_next);
		bt_pre = (TextView) view.findViewById(R.id.bt_pre);

		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDate(ADD);

			}
		});

		bt_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeDate(MINUS);
			}
		});
		// Created before paint starts the worker thread, because that thread sends and posts to
		// this handler.
		mHandler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Every message dismisses the progress dialog first, so any outcome of a fetch
				// ends the loading state.
				if (selectorDialog != null && selectorDialog.isShowing()) {
					selectorDialog.dismiss();
				}

				switch (msg.what) {
					case ERROR:
						Toast.makeText(getActivity(), "请求出错！", Toast.LENGTH_SHORT)
								.show();
						break;
					case GET_COURSE_ERROR:
						Toast.makeText(getActivity(), "获取课程表出错！！",
								Toast.LENGTH_SHORT).show();
						break;
					case GET_COURSE_EMPTY:
						Toast.makeText(getActivity(), "该时间段内无课表信息！！", Toast.LENGTH_SHORT).show();
						break;
					case OTHER_DEV_LOGIN:
						ToastUtil.showOtherDevLoginToast(getActivity());
						break;
					default:
						break;
				};

			}

		};

		SharePreferenceHelp preferenceHelp = SharePreferenceHelp
				.getInstance(getActivity());
		sid = preferenceHelp.getStringValue("sid");

		try {
			// paint starts the first fetch; an exception while setting up is only logged and the
			// view is still returned.
			paint(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mCalendar = Calendar.getInstance();
		// mCalendar is only used by changeDate, which can run only after the view is shown, so
		// setting it after paint is enough.
		mCalendar.setTime(new Date());


		return view;
	}

	public void paint(View v) throws Exception {

		// 这一段代码主要是根据屏幕的宽高来设置课表的宽高
		empty = (TextView) v.findViewById(R.id.test_empty);
		monColum = (TextView) v.findViewById(R.id.test_monday_course);
		tueColum = (TextView) v.findViewById(R.id.test_tuesday_course);
		wedColum = (TextView) v.findViewById(R.id.test_wednesday_course);
		thrusColum = (TextView) v.findViewById(R.id.test_thursday_course);
		friColum = (TextView) v.findViewById(R.id.test_friday_course);
		satColum = (TextView) v.findViewById(R.id.test_saturday_course);
		sunColum = (TextView) v.findViewById(R.id.test_sunday_course);

		course_table_layout = (RelativeLayout) v
				.findViewById(R.id.test_course_rl);

		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;// Returns the absolute width of the
		// available display size in pixels.

		int aveWidth = width / 8;
		empty.setWidth(3 * aveWidth / 4);
		empty.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12.5f * density);
		monColum.setWidth(aveWidth * 33 / 32 + 1);
		tueColum.setWidth(aveWidth * 33 / 32 + 1);
		wedColum.setWidth(aveWidth * 33 / 32 + 1);
		thrusColum.setWidth(aveWidth * 33 / 32 + 1);
		friColum.setWidth(aveWidth * 33 / 32 + 1);
		satColum.setWidth(aveWidth * 33 / 32 + 1);
		sunColum.setWidth(aveWidth * 33 / 32 + 1);

		screenWidth = width;
		this.aveWidth = aveWidth;

		height = dm.heightPixels;

		gridHeight = DensityUtil.dip2px(getActivity(), 70);

		// Reset so that no course is selected after a new layout.
		curCid = "";

		// Indeterminate and not cancelable; only mHandler or the posted Runnable dismisses it.
		selectorDialog = ProgressDialog.show(getActivity(), null, "请稍候...",
				true, false);
		// 获取课表信息并填充
		mythread Th = new mythread(url);
		// Thread中,继承Thread,重写run()
		Th.start(); // 调用start()方法,开启线程,自动执行run()方法

	}

	// 在日程表中添加数据，对应列项是星期，对应栏目项是第几节课
	public void addClass(int i, String s, int j, String classroom,
			String company, String cid, final String att_status) {
		// True only when att_status is exactly "迟到" or "缺勤"; such cells get the special background
		// and a second line showing the status.
		final boolean isSpec;
		int[] color = { R.drawable.course_info_blue,
				R.drawable.course_info_green, R.drawable.course_info_red,
				R.drawable.course_info_red, R.drawable.course_info_yellow };

		if(!TextUtils.isEmpty(att_status)&& !"null".equals(att_status) && ("迟到".equals(att_status) || "缺勤".equals(att_status))){
			isSpec = true;
		}else{
			isSpec = false;
		}

		final TextView courseInfo = new TextView(getActivity());
		// An empty course name means a rest cell. It shows the rest string, gets no background,
		// and its touch listener does nothing.
		if (TextUtils.isEmpty(s)) {
			//此处为休息
			courseInfo.setText(R.string.rest);
			courseInfo.setTextColor(getResources()
					.getColor(R.color.table_text_normal));
		} else {


			if(isSpec){
				StringBuilder sb = new StringBuilder(CourseNameUtils.getShortName(s));
				sb.append("<br>");
				sb.append("<font color=\"white\">");
				sb.append(att_status);
				sb.append("</font>");

				// The br tag becomes a line break; converting back with toString drops the font
				// styling and leaves plain text ending in the status word.
				String htmlText = Html.fromHtml(sb.toString()).toString();
				SpannableString span = new SpannableString(htmlText);
				// AbsoluteSizeSpan(Parcel) reads the size and then a nonzero dip flag, so the span
				// sets 10dp text on the last two characters, the two-character status.
				Parcel p = Parcel.obtain();
				p.writeInt(10);
				p.writeInt(8);
				p.setDataPosition(0);
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(p);
				span.setSpan(ass, htmlText.length() - 2, htmlText.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				courseInfo.setText(span);
				courseInfo.setTextColor(getResources()
						.getColor(R.color.tv_course));
				courseInfo.setBackgroundResource(R.drawable.button_course_hollow_spec_bg);
			}else{
				courseInfo.setText(CourseNameUtils.getShortName(s));
				courseInfo.setTextColor(getResources().getColor(R.color.title_bg_normal));
				courseInfo
						.setBackgroundResource(R.drawable.button_course_hollow_normal_bg);
			}
		}

		// Always returns true, so the cell consumes every touch. Selection happens on ACTION_DOWN.
		courseInfo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!TextUtils.isEmpty(s)) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							courseInfo.setTextColor(getResources().getColor(
									R.color.title_bg_normal));
							courseInfo
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.button_course_enable_bg));

							// The previous cell is restored from its Boolean tag. Cells that were
							// never pressed have no tag and are left as they are.
							if (curClickTV != null && curClickTV != courseInfo) {
								if (curClickTV.getTag() instanceof Boolean) {
									boolean tag = (Boolean) curClickTV.getTag();
									if (tag) {
										curClickTV.setBackgroundResource(R.drawable.button_course_hollow_spec_bg);
										curClickTV.setTextColor(getResources().getColor(android.R.color.white));
									} else {
										curClickTV.setBackgroundResource(R.drawable.button_course_hollow_normal_bg);
										curClickTV.setTextColor(getResources().getColor(R.color.title_bg_normal));
									}
								}
							}

							curCid = cid;
							classcourse.setText(s);
							studentclassroom.setText(classroom);
							studentcompany.setText(company);
							curClickTV = courseInfo;
							// The tag is stored only on press. That is why the restore step above
							// checks instanceof first.
							curClickTV.setTag(isSpec);
							break;
						case MotionEvent.ACTION_UP:
							break;
						default:
							break;
					}
				}
				return true;
			}
		});

		courseInfo.setClickable(true);
		courseInfo.setFocusable(true);

		// 设置该控件的布局属性：高度、宽度
		int minitem;
		// Example with aveWidth 135 and gridHeight 210 at density 3: width is 130, height is 205,
		// minitem is 130, x is 9, giving a 121px square.
		int width = aveWidth * 31 / 32;
		int height = gridHeight - 5;
		if (width < height) {
			minitem = width;
		} else {
			minitem = height;
		}
		int x = DensityUtil.dip2px(getActivity(), 3);
		int y = minitem - x;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(y, y);
		// 设置此元素的位置：相对上、左边控件的位置
		lp.topMargin = j * gridHeight + 5 + (height - y) / 2;
		lp.leftMargin = 1;
		lp.addRule(RelativeLayout.RIGHT_OF, i);

		// 此控件里面的文字设置
		courseInfo.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		courseInfo.setTextSize(12);
		courseInfo.setLayoutParams(lp);// 把布局设置给控件

		// 把控件添加进我们的布局里
		course_table_layout.addView(courseInfo);
	}

	private Map<String, Object> toMap(JSONObject object) {
		// The LinkedHashMap keeps the order returned by keys(). A key whose get fails is skipped
		// rather than aborting the copy.
		Iterator<String> it = object.keys();
		Map<String, Object> map = new LinkedHashMap<>();
		while (it.hasNext()) {
			String key = it.next();
			Object value;
			try {
				value = object.get(key);
				map.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return map;
	}

	/**
	 * Runs on the mythread worker. All view work is posted to mHandler at the end.
	 */
	public void gettableServerData(String url) throws Exception {
		SharePreferenceHelp preferenceHelp = SharePreferenceHelp
				.getInstance(getActivity());
		Map<String, String> params = new HashMap<>();
		params.put("sid", preferenceHelp.getStringValue("sid"));
		// The server is asked for the week that starts at dateList's first date.
		params.put("weekday", sdf.format(dateList.get(0)));
		String data = WebServiceUtil.submitDataByDoPost(params, url);
		JSONObject jsondata = new JSONObject(data);
		int status = jsondata.optInt("status");
		if (status == 401) {
			mHandler.sendEmptyMessage(OTHER_DEV_LOGIN);
			return;
		}

		String result = jsondata.optString("data");

		// When the reply has no data, the grid stays empty (changeDate has already cleared it) and
		// only a toast is shown.
		if("null".equals(result) || TextUtils.isEmpty(result)){
			mHandler.sendEmptyMessage(GET_COURSE_EMPTY);
			return ;
		}

		JSONObject courses = new JSONObject(result);

		Map<String, Object> dataMap = toMap(courses);
		times = new ArrayList<>();
		courseArray = new ArrayList<>();
		// Insertion sort by slot start. Example: keys "10:00-11:40" then "08:00-09:40" give times
		// ["08:00-09:40","10:00-11:40"], and courseArray is inserted at the same index so both
		// lists stay aligned.
		for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
			int index = getIndex(entry.getKey());

			if (index != -1) {
				times.add(index, entry.getKey());
				courseArray.add(index, new JSONArray(entry.getValue()
						.toString()));
			} else {
				times.add(entry.getKey());
				courseArray.add(new JSONArray(entry.getValue().toString()));
			}
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (selectorDialog != null && selectorDialog.isShowing()) {
					selectorDialog.dismiss();
				}
				try {
					// With no slots, nothing is drawn; the dialog was already dismissed above.
					if (times.isEmpty())
						return;
					int j = times.size();
					for (int jj = 0; jj < j; jj++) {
						JSONArray array = courseArray.get(jj);
						// Each row starts as if column 1 had been handled; the firstHasAdd check
						// below fills column 1 if it has no course.
						days = 1;
						boolean firstHasAdd = false;
						int m = array.length();
						for (int i = 0; i < m; i++) {
							JSONObject json = array.getJSONObject(i);
							String company = json.getString("company");
							String course = json.getString("course");
							String classroom = json.getString("classroom");
							String cid = json.getString("id");
							String starttime = json.getString("starttime");
							String endtime = json.getString("endtime");
							// Each course overwrites the row label with its own times. This must
							// happen before addLine at i == 0, because addLine reads times at this
							// index.
							times.set(
									jj,
									TimeUtils
											.getHHmm(starttime)
											+ "\n\n"
											+ TimeUtils.getHHmm(endtime));
							if (i == 0) {
								addLine(jj + 1);
							}

							String att_status = json.getString("att_status");
							json.getString("att_descr");


							// z is used as the day column, 1 being the first and 7 the last.
							int z = TimeUtils.getDayOfWeek(starttime);

							if (z == 1) {
								firstHasAdd = true;
							}

							// A course that is not last is placed at z, and rest cells fill the
							// gap. Example: days=1, z=4 puts the course at 4 and rest cells at 2
							// and 3.
							if (i < m - 1) {
								if (z > days) {
									addClass(z, course, jj, classroom, company,
											cid, att_status);
									int dValue = z - days - 1;
									for (int k = 0; k < dValue; k++) {
										days++;
										addClass(days, "", jj, "", "", "", "");
									}

								} else {
									addClass(z, course, jj, classroom, company, cid, att_status);
								}
								days = z;
							} else {
								// For the last course, gaps are filled first, then the course,
								// then rest cells up to column 7. Example: days=2, z=5 gives rest
								// at 3 and 4, the course at 5, and rest at 6 and 7.
								if (z > days) {
									int dValue = z - days - 1;
									for (int k = 0; k < dValue; k++) {
										days++;
										addClass(days, "", jj, "", "", "", "");
									}
								}
								if (z < 7) {
									addClass(z, course, jj, classroom, company, cid, att_status);
									z++;
									int dValue = 7 - z + 1;
									for (int k = 0; k < dValue; k++) {
										addClass(z, "", jj, "", "", "", "");
										z++;
									}
								} else {
									addClass(z, course, jj, classroom, company, cid, att_status);
								}
							}
						}

						// Column 1 gets a rest cell when no course fell on day 1.
						if (!firstHasAdd) {
							addClass(1, "", jj, "", "", "", "");
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_COURSE_ERROR);
				}

			}
		});

	}

	/**
	 * Worker that runs one fetch. Any exception, including network or JSON parse failures, is
	 * reported as ERROR.
	 */
	private class mythread extends Thread {

		String str_url;

		public mythread(String str) {
			this.str_url = str;
		}

		public void run() {
			try {
				gettableServerData(str_url);
			} catch (Exception e) {

				e.printStackTrace();
				mHandler.sendEmptyMessage(ERROR);

			}
			super.run();
		}

	}

	/**
	 * Returns the index of the first existing slot whose start time is at or after the new key's
	 * start, or -1 to append. While sorting, times still holds raw "HH:mm-HH:mm" keys.
	 */
	private int getIndex(String time) {
		if (!times.isEmpty()) {
			for (int i = 0; i < times.size(); i++) {
				String tmp = times.get(i);
				String oldTime = tmp.split("-")[0];
				String[] oldHH_mm = oldTime.split(":");

				int oldHH = Integer.valueOf(oldHH_mm[0].trim());
				int oldmm;
				// "00" and any other minute text both end up as an int; for example, old "08:00"
				// against new "08:30" gives 0 >= 30, which is false, so the search moves on.
				if("00".equals(oldHH_mm[1].trim()))
					oldmm = 0;
				else
					oldmm = Integer.valueOf(oldHH_mm[1]);

				String newTime = time.split("-")[0];
				String[] newHH_mm = newTime.split(":");
				int newHH = Integer.valueOf(newHH_mm[0].trim());
				int newmm;
				if("00".equals(newHH_mm[1].trim()))
					newmm = 0;
				else
					newmm = Integer.valueOf(newHH_mm[1]);

				if (oldHH > newHH) {
					return i;
				} else if (oldHH == newHH) {
					if (oldmm >= newmm) {
						return i;
					}
				}

			}
			return -1;
		}

		return -1;
	}

	private void addLine(int index) {
		// Builds row index (1-based) from eight cells with ids (index-1)*8+1 to +8; row 2, for
		// example, uses ids 9 to 16. These ids are what addClass and later rows refer to.
		for (int i = 1; i <= 8; i++) {
			TextView tx = new TextView(getActivity());
			tx.setId((index-1)*8+i);
			int dd = aveWidth*33/32+1;
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(dd, gridHeight);
			tx.setGravity(Gravity.CENTER);
			tx.setTextAppearance(getActivity(), R.style.courseTableText);
			if(i == 1){

				// Cell 1 is the time label. It has the narrower time-column width and is placed
				// below id (index-1)*8, which is the last cell of the previous row, or below the
				// header for row 1.
				String time = times.get(index - 1);

				tx.setText(time);
				tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * density);
				rp.width = 3 * aveWidth / 4;
				if(index == 1)
					rp.addRule(RelativeLayout.BELOW, empty.getId());
				else
					rp.addRule(RelativeLayout.BELOW, ((index-1)*8));
			}else{
				// Cells 2 to 8 chain to the right of the previous cell and align with its top, so
				// the whole row follows the label's vertical position.
				rp.addRule(RelativeLayout.RIGHT_OF, ((index-1)*8+i-1));
				rp.addRule(RelativeLayout.ALIGN_TOP, ((index-1)*8+i-1));
			}
			tx.setLayoutParams(rp);
			course_table_layout.addView(tx);

			// A 2px full-width divider is added below each of the eight cells.
			course_table_layout.addView(getDividerView(tx.getId()));

		}
	}

	/**
	 * The divider spans the layout's width and sits directly below the view with the given id.
	 */
	private View getDividerView(int belowId){
		View view = new View(getActivity());
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2);
		rp.addRule(RelativeLayout.BELOW, belowId);
		view.setLayoutParams(rp);
		view.setBackgroundColor(getResources().getColor(R.color.divider));
		return view;
	}

	private void changeDate(final int type){
		// The dialog created in paint is shown again, and the next fetch dismisses it.
		if (selectorDialog != null) {
			selectorDialog.show();
		}
		// Clearing the layout removes the header-independent rows and cells, so the refetch
		// rebuilds every row with fresh ids from 1.
		course_table_layout.removeAllViews();
		if (type == ADD) {
			mCalendar.add(Calendar.DATE, 7);
		} else {
			mCalendar.add(Calendar.DATE, -7);
		}
		// The header and the "weekday" parameter both follow the moved calendar, because
		// gettableServerData reads dateList.
		dateList = TimeUtils.dateToWeek(mCalendar.getTime());
		tv_speed.setText(sdf.format(dateList.get(0)) + " - " + sdf.format(dateList.get(6)));

		mythread Th = new mythread(url);
		// Thread中,继承Thread,重写run()
		Th.start();

	}


}
