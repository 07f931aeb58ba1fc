/*
 * Shows a convenience-service screen with three tab labels above one fragment container.
 * ServiceFragment is shown first, and tapping a label swaps in that tab's fragment. Each tap also
 * highlights the tapped label, greys the other two and leaves exactly one of the three underline
 * views visible.
 */
package com.aldelin.volunteer.hexi.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldelin.volunteer.hexi.R;
import com.aldelin.volunteer.hexi.ui.fragment.GuideFragment;
import com.aldelin.volunteer.hexi.ui.fragment.SafeFragment;
import com.aldelin.volunteer.hexi.ui.fragment.ServiceFragment;

/**
 * 便民服务页面（fragment）
 */
public class ConvenienceListActivity extends ActionBarActivity implements
		OnClickListener {

	/**
	 * The label held in common_phone is the view with id safe_page, so tapping it opens
	 * SafeFragment.
	 */
	private TextView common_phone, guide, form_center;
	private View line1, line2, line3;
	private FrameLayout fram;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convenience);
		setTitle("便民服务");
		initView();
		// On recreation the fragment manager restores the previous fragment itself, and adding
		// another here would stack a second ServiceFragment in the same container.
		if (savedInstanceState == null) {
		FragmentManager fm=getSupportFragmentManager();
	    FragmentTransaction ft=fm.beginTransaction();
	    ft.add(R.id.fragment, new ServiceFragment());
	    ft.commit();
		}
	}

	/**
	 * Must run after setContentView, since every lookup searches the inflated layout; the activity
	 * itself is the click listener for all three labels.
	 */
	private void initView() {
        common_phone = (TextView) findViewById(R.id.safe_page);
        guide = (TextView) findViewById(R.id.guide);
        form_center = (TextView) findViewById(R.id.form_center);
        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);
        line3 = findViewById(R.id.line_3);
        common_phone.setOnClickListener(this);
        guide.setOnClickListener(this);
        form_center.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		// Each case uses replace rather than add, so the container holds a single fragment. A new
		// instance is built on every tap, even when the same tab is tapped again, and nothing is
		// added to the back stack, so Back does not step through tab changes.
		switch (v.getId()) {		
		case R.id.guide:
			line2.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			guide.setTextColor(Color.parseColor("#1596FC"));
			common_phone.setTextColor(Color.parseColor("#838383"));
			form_center.setTextColor(Color.parseColor("#838383"));
			FragmentManager fm=getSupportFragmentManager();
		    FragmentTransaction ft=fm.beginTransaction();
		    ft.replace(R.id.fragment, new GuideFragment());
		    ft.commit();
			break;
		// The form_center tab shows ServiceFragment, the same one added at start, and pairs with
		// line1 rather than line3.
		case R.id.form_center:
			line3.setVisibility(View.GONE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			form_center.setTextColor(Color.parseColor("#1596FC"));
			common_phone.setTextColor(Color.parseColor("#838383"));
			guide.setTextColor(Color.parseColor("#838383"));
			FragmentManager fm1=getSupportFragmentManager();
		    FragmentTransaction ft1=fm1.beginTransaction();
		    ft1.replace(R.id.fragment, new ServiceFragment());
		    ft1.commit();
			break;
		// The safe_page tab pairs with line3 and SafeFragment.
		case R.id.safe_page:
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.VISIBLE);
			common_phone.setTextColor(Color.parseColor("#1596FC"));
			guide.setTextColor(Color.parseColor("#838383"));
			form_center.setTextColor(Color.parseColor("#838383"));
			FragmentManager fm2=getSupportFragmentManager();
		    FragmentTransaction ft2=fm2.beginTransaction();
		    ft2.replace(R.id.fragment, new SafeFragment());
		    ft2.commit();
			break;
		
		}

	}

}
