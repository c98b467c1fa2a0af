/*
 * Shows the goods cart kept in the application cache under "fight_car". The user can open an entry
 * to edit it, remove one with a long press, add new ones, and send the whole cart in one request.
 * The cache is the source of truth: initData rebuilds list and the adapter from it, each removal
 * writes list back to it, and a successful send stores an empty array there. fightCarJAry mirrors
 * the cached array and decides whether sending is allowed. Editing and adding both go through
 * FightCar with request code 11, and a RESULT_OK coming back reloads the cart from cache.
 */
package com.user.dogoingforgoods.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.MyFightListAdapter;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.SendFightCarEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.ShowNoData;
import com.user.dogoingforgoods.views.SelfDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FightCarList extends Fragment {
	private static final String TAG = "send_data";

	MyFightListAdapter adapter;
	PullToRefreshListView expandListView;
	 ListView lv;
	private JSONArray fightCarJAry;
	/**
	 * Rows built from fightCarJAry by SendFightCarEntity; each initData call assigns a new list,
	 * so the listeners read the one from the latest reload.
	 */
	ArrayList<Map<String, String>> list;
	private View view;
	private Button sendBtn;
	private Button goSendGoods;
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Row 0 of the refreshable list is the library's header, so position minus one is the
			// cart index. The chosen map reaches FightCar through its static mapFight field, and
			// the index goes in the "postion" extra.
			FightCar.mapFight = list.get(position - 1);
			Intent intent = new Intent(getActivity(), FightCar.class);
			intent.putExtra("isEdit", true);
			intent.putExtra("postion", position - 1);
			startActivityForResult(intent, 11);
		}
	};
	
	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			initData();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_fight_car_list, container,
				false);
		init();
		
		return view;
	}

	private void init() {
		expandListView = (PullToRefreshListView) view
				.findViewById(R.id.my_listview);
		// With pulling disabled, reloads come from init and onActivityResult rather than from a
		// pull gesture.
		expandListView.setMode(PullToRefreshBase.Mode.DISABLED);
		expandListView.setOnRefreshListener(refreshListener);
		lv = expandListView.getRefreshableView();
		lv.setOnItemClickListener(itemClick);
		sendBtn = (Button) view.findViewById(R.id.btn_send_goods);
		goSendGoods = (Button) view.findViewById(R.id.btn_go_send_goods);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				SelfDialog.getInstance().show(getActivity(), "确定移除当前货物？",
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								SelfDialog.getInstance().dismiss();
								
								// Uses the same header offset as itemClick. The shortened list is
								// written back to the cache as a new JSONArray before the adapter
								// redraws, so both the next initData and a later send see the
								// removal.
								list.remove(position-1);
								fightCarJAry = new JSONArray(list);
								DoGoingForGoodsApplication.acache.put("fight_car",fightCarJAry);
								adapter.notifyDataSetChanged();
								// Re-checks the empty-state view, since removing the only entry
								// leaves the list empty.
								ShowNoData.show(FightCarList.this.view.findViewById(R.id.no_data), list);
							}
						});
				return true;
			}
		});
		sendBtn.setOnClickListener(sendClick);
		goSendGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FightCar.class);
				// Unlike itemClick, this passes no extras, so FightCar opens without "isEdit" or a
				// position.
				startActivityForResult(intent, 11);
				
			}
		});
		initData();
	}
	
	private void initData() {
		// Rebuilds from the cache: a fresh list and a fresh adapter, with fightCarJAry replaced by
		// the cached array that sendClick checks and sendData posts.
		list = new ArrayList<Map<String, String>>();
		fightCarJAry = DoGoingForGoodsApplication.acache.getAsJSONArray("fight_car");
		Log.d("dogoing", fightCarJAry.toString() + "---->");
		list = SendFightCarEntity.JSONArrayToList(fightCarJAry, list);
		ShowNoData.show(view.findViewById(R.id.no_data), list);
		adapter = new MyFightListAdapter(list, getActivity());
		lv.setAdapter(adapter);
		expandListView.onRefreshComplete();
	}

	View.OnClickListener sendClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty cart only shows a toast and sends nothing.
			if(fightCarJAry.length()>0){
				sendData();
			}else{
				ExampleUtil.showToast("请先添加货物到货物车", getActivity());
			}
		}
	};
	
	
	private void sendData(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The whole cached array goes out under "PieceOrders" in one POST, with a progress circle.
		map.put("PieceOrders", fightCarJAry);
		VolleyHelper.postWithCircle(TAG, ConstantUtil.SEND_FIGHT_CAR_LIST, map, new VolleyListener(getActivity()) {

			@Override
			public void success(String date, String obj) {
				ExampleUtil.showToast("发货成功", context);
				
				// On success the cart is emptied in memory and in the cache. The hosting activity
				// then finishes with RESULT_OK and ResultCode.FIGHT_CAR_SEND_GOODS under
				// "fight_car_or_all_car" for its caller.
				fightCarJAry = new JSONArray();
				DoGoingForGoodsApplication.acache.put("fight_car",fightCarJAry);
				Intent intent = new Intent();
				intent.putExtra("fight_car_or_all_car", ResultCode.FIGHT_CAR_SEND_GOODS);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}

			@Override
			public void error(String error) {
				
				ExampleUtil.showToast(error, context);
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result, from editing or from adding, reloads the
		// cart from cache. A cancelled result leaves the list as it is.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		initData();
	}

}
