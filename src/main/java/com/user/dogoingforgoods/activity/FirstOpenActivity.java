/*
 * Runs the first-launch guide: a pager shows one full-page image per entry in PAGES, and a button
 * that is shown only on the last page opens the home screen and finishes the guide. The
 * first-start flag is cleared as soon as the guide is created, so leaving it early still counts as
 * seen.
 */
package com.user.dogoingforgoods.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.utils.PreferencesUtil;

/**
 * 首次启动的引导页，最后一页的按钮进入首页
 */
public class FirstOpenActivity extends Activity {

	/**
	 * Guide images in page order; the page count and the last-page test both come from this
	 * array's length.
	 */
	private static final int[] PAGES = { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };
	private View endBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_open);
		// 引导页看过一次后不再显示
		PreferencesUtil.putBoolean("isFirstStart", false);
		endBtn = findViewById(R.id.btn_end);
		endBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FirstOpenActivity.this, HomePage.class));
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a bare view with the image as its background, returned as the key
				// that isViewFromObject compares by identity.
				View page = new View(FirstOpenActivity.this);
				page.setBackgroundResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, position 2 shows the button and 0 or 1 hide it. Nothing here
				// sets the button before the first page change, so until then its state comes from
				// the layout.
				endBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
