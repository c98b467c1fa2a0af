/*
 * Shows a menu of four rows and sends each tap to its own handler. The waybill-query row opens
 * OrderQuery only through the login and authorization callback. The price row only shows a toast.
 * The transport-requirement and product-introduction rows open DetailWebView with a URL constant
 * and a title. onResume and onPause bracket the visible period with analytics page-start and
 * page-end calls.
 */
package com.user.dogoingforgoods.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.DetailWebView;
import com.user.dogoingforgoods.activity.OrderQuery;
import com.user.dogoingforgoods.application.ApplicationHelp;
import com.user.dogoingforgoods.application.GetIsAuthListener;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.jpush.ExampleUtil;

public class Discover extends Fragment {

	private LinearLayout wayBillQueryLl;

	private LinearLayout priceAgingLl;
	private LinearLayout transportRequirementLl;
	private LinearLayout productIntroductionLl;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it to the container; the fragment returns it from
		// this method instead.
		view = inflater.inflate(R.layout.fragment_discover, container, false);

		// Must run after view is assigned, because init looks every row up inside it.
		init();
		return view;
	}

	private void init() {
		wayBillQueryLl = (LinearLayout) view.findViewById(R.id.ll_waybill_query);

		priceAgingLl = (LinearLayout) view.findViewById(R.id.ll_price_aging);
		transportRequirementLl = (LinearLayout) view.findViewById(R.id.ll_transport_requirement);
		productIntroductionLl = (LinearLayout) view.findViewById(R.id.ll_product_introduction);

		// Only these four listeners are attached; moClick is not wired to any row here.
		wayBillQueryLl.setOnClickListener(wbqClick);
		priceAgingLl.setOnClickListener(paClick);
		transportRequirementLl.setOnClickListener(trClick);
		productIntroductionLl.setOnClickListener(piClick);
	}

	/**
	 * 我的订单
	 */
	View.OnClickListener moClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The activity starts only from authTrue, the callback passed to logingAndAuthConfig,
			// so nothing opens unless that check calls it.
			ApplicationHelp.logingAndAuthConfig(getActivity(), new GetIsAuthListener(getActivity()) {

				@Override
				public void authTrue() {
					startActivity(new Intent(getActivity(),MyOrder.class));
				}
			});
		}
	};

	/**
	 * 运单查询
	 */
	View.OnClickListener wbqClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// As with moClick, OrderQuery is started only from the authTrue callback, never
			// directly from the tap.
			ApplicationHelp.logingAndAuthConfig(getActivity(), new GetIsAuthListener(getActivity()) {

				@Override
				public void authTrue() {
					startActivity(new Intent(getActivity(), OrderQuery.class));
				}
			});

		}
	};

	/**
	 * 价格时效
	 */
	View.OnClickListener paClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ExampleUtil.showToast("功能正在赶来的路上...", getActivity());
		}
	};

	/**
	 * 运输要求
	 */
	View.OnClickListener trClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent  = new Intent(getActivity(), DetailWebView.class);
			// The page to load travels as a URL constant under the "detail_url" extra, with the
			// title under "title".
			intent.putExtra("detail_url", ConstantUtil.TRANSPORT_REQUEIR);
			intent.putExtra("title", "运输要求");
			startActivity(intent);

		}
	};
	/**
	 * 产品介绍
	 */
	View.OnClickListener piClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent  = new Intent(getActivity(), DetailWebView.class);
			// Same extras as the transport-requirement row; only the URL constant and the title
			// differ.
			intent.putExtra("detail_url", ConstantUtil.PRODUCT_INTRODUCTION);
			intent.putExtra("title", "产品介绍");
			startActivity(intent);
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// The page name "发现" must match the one passed to onPageEnd in onPause so the start and
		// end calls pair up.
		MobclickAgent.onPageStart("发现");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发现");
		MobclickAgent.onPause(getActivity());
	}
}
