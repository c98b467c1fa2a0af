/*
 * Checks for a newer app version and, if the user agrees, downloads and installs it. Construction
 * reads the installed versionName, queries the server through VolleyHelper, parses the JSON reply
 * and compares dotted versions in isNeedUpdate. Results go as messages to the Handler, which shows
 * a forced or an optional update dialog, or a failure toast. Accepting starts downloadApk: a
 * worker thread saves the APK to external storage, requires its signatures to match the installed
 * package, then opens the system installer. isNeedTip decides whether the check speaks up on "no
 * update" and on failures.
 */
package com.user.dogoingforgoods.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.constant.ConstantUtil;
import com.user.dogoingforgoods.internet.VolleyHelper;
import com.user.dogoingforgoods.internet.VolleyListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.views.CircleDialog;
import com.user.dogoingforgoods.views.SelfAlert;
import com.user.dogoingforgoods.views.SelfDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class Update {
	
	/**
	 * Message codes read by handler: UPDATA_CLIENT opens the update dialog, GET_UNDATAINFO_ERROR
	 * shows a toast only when isNeedTip is set, and DOWN_ERROR always shows a toast.
	 */
	private final int UPDATA_CLIENT = 0;
	
	private final int GET_UNDATAINFO_ERROR = 1;
	
	private final int DOWN_ERROR = 2;
	
	/**
	 * Set from "Compel" in the server reply. A value of 1 picks the single-button alert with no
	 * way to skip; any other value, including 0 for a missing key, picks the two-button dialog.
	 */
	private int isMustUpdate = 0;//0--不强制 1--强制
	
	/**
	 * Set from "Version" and expected as three dot-separated integers, since isNeedUpdate indexes
	 * parts 0 to 2.
	 */
	private String serverVersion ="";
	
	private String description="";
	
	/**
	 * Set from "DownloadUrl" on the network callback and read later by the download thread.
	 */
	private String apkDownLoad = "";
	
	/**
	 * When false the check runs silently: "already latest", empty reply, network error and
	 * fetch-failure notices are skipped, but a failed download still shows its toast.
	 */
	private boolean isNeedTip = false;

	private Context context;

	public static final String TAG = "CHECK_UPDATE";
	/**
	 * The check starts at once, and the same context is later used to build dialogs and to start
	 * the installer activity.
	 */
	public Update(Context context,boolean isNeedTip){
		this.context = context;
		this.isNeedTip = isNeedTip;		
		checkUpdate();
	}

	// 获取当前客户端版本信息
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(context
				.getPackageName(), 0);
		// versionName can be null when the manifest sets none; checkUpdate treats null or empty as
		// "cannot read version" and skips the request.
		return packInfo.versionName;
	}

	/**
	 * 返回File对象，就是APK文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Reached only when external storage is mounted; otherwise null is returned, which
			// hasSameSignature treats as a failed check.
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// A fixed file name, so each download overwrites the previous one.
			File file = new File(Environment.getExternalStorageDirectory(),
					"dogoingforcar.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			// The streams are closed whether the copy finishes or throws, and any exception still
			// reaches the caller.
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// total is the running count of bytes written, used as the bar position against
				// the Content-Length max; a 3072-byte file read in 1024-byte chunks reports 1024,
				// 2048, then 3072.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				bis.close();
				is.close();
			}
			return file;
		} else {
			return null;
		}
	}
	
	
	/**
	 * 检查更新
	 */
	private void checkUpdate(){
		try {
			// An unreadable local version means there is nothing to compare, so no request is
			// made.
			if(TextUtils.isEmpty(getVersionName())){
				if(isNeedTip){
					ExampleUtil.showToast("暂时无法获取版本号！",context);
				}
				
			}else{
				// The loading dialog opened here is closed first thing in both success and error.
				CircleDialog.getInstance().showDialog(context, context.getResources().getString(R.string.loading), true);
				VolleyHelper.get(TAG, String.format(ConstantUtil.CHECK_UPDATE, "2"), true, new VolleyListener(context){

					@Override
					public void success(String msg, String obj) {
						CircleDialog.getInstance().dismiss();
						if(!ExampleUtil.isEmpty(obj)){
							try {
								// optString gives "" and optInt gives 0 for a missing key, so a
								// reply without "Compel" counts as an optional update.
								JSONObject jb = new JSONObject(obj);
								serverVersion = jb.optString("Version");
								description = jb.optString("Log");
								isMustUpdate = jb.optInt("Compel");
								apkDownLoad = jb.optString("DownloadUrl");
							} catch (Exception e) {
								e.printStackTrace();
								// A malformed reply is reported as a fetch failure, and return
								// skips the version comparison.
								handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
								return;
							}
							try {
								// A server or local version not in x.y.z form makes isNeedUpdate
								// throw; the catch below reports it as a fetch failure.
								if (!isNeedUpdate(serverVersion,getVersionName())){
									Log.i("cwddd_update","版本号相同无需升级");
									if(isNeedTip){
										ExampleUtil.showToast("已是最新版本",context);
									}
								}else{
									Log.i("cwddd_update","版本号不同 ,提示用户升级 ");
									Message msgs = new Message();
									msgs.what = UPDATA_CLIENT;
									handler.sendMessage(msgs);
								}
							} catch (Exception e) {
								Message msgs = new Message();
								msgs.what = GET_UNDATAINFO_ERROR;
								handler.sendMessage(msgs);
								e.printStackTrace();
							}							
						}else{
							if(isNeedTip){
								SelfAlert.getInstance().show(context, "检查更新失败！");
							}
						}
						
					}

					@Override
					public void error(String _msg) {
						CircleDialog.getInstance().dismiss();
						if(isNeedTip){
							SelfAlert.getInstance().show(context, _msg);
						}						
					}
					
				});
			}
		} catch (Resources.NotFoundException e) {		
			// Only a missing loading string ends here; it is printed and the user sees nothing.
			e.printStackTrace();
		} catch (Exception e) {
			// Other failures, such as the package lookup in getVersionName, are reported to the
			// user as a fetch failure through the handler.
			Message msg = new Message();
			msg.what = GET_UNDATAINFO_ERROR;
			handler.sendMessage(msg);
			e.printStackTrace();
		}		
	}

	/*
	 * 弹出对话框通知用户更新程序
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setTitle("版本升级");
		builer.setMessage(description);
		// Forced update: the non-cancelable alert's only button starts the download, so the user
		// cannot continue without updating.
		if(isMustUpdate == 1){
			SelfAlert.getInstance().show(context, description, new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					downLoadApk();
					SelfAlert.getInstance().dismiss();
				}});
		}else{
			// Optional update: confirm closes the dialog and downloads, and cancel only closes it.
			SelfDialog.getInstance().show(context, description , "确认安装", "取消", new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						SelfDialog.getInstance().dismiss();
						downLoadApk();
					}},new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							SelfDialog.getInstance().dismiss();
						}});
				
		}
	}

	/**
	 * 从服务器中下载APK
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the bar stays until the worker thread dismisses it on success or on
		// failure.
		pd.setCancelable(false);
		pd.setMessage("正在下载更新");
		// Storage is checked before the bar is shown, so an unmounted card only shows a toast.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// sdcard未挂载或不可用
			Toast.makeText(context, "未找到SD卡", Toast.LENGTH_SHORT).show();
			return;
		} else {
			pd.show();

			// The download runs off the UI thread. Errors from any step go to the catch, which
			// reports DOWN_ERROR through handler.
			new Thread() {
				@Override
				public void run() {
					try {
						File file = getFileFromServer(apkDownLoad, pd);
						sleep(3000);
						// A null file (storage gone) or a signature mismatch deletes any saved
						// file and throws, so install is skipped and the failure toast shows.
						if (!hasSameSignature(file)) {
							if (file != null) {
								file.delete();
							}
							throw new Exception("签名校验失败");
						}
						installApk(file);
						pd.dismiss(); // 结束掉进度条对话框
					} catch (Exception e) {
						pd.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	// 校验下载的apk与当前应用签名一致
	private boolean hasSameSignature(File file) {
		// null comes from getFileFromServer when storage is not mounted.
		if (file == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo gives null when the file cannot be parsed as an APK, and an APK
		// with no signatures cannot match, so both fail.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so both packages need the same signers in
			// the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	
	/**
	 * A Handler made with no Looper argument binds to the thread that creates this object, so
	 * Update must be constructed on a Looper thread. The dialogs and toasts then run there, even
	 * when the message comes from the download thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();

				break;
			case GET_UNDATAINFO_ERROR:
				// 服务器超时
				if(isNeedTip){
					Toast.makeText(context, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				}				
				break;
			case DOWN_ERROR:
				// 下载apk失败
				Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * 从网址获取页面内容
	 */
	private String getUpdate(String modedUrl) {
		// Returns the whole response decoded as GB2312, or "" on any error, which is printed.
		String strs = "";
		try {
			URL url = new URL(modedUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);// 设置超时间为3秒
			InputStream inStream = conn.getInputStream();
			BufferedReader bin = new BufferedReader(new InputStreamReader(
					inStream,"GB2312"));
			StringBuffer sb=new StringBuffer();

			String s ;
			// readLine drops line endings, so the lines are joined with no separator.
			while((s=bin.readLine())!=null){
				sb.append(s);
			}
			strs = sb.toString();
		
		} catch (Exception e) {
			System.out.println("update_Exception:" + e);
		}
	   return strs;
	}
	
	/**
	 * Returns true only when the server version is strictly newer, comparing major, then minor,
	 * then patch as integers. With server "1.2.10" and local "1.2.9", the first two parts are
	 * equal and 9 < 10 gives true. With server "1.3.0" and local "1.10.0", 10 != 3 and 10 < 3 is
	 * false, so no update. Parts after the third are ignored.
	 */
	private boolean isNeedUpdate(String getVersion,String thisVersion){
		Log.d("dogoing", getVersion+"--->"+thisVersion);
		boolean isNeedUpdate = false;
		// Null, the literal "null" or an empty string on either side means no update, and no
		// parsing is tried.
		if(getVersion==null|| thisVersion==null||getVersion.equals("null")||thisVersion.equals("null")||getVersion.equals("")||thisVersion.equals("")){
			return isNeedUpdate;
		}
		String[] getVersionAry = getVersion.split("[.]");
		int getVersion1 = Integer.parseInt(getVersionAry[0]);
		int getVersion2 = Integer.parseInt(getVersionAry[1]);
		int getVersion3 = Integer.parseInt(getVersionAry[2]);
		
		String[] thisVersionAry = thisVersion.split("[.]");
		int thisVersion1 = Integer.parseInt(thisVersionAry[0]);
		int thisVersion2 = Integer.parseInt(thisVersionAry[1]);
		int thisVersion3 = Integer.parseInt(thisVersionAry[2]);
		
		// 按主、次、修订号依次比较
		if(thisVersion1 != getVersion1){
			isNeedUpdate = thisVersion1 < getVersion1;
		}else if(thisVersion2 != getVersion2){
			isNeedUpdate = thisVersion2 < getVersion2;
		}else{
			isNeedUpdate = thisVersion3 < getVersion3;
		}
		return isNeedUpdate;
	}
}
