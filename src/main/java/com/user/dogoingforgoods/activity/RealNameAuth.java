/*
 * Lets a goods owner submit real-name verification: a name, an 18-character ID number and a photo
 * taken or picked through the ActivityPhtotoPop base class. On start getUserInfo loads the stored
 * record, and setView uses its AuditStatus to choose the status text and to lock or unlock the
 * form through setEditbale. The right title button switches edit mode on and off. subMitClick
 * checks the input and builds a map that sendData posts; a successful post reloads the record so
 * the new status shows. The isEdit flag and the fetched record go are shared by all these steps.
 */
package com.user.dogoingforgoods.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.entity.GoodsOwner;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.takephoto.ActivityPhtotoPop;
import com.user.dogoingforgoods.takephoto.ImageUtil;
import com.user.dogoingforgoods.utils.BitmapUtils;
import com.user.dogoingforgoods.utils.ImageManager;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.views.SelfDialog;

import java.io.File;
import java.util.HashMap;

/**
 * 实名认证
 */
@SuppressLint("NewApi")
public class RealNameAuth extends ActivityPhtotoPop {
	public static final String GET_INFO_TAG = "getInfo";
	public static final String SEND_INFO_TAG = "sendInfo";
	private EditText nameEd, idNumberEd;
	private ImageView takePhotoImg;
	private Bitmap userHeadBitmap = null;
	private TextView autherStatusTv;
	private LinearLayout setTipGonLl;
	private static final int RESULT_REQUEST_CODE = 2;
	private LinearLayout tipLl;
	private String name;
	private String idNumber;
	private String picPath;
	private Button submitBtn;

