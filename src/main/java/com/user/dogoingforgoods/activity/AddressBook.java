/*
 * Lists saved addresses for the send or receive side, chosen by the isSend extra, and loads them
 * from the server when it opens. The add icon opens AddAddressBook in add mode; tapping a row
 * opens it in edit mode by first placing that row's entity in AddAddressBook.editAdd. Both use
 * request code 0, and a RESULT_OK result reloads the whole list. A long press asks for
 * confirmation in a dialog, then deletes the row on the server and removes it locally.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.AddressBookAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.AddressBookEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.views.SelfDialog;

import java.util.ArrayList;
import java.util.List;

public class AddressBook extends BaseActivity{
	public static final String TAG = "AddressBook";
	private boolean isSend=false;
	AddressBookAdapter adapter;
	/**
	 * Replaced on every successful load. Click positions index straight into it, so it must stay
	 * the same list the adapter shows.
	 */
	List<AddressBookEntity> list;
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSend=getIntent().getBooleanExtra("isSend", false);
		
		if(isSend){
			baseInit(R.layout.activity_address_book,
					getString(R.string.send_address_book),
					R.drawable.add_icon,rightClick);
		}else{
			baseInit(R.layout.activity_address_book,
					getString(R.string.get_address_book),
					R.drawable.add_icon,rightClick);
		}
		init();
	}
	private void init() {
		lv=(ListView)findViewById(R.id.my_listview);
		lv.setOnItemClickListener(itemClickListener);
		lv.setOnItemLongClickListener(longClickListener);
		getDate();
	}
	
	
	/**
	 * 右上角添加的点击监听
	 */
	View.OnClickListener rightClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(AddressBook.this,AddAddressBook.class);
			intent.putExtra("isSend", isSend);
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * item的点击监听
	 */
	 AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(AddressBook.this,AddAddressBook.class);
			intent.putExtra("isSend", isSend);
			intent.putExtra("isEdit", true);
			// Set before startActivityForResult because AddAddressBook reads it during its own
			// init.
			AddAddressBook.editAdd=list.get(position);
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * 长按监听
	 */
	AdapterView.OnItemLongClickListener longClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			SelfDialog.getInstance().show(AddressBook.this,
					"确定删除当前条目？",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The position captured at long-press time supplies both the server Id
							// and the index removed locally after success.
							deleteDate(list.get(position).Id,position);
							SelfDialog.getInstance().dismiss();
						}
					});
			// Returning true consumes the long press, so the item click does not also fire.
			return true;
		}
		
	};

	/**
	 * 获取地址信息
	 */
	private void getDate(){
		String url;
		if(isSend){
			url=ConstantUtil.GET_SEND_ADDRESS;
		}else{
			url=ConstantUtil.GET_RECIVER_ADDRESS;
		}
		Log.d("dogoing", url);
		VolleyHelper.getWithCircle(TAG, url, new VolleyListener(this) {

			@Override
			public void success(String msg, String obj) {
				list=new ArrayList<AddressBookEntity>();
				// The parsed result replaces the empty list and may come back null, which the next
				// check treats like an empty list.
				list=AddressBookEntity.StringToList(obj,list);
				
				if (list == null || list.size() == 0) {
					findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.no_data).setVisibility(View.GONE);
				}
				
				// A new adapter is built on each load rather than refreshing the old one.
				adapter=new AddressBookAdapter(list, AddressBook.this);
				lv.setAdapter(adapter);
			}
			
			@Override
			public void error(String error) {
				// On failure the empty-state view is shown, but any previously loaded rows remain
				// in the list.
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				Toast.makeText(AddressBook.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);
	}
	
	/**
	 * 删除地址信息
	 * @param id
	 */
	private void deleteDate(String id,final int postion){
		String url;
		if(isSend){
			url=ConstantUtil.DELETE_SEND;
		}else{
			url=ConstantUtil.DELETE_RECIVER;
		}
		
		Log.d("dogoing", url);
		// The delete URL is a format template; the id is filled in with String.format and sent as
		// a GET.
		VolleyHelper.getWithCircle(TAG, String.format(url, id), new VolleyListener(this) {
			
			@Override
			public void success(String msg, String obj) {
				Toast.makeText(AddressBook.this, "删除成功", Toast.LENGTH_LONG).show();
				// Removing the row locally avoids a reload; rows after it shift down one position,
				// matching the adapter after notifyDataSetChanged.
				list.remove(postion);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void error(String error) {
				Toast.makeText(AddressBook.this, error, Toast.LENGTH_LONG).show();
			}
		}, true);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 covers both add and edit, so either kind of save triggers a full reload.
		if(requestCode==0&&resultCode==RESULT_OK){
			getDate();
		}
	}
}
