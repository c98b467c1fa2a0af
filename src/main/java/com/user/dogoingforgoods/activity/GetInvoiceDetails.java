package com.user.dogoingforgoods.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.entity.InvoiceEntity;

/**
 * Shows the details of an invoice. It looks up views for express name, number and payment method,
 * creation time, invoice header, content, amount and number, and the recipient's name, mobile and
 * address, and fills those that the tapped invoice holds.
 */
public class GetInvoiceDetails extends BaseActivity {
	private TextView expressNameTv, expressNumTv, expressPayWayTv,
	createTimeTv, invoiceHeaderTv, invoiceContentTv, invoicePriceTv,
	invoiceNumTv, getNameTv, getMobileTv,getAddressTv;
	/** The invoice tapped in GetInvoiceHistory, set before this screen starts. */
	public static InvoiceEntity invoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_get_invoice_details,
				getString(R.string.get_invoice_details));
		init();
	}

	private void init() {
		expressNameTv = (TextView) findViewById(R.id.tv_express_name);
		expressNumTv = (TextView) findViewById(R.id.tv_express_num);
		expressPayWayTv = (TextView) findViewById(R.id.tv_express_pay_way);
		createTimeTv = (TextView) findViewById(R.id.tv_create_time);
		invoiceHeaderTv = (TextView) findViewById(R.id.tv_invoice_header);
		invoiceContentTv = (TextView) findViewById(R.id.tv_invoice_content);
		invoicePriceTv = (TextView) findViewById(R.id.tv_invoice_price);
		invoiceNumTv = (TextView) findViewById(R.id.tv_invoice_num);
		getNameTv = (TextView) findViewById(R.id.tv_get_name);
		getMobileTv = (TextView) findViewById(R.id.tv_get_people_mobile);
		getAddressTv = (TextView) findViewById(R.id.tv_get_address);
		createTimeTv.setText(invoice.CreateTime);
		invoiceHeaderTv.setText(invoice.InvoiceHead);
		invoiceContentTv.setText(invoice.InvoiceTypeShow);
		invoicePriceTv.setText("¥" + invoice.InvoiceAmount);
		getNameTv.setText(invoice.Consignee);
		getMobileTv.setText(invoice.Mobile);
		getAddressTv.setText(invoice.Address);

	}
}