	GoodsOwner go;
	/**
	 * True means submission may reuse the stored photo URL when no new photo is taken. It is set
	 * by the right button and by setView, not by setEditbale.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_real_name_auther,
				getString(R.string.real_name_auther),
				getString(R.string.edit), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each press hides the status tip and flips edit mode.
						tipLl.setVisibility(View.GONE);
						if (isEdit) {
							isEdit = false;
							setEditbale(false);
							// Leaving edit mode reapplies the fetched record. Typed changes are
							// discarded and the layout returns to the state its AuditStatus gives.
							setView();
						} else {
							isEdit = true;
							setEditbale(true);
						}
					}
				});

		init();
	}

	private void init() {
		nameEd = (EditText) findViewById(R.id.ed_real_name);
		idNumberEd = (EditText) findViewById(R.id.ed_id_number);
		takePhotoImg = (ImageView) findViewById(R.id.img_take_photo);
		autherStatusTv = (TextView) findViewById(R.id.tv_authe_status);
		tipLl = (LinearLayout) findViewById(R.id.ll_tip);
		setTipGonLl = (LinearLayout) findViewById(R.id.ll_visbale);
		submitBtn = (Button) findViewById(R.id.btn_submit);

		setTipGonLl.setOnClickListener(setTipVisableClick);
		submitBtn.setOnClickListener(subMitClick);

		// Fetched last, after every view and listener is bound, because setView writes to them.
		getUserInfo();
	}

	View.OnClickListener subMitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			HashMap<String, String> map = new HashMap<String, String>();
			name = nameEd.getText().toString().trim();
			idNumber = idNumberEd.getText().toString().trim();
			if (ExampleUtil.isEmpty(name)) {
				Toast.makeText(RealNameAuth.this, "请输入真实姓名",
						Toast.LENGTH_LONG).show();
			} else if (ExampleUtil.isEmpty(idNumber)||idNumber.length() != 18) {
				Toast.makeText(RealNameAuth.this, "请输入正确的身份证号",
						Toast.LENGTH_LONG).show();
			} else {
				map.put("OwnerName", name);
				map.put("UserIdCard", idNumber);
				// In a first submission a new photo is required. In edit mode the photo already on
				// the server may stand in for it.
				if (!isEdit) {
					if (userHeadBitmap != null) {
						map.put("AuthenticationUrl",
								BitmapUtils.bitmapToBase64(userHeadBitmap));
					} else {
						Toast.makeText(RealNameAuth.this, "请拍摄手持身份证照片",
								Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					 if (userHeadBitmap == null
							 && ExampleUtil.isEmpty(go.AuthenticationUrl)) {
						Toast.makeText(RealNameAuth.this, "请拍摄手持身份证照片",
								Toast.LENGTH_LONG).show();
						return;
					}else if (userHeadBitmap != null) {
						map.put("AuthenticationUrl",
								BitmapUtils.bitmapToBase64(userHeadBitmap));
					}
				}

				sendData(map);
			}
		}
	};

	/**
	 * Attached to the photo only while the form is editable; setEditbale removes it otherwise.
	 */
	View.OnClickListener imgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popup(RealNameAuth.this);
		}
	};

	View.OnClickListener setTipVisableClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tipLl.setVisibility(View.GONE);
		}
	};

	private void sendData(HashMap<String, String> map) {
		VolleyHelper.postWithCircle(SEND_INFO_TAG,
				ConstantUtil.SEND_GOODS_OWNER_AUTH_INFO, map,
				new VolleyListener(this) {

					@Override
					public void success(String date,String obj) {
						Toast.makeText(RealNameAuth.this, "数据提交成功，请耐心等待审核",
								Toast.LENGTH_LONG).show();
						// Reloading makes setView show the status the server now reports for the
						// submission.
						getUserInfo();
					}

					@Override
					public void error(String error) {
						Toast.makeText(RealNameAuth.this, error,
								Toast.LENGTH_LONG).show();
					}
				}, true);
	}

	@Override
	protected void onCaptureComplete(File captureFile) {
		if (captureFile != null) {
			// Resized through ImageUtil, then compressed by BitmapUtils.comp, before it becomes
			// the bitmap that is submitted as Base64.
			Bitmap bmp = ImageUtil.getResizedImage(
					captureFile.getAbsolutePath(), null, 500, true, 0);
			bmp = BitmapUtils.comp(bmp);
			Log.d("dogoing", captureFile.getAbsolutePath());

			setBitmap(bmp);
		}
	}

	@Override
	protected void onGalleryComplete(String path) {
		if (path != null) {
			Bitmap bmp = ImageUtil.getResizedImage(path, null, 500, true, 0);
			bmp = BitmapUtils.comp(bmp);
			Log.d("dogoing", "-->" + path);
			setBitmap(bmp);
		}
	}

	private void setBitmap(Bitmap bitmap) {
		userHeadBitmap = bitmap;
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			takePhotoImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			takePhotoImg.setBackground(new BitmapDrawable(bitmap));
		}
	}

	private void getUserInfo() {
		VolleyHelper.getWithCircle(GET_INFO_TAG,
				ConstantUtil.GET_GOODS_OWNER_AUTH, new VolleyListener(this) {

					public void success(String date,String obj) {
						go = new GoodsOwner();
						go = GoodsOwner.StringToEntity(obj);

						setView();
					}

					public void error(String error) {
						// The "isAuth" flag is set to true even when loading fails. Cancel unlocks
						// the form, hides the right button and closes the screen.
						PreferencesUtil.putBoolean("isAuth", true);
						SelfDialog.getInstance().show(context,
								error + "请稍后再试", "重试", "取消",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										getUserInfo();

									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										setEditbale(true);
										rightBtn.setVisibility(View.GONE);
										finish();

									}
								});
					}
				}, false);
	}

	private void setView() {
		// A null Id means no record exists yet, so the form stays open for a first entry and none
		// of the status rules apply.
		if (go.Id != null) {
			nameEd.setText(ExampleUtil.EmptyStringFormat(go.OwnerName));
			idNumberEd.setText(ExampleUtil.EmptyStringFormat(go.UserIdCard));
			// The check also rejects the literal text "null" as well as a real null.
			if (go.AuthenticationUrl != null
					&& !go.AuthenticationUrl.equals("null")) {
				// Stored under a key equal to the saved "UserName" preference value.
				PreferencesUtil.putString(PreferencesUtil.getString("UserName"), go.AuthenticationUrl);
				ImageManager.from(this).displayImage(takePhotoImg,
						go.AuthenticationUrl, R.drawable.idnumber);

			}
			// Status 1 shows the rejection reason and opens the form in edit mode. Statuses 2 and
			// 3 lock it and show the edit button. Any other value opens the form as a first
			// submission, with isEdit false, so a new photo is required.
			switch (go.AuditStatus) {
			case 1:
				tipLl.setVisibility(View.VISIBLE);
				PreferencesUtil.putBoolean("isAuth", true);
				autherStatusTv.setText("审核未通过："
						+ ExampleUtil.EmptyStringFormat(go.Reasons));
				setEditbale(true);
				isEdit = true;
				rightBtn.setVisibility(View.GONE);
				break;
			case 2:
				tipLl.setVisibility(View.VISIBLE);
				autherStatusTv.setText("已认证");
				PreferencesUtil.putBoolean("isAuth", true);
				setEditbale(false);
				isEdit = false;
				rightBtn.setVisibility(View.VISIBLE);
				break;
			case 3:
				PreferencesUtil.putBoolean("isAuth", true);
				tipLl.setVisibility(View.VISIBLE);
				autherStatusTv.setText("待审核");
				setEditbale(false);
				isEdit = false;
				rightBtn.setVisibility(View.VISIBLE);
				break;
			default:
				PreferencesUtil.putBoolean("isAuth", true);
				tipLl.setVisibility(View.VISIBLE);
				autherStatusTv.setText("未认证");
				rightBtn.setVisibility(View.GONE);
				setEditbale(true);
				isEdit = false;
				break;
			}
		} else {
			setEditbale(true);
		}
	}

	/**
	 * The parameter hides the field of the same name, so this method never changes the field
	 * isEdit. The right button stays visible in both branches; only its label changes.
	 */
	private void setEditbale(boolean isEdit) {
		if (isEdit) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText(getString(R.string.cancel));
			nameEd.setEnabled(true);
			idNumberEd.setEnabled(true);
			takePhotoImg.setOnClickListener(imgClick);
			submitBtn.setVisibility(View.VISIBLE);
		} else {

			rightBtn.setVisibility(View.VISIBLE);

			rightBtn.setText(getString(R.string.edit));
			nameEd.setEnabled(false);
			idNumberEd.setEnabled(false);
			takePhotoImg.setOnClickListener(null);
			submitBtn.setVisibility(View.GONE);
		}
	}

}
