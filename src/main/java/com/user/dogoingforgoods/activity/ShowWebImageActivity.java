/*
 * Pages through web images, one full page per URL, with a "current/total" counter above them. The
 * URL list comes from the static imageArray, which the caller fills before starting the screen,
 * and the first page shown comes from the "position" extra.
 */
package com.user.dogoingforgoods.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.user.dogoingforgoods.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动查看网络图片，从 "position" 开始
 */
public class ShowWebImageActivity extends BaseActivity {

	/**
	 * Filled by the caller before launch and read once in onCreate, where it is copied, so later
	 * changes never reach a screen that is already open.
	 */
	public static List<String> imageArray;
	private List<String> urls;
	private TextView pageTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_web_img, getString(R.string.check_img));
		// 调用方之后会清空并重填自己的列表，这里复制一份
		urls = new ArrayList<String>(imageArray);
		pageTv = (TextView) findViewById(R.id.text_page);
		ViewPager viewPager = (ViewPager) findViewById(R.id.web_image_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = LayoutInflater.from(ShowWebImageActivity.this).inflate(R.layout.item_web_img, container, false);
				ImageLoader.getInstance().displayImage(urls.get(position), (ImageView) page.findViewById(R.id.image));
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
				showPage(position);
			}
		});
		// A position past the end is pulled back to the last page: with 4 URLs, position 9 opens
		// page 4 of 4. An empty list gives -1 here and a "0/0" counter.
		int position = Math.min(getIntent().getIntExtra("position", 0), urls.size() - 1);
		viewPager.setCurrentItem(position);
		// The counter for the first page is set directly instead of through the page listener.
		showPage(position);
	}

	private void showPage(int position) {
		// Positions start at 0 and the counter at 1, so position 0 of 5 shows "1/5".
		pageTv.setText((position + 1) + "/" + urls.size());
	}
}
