/*
 * Pages the tutorial images in a ViewPager, one fragment per drawable in PAGES, in array order.
 */
package com.brinonex.drivercustomer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.fragment.TutorialFragment;

/**
 * First-run tutorial: swiped pages, the last of which has the button that ends it.
 */
public class TutorialActivity extends FragmentActivity {

	/**
	 * Each entry adds a page, and the order here is the swipe order.
	 */
	private static final int[] PAGES = { R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// With three entries the flag is true only at position 2, so only the third page
				// is told it is the last one.
				return TutorialFragment.create(PAGES[position], position == PAGES.length - 1);
			}

			@Override
			public int getCount() {
				return PAGES.length;
			}
		});
	}
}
