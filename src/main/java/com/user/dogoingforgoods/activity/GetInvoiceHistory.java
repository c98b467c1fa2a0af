/*
 * Fetches the user's invoice records, lists them and opens a detail screen for the tapped row.
 * getData posts four empty fields to the history endpoint. On success it parses the response into
 * list, binds a GetInvoiceAdapter and shows or hides the no_data view according to that list. A
 * tap passes the chosen record through the static GetInvoiceDetails.invoice field before that
 * screen starts.
 */
package com.user.dogoingforgoods.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.adapter.GetInvoiceAdapter;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.InvoiceEntity;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.ShowNoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetInvoiceHistory extends BaseActivity {
	private ListView lv;
	private List<InvoiceEntity> list;
	private GetInvoiceAdapter adapter;
	private static final String GET_TAG = "GetInvoiceHistory";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_get_invoice_history,
				getString(R.string.get_invoice_history));
		init();
	}

	private void init() {
		lv = (ListView) findViewById(R.id.my_listview);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This must be set before startActivity, because GetInvoiceDetails reads the
				// static field while building its views.
				GetInvoiceDetails.invoice = list.get(position);
				startActivity(new Intent(GetInvoiceHistory.this,
						GetInvoiceDetails.class));
			}
		});
		getData();
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		// All four keys are sent with empty strings.
		map.put("InvoiceType", "");
		map.put("InvoiceAmount", "");
		map.put("InvoiceHead", "");
		map.put("Consignee", "");
		VolleyHelper.postWithCircle(GET_TAG,
				ConstantUtil.GET_INVOICE_HISTORY, map, new VolleyListener(this) {

					@Override
					public void success(String date, String obj) {
						// A new list is created for each successful response, so the adapter is
						// bound to data from that response only.
						list = new ArrayList<InvoiceEntity>();
						initData(obj);
						// Runs after initData, so the empty-state view reflects the list that was
						// just parsed.
						ShowNoData.show(findViewById(R.id.no_data), list);
					}

					@Override
					public void error(String error) {
						ExampleUtil.showToast(error, context);
					}
				}, true);
	}

	private void initData(String obj) {
		list = InvoiceEntity.StringToList(obj, list);
		adapter = new GetInvoiceAdapter(list, this);
		lv.setAdapter(adapter);
	}
}
