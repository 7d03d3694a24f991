/*
 * Shows a two-page ViewFlipper switched by two tab buttons, with a student spinner filled from
 * shared preferences above it. onTabClicked keeps the tab highlight and the shown page in step,
 * and onClick closes the screen when the back button is pressed.
 */
package com.mideria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;

public class AbsenceActivity extends BaseActivity {
	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		// The flipper is kept in a field because onTabClicked switches its page later.
		viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
		final Spinner studentname = (Spinner) findViewById(R.id.spinner_attandance_student);
		// The spinner gets a single entry, the value stored under "id", so there is nothing else
		// to choose.
		String userName=SharePreferenceHelp.getInstance(this).getStringValue("id");
		String []name={userName};
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.spinnerlayout, name);
		studentname.setAdapter(adapter1);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_attendance:
			finish();
			break;


		default:
			break;
		}

	}

	/**
	 * Both tabs are reset to the unselected look before the clicked one is recolored, so the
	 * earlier selection is cleared whichever it was; the cast requires the view passed in to be a
	 * Button.
	 */
	public void onTabClicked(View view) {

		((Button) findViewById(R.id.Text_late)).setTextColor(0xff82807f);
		((Button) findViewById(R.id.Text_absence)).setTextColor(0xff82807f);

		((ImageView) findViewById(R.id.imageViewlate)).setImageResource(R.drawable.nav_top_bt_bg);
		((ImageView) findViewById(R.id.imageViewabsence)).setImageResource(R.drawable.nav_top_bt_bg);
		
		((Button) findViewById(view.getId())).setTextColor(0xffff800c);

		switch (view.getId()) {
		// Page 0 of the flipper goes with the late tab and page 1 with the absence tab.
		case R.id.Text_late:
			((ImageView) findViewById(R.id.imageViewlate)).setImageResource(R.drawable.nav_top_bt_curr);
			viewFlipper.setDisplayedChild(0);
			break;
		case R.id.Text_absence:
			((ImageView) findViewById(R.id.imageViewabsence)).setImageResource(R.drawable.nav_top_bt_curr);
			viewFlipper.setDisplayedChild(1);
			break;
		default:
			break;
		}
	}

}
