/*
 * Handles JPush broadcasts by switching on the intent action. Registration IDs, custom messages,
 * rich push callbacks and connection changes are only logged. A received notification has its
 * extras parsed by PushEntity.StringToEntity and goes to processCustomMessage, which refreshes an
 * open screen. An opened notification is parsed the same way and goes to startActivity, which
 * opens the screen for its MsgType.
 */
package com.user.dogoingforgoods.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.user.dogoingforgoods.activity.HomePage;
import com.user.dogoingforgoods.activity.MessageCenter;
import com.user.dogoingforgoods.activity.OrderDetails;
import com.user.dogoingforgoods.activity.SelectOffer;
import com.user.dogoingforgoods.activity.SelectPayWay;
import com.user.dogoingforgoods.constant.ResultCode;
import com.user.dogoingforgoods.entity.PushEntity;
import com.user.dogoingforgoods.fragment.AllCarOrderPending;
import com.user.dogoingforgoods.fragment.AllCarOrderUnderway;
import com.user.dogoingforgoods.fragment.FightCarOrderPending;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Set to a new PushEntity on every onReceive call, then replaced by the parsed extras in the
	 * two notification branches; both helpers take the entity as an argument rather than reading
	 * this field.
	 */
	PushEntity pushEntity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		pushEntity = new PushEntity();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// A notification that only arrives refreshes a visible screen and never starts an
			// activity.
			pushEntity = PushEntity.StringToEntity(bundle.getString(JPushInterface.EXTRA_EXTRA));
			processCustomMessage(context, pushEntity);// 动态刷新页面

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知或者自定义消息");
			// 打开自定义的Activity
			pushEntity = PushEntity.StringToEntity(bundle.getString(JPushInterface.EXTRA_EXTRA));
			startActivity(context, pushEntity);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Falls back to false when the intent carries no connection-state extra.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Every case sets FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity
	 * from a non-activity context such as a receiver. CLEAR_TOP brings an existing instance of the
	 * target forward by finishing the activities above it. A MsgType with no case, such as 4,
	 * opens nothing.
	 */
	public static void startActivity(Context context, PushEntity pushEntity) {
		Intent intent;
		Log.d("dogoing", pushEntity.MsgType + "--->");
		// 按推送消息类型跳转到对应页面
		switch (pushEntity.MsgType) {
		case 2:// 有车接您的单
			intent = new Intent(context, SelectOffer.class);
			intent.putExtra("OrderId", pushEntity.OrderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			break;
		case 3:
			intent = new Intent(context, SelectOffer.class);
			intent.putExtra("OrderId", pushEntity.OrderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			break;
		case 5:// 支付
			intent = new Intent(context, SelectPayWay.class);
			intent.putExtra("OrderId", pushEntity.OrderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("setShow", 1);
			context.startActivity(intent);
			break;
		case 7:
			intent = new Intent(context, HomePage.class);
			intent.putExtra("OrderId", pushEntity.OrderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The extra key is spelled "waht_page", and the activity reading it has to use the
			// same string.
			intent.putExtra("waht_page", ResultCode.START_ALL_CAR_UNDDER_WAY);
			context.startActivity(intent);
			break;
		// Types 9 and 10 share one branch and open the same pending-order page.
		case 9:
		case 10:
			intent = new Intent(context, HomePage.class);
			intent.putExtra("OrderId", pushEntity.OrderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("waht_page", ResultCode.START_ALL_CAR_PENDING);
			context.startActivity(intent);
			break;
		case 8:
		case 15:
			intent = new Intent(context, OrderDetails.class);
			intent.putExtra("OrderId", pushEntity.OrderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			break;
		case 17:
			intent = new Intent(context, HomePage.class);
			intent.putExtra("OrderId", pushEntity.OrderId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("waht_page", ResultCode.START_FIGHT_CAR_PENDING);
			context.startActivity(intent);
			break;
		// Type 0 opens the message center and passes no OrderId.
		case 0:
			intent = new Intent(context, MessageCenter.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			break;// 点击跳转到消息中心

		default:
			break;
		}
	}

	/**
	 * Sends the refresh broadcast only when the static isForeground flag of the screen tied to the
	 * MsgType is set; otherwise nothing is sent. For example, MsgType 8 with OrderDetails in front
	 * sends the bare action, while MsgType 8 with OrderDetails hidden sends nothing. Only type 2
	 * adds an OrderId.
	 */
	private void processCustomMessage(Context context, PushEntity pushEntity) {
		// Receivers registered for this exact action string get the refresh. The intent is built
		// even when no case ends up sending it.
		Intent broadCast = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		// 对应页面在前台时才发送广播刷新
		switch (pushEntity.MsgType) {

		case 2:// 有车接您的单
			if (SelectOffer.isForeground) {
				broadCast.putExtra("OrderId", pushEntity.OrderId);
				context.sendBroadcast(broadCast);
			}
			break;
		// Types 4 and 7 both refresh AllCarOrderUnderway.
		case 4:
			if (AllCarOrderUnderway.isForeground) {
				context.sendBroadcast(broadCast);
			}
			break;
		case 5:// 支付
			if (AllCarOrderPending.isForeground) {
				context.sendBroadcast(broadCast);
			}
			break;
		case 7:
			if (AllCarOrderUnderway.isForeground) {
				context.sendBroadcast(broadCast);
			}
			break;
		case 8:
			if (OrderDetails.isForeground) {
				context.sendBroadcast(broadCast);
			}
			break;
		case 15:
			if (OrderDetails.isForeground) {
				context.sendBroadcast(broadCast);
			}
			break;
		case 9:
			if (AllCarOrderPending.isForeground) {
				context.sendBroadcast(broadCast);
			}
			break;
		case 17:
			if (FightCarOrderPending.isForeground) {
				context.sendBroadcast(broadCast);
			}
			break;

		default:
			break;
		}
	}

}
