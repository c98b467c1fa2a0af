/*
 * Sends GET and POST calls through Volley and reports each outcome to a VolleyListener. Every
 * method removes any request registered under the caller's TAG, builds a request, tags it with the
 * same TAG and hands it to the application's shared queue. The response callback turns a parsed
 * reply into success or error. Except for the three-argument getWithCircle, which reads a status
 * code itself, a reply is judged by AnalyzeJson.isSuccess: success receives
 * AnalyzeJson.getDateTimeNow and getData, and failure receives JsonString.codeToMessage or a fixed
 * network-error text. The WithCircle variants show the singleton CircleDialog before queuing and
 * dismiss it in both callbacks.
 */
package com.user.dogoingforgoods.internet;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.application.DoGoingForGoodsApplication;
import com.user.dogoingforgoods.constant.JsonString;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.views.CircleDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley网络连接工具
 */
public class VolleyHelper {

    /**
     * Posts params as a JSON body without a loading dialog; the map takes Object values, so
     * numbers and booleans keep their JSON types instead of becoming strings.
     */
    public static void post(final String TAG, String url, HashMap<String, Object> params, final VolleyListener listener) {
        // Removal happens before the new request is tagged and added, so at most one request per
        // TAG is handed in through this class at a time.
        DoGoingForGoodsApplication.removeRequest(TAG);
        Log.e("VolleyHelper", url + params.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("VolleyHelper", response.toString());
                if (response != null) {
                    // A reply that parsed as JSON can still be a server-side failure, so the code
                    // result decides between success and a translated error message.
                    if (AnalyzeJson.isSuccess(response))
                        listener.success(AnalyzeJson.getDateTimeNow(response), AnalyzeJson.getData(response));
                    else
                        listener.error(JsonString.codeToMessage(response));
                } else {
                    listener.error("网络错误，请稍后再试。");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every transport failure (timeout, no connection, HTTP error status) collapses
                // into the same generic text; the VolleyError itself is not passed on.
                listener.error("网络错误，请稍后再试。");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it performs the request, so the token is read from
                // preferences at send time rather than when post was called.
                HashMap<String, String> mapHeader = new HashMap<String, String>();
                mapHeader.put("Token", PreferencesUtil.getString("token"));
                String version = getVersionName();
                if (version != null && !version.equals(""))
                    mapHeader.put("AppId", "1.1." + version);
                return mapHeader;
            }
        };

        // The tag must be set before queuing because removeRequest in a later call finds earlier
        // requests by this same TAG.
        jsonObjRequest.setTag(TAG);
        DoGoingForGoodsApplication.addRequest(jsonObjRequest);
    }

    /**
     * Same flow as post, but with String-only params and a loading dialog whose isCancel flag is
     * passed straight to CircleDialog.showDialog.
     */
    public static void postWithCircle(final String TAG, String url, HashMap<String, String> params, final VolleyListener listener, boolean isCancel) {
        DoGoingForGoodsApplication.removeRequest(TAG);
        Log.e("startVolley", "START!" + new JSONObject(params).toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissing first means the dialog closes even if the listener callback below
                // throws.
                CircleDialog.getInstance().dismiss();
                Log.e("VolleyHelper", response.toString());
                if (response != null) {
                    if (AnalyzeJson.isSuccess(response))
                        listener.success(AnalyzeJson.getDateTimeNow(response), AnalyzeJson.getData(response));
                    else
                        listener.error(JsonString.codeToMessage(response));
                } else {
                    listener.error("网络错误，请稍后再试。");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CircleDialog.getInstance().dismiss();
                listener.error("网络错误，请稍后再试。");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> mapHeader = new HashMap<String, String>();
                mapHeader.put("Token", PreferencesUtil.getString("token"));
                String version = getVersionName();
                if (version != null && !version.equals(""))
                    mapHeader.put("AppId", "1.1." + version);
                return mapHeader;
            }
        };
        // The dialog needs listener.context, so callers of the WithCircle variants must build the
        // listener with a usable Context; it is shown before the request is queued.
        CircleDialog.getInstance().showDialog(listener.context, listener.context.getString(R.string.loading), isCancel);
        jsonObjRequest.setTag(TAG);
        DoGoingForGoodsApplication.addRequest(jsonObjRequest);
    }


    /**
     * Plain GET without a dialog; the reply arrives as text and is parsed here instead of by
     * Volley.
     */
    public static void get(final String TAG, String url, final VolleyListener listener) {
        DoGoingForGoodsApplication.removeRequest(TAG);
        Log.e("dogoing", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("dogoing", response);
                        // StringRequest delivers raw text, and a body that
                        // AnalyzeJson.toJSONObject cannot turn into an object falls through to the
                        // null branch and the generic network message.
                        JSONObject jsonObject = AnalyzeJson.toJSONObject(response);
                        if (jsonObject != null) {
                            if (AnalyzeJson.isSuccess(jsonObject))
                                listener.success(AnalyzeJson.getDateTimeNow(jsonObject), AnalyzeJson.getData(jsonObject));
                            else
                                listener.error(JsonString.codeToMessage(jsonObject));
                        } else {
                            listener.error("网络错误，请稍后再试。");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.error("网络错误，请稍后再试。");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> mapHeader = new HashMap<String, String>();
                mapHeader.put("Token", PreferencesUtil.getString("token"));
                String version = getVersionName();
                if (version != null && !version.equals(""))
                    mapHeader.put("AppId", "1.1." + version);
                return mapHeader;
            }
        };
        stringRequest.setTag(TAG);
        DoGoingForGoodsApplication.addRequest(stringRequest);
    }

    /**
     * GET with a loading dialog; isCancle is forwarded to showDialog unchanged.
     */
    public static void getWithCircle(final String TAG, String url, final VolleyListener listener, boolean isCancle) {
        DoGoingForGoodsApplication.removeRequest(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("VolleyHelper", response);
                        CircleDialog.getInstance().dismiss();
                        JSONObject jsonObject = AnalyzeJson.toJSONObject(response);
                        if (jsonObject != null) {
                            if (AnalyzeJson.isSuccess(jsonObject))
                                listener.success(AnalyzeJson.getDateTimeNow(jsonObject), AnalyzeJson.getData(jsonObject));
                            else
                                listener.error(JsonString.codeToMessage(jsonObject));
                        } else {
                            // An unparseable body gets a server-side apology here, while transport
                            // failures below keep the network-error text, so the user can tell the
                            // two cases apart.
                            listener.error("很抱歉！服务器走神儿了：（请稍后再试。");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CircleDialog.getInstance().dismiss();
                listener.error("网络错误，请稍后再试。");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> mapHeader = new HashMap<String, String>();
                mapHeader.put("Token", PreferencesUtil.getString("token"));
                String version = getVersionName();
                if (version != null && !version.equals(""))
                    mapHeader.put("AppId", "1.1." + version);
                return mapHeader;
            }
        };
        CircleDialog.getInstance().showDialog(listener.context, listener.context.getString(R.string.loading), isCancle);
        stringRequest.setTag(TAG);
        DoGoingForGoodsApplication.addRequest(stringRequest);
    }

    /**
     * GET whose headers carry only the token, with no AppId.
     */
    public static void get(final String TAG, String url, boolean hasAppid, final VolleyListener listener) {
        DoGoingForGoodsApplication.removeRequest(TAG);
        Log.e("dogoing", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("dogoing", response);
                        JSONObject jsonObject = AnalyzeJson.toJSONObject(response);
                        if (jsonObject != null) {
                            if (AnalyzeJson.isSuccess(jsonObject))
                                listener.success(AnalyzeJson.getDateTimeNow(jsonObject), AnalyzeJson.getData(jsonObject));
                            else
                                listener.error(JsonString.codeToMessage(jsonObject));
                        } else {
                            listener.error("网络错误，请稍后再试。");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.error("网络错误，请稍后再试。");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> mapHeader = new HashMap<String, String>();
                mapHeader.put("Token", PreferencesUtil.getString("token"));
                return mapHeader;
            }
        };
        stringRequest.setTag(TAG);
        DoGoingForGoodsApplication.addRequest(stringRequest);
    }


    /**
     * POST with Object-valued params and a loading dialog that is always shown with false as its
     * cancel flag.
     */
    public static void postWithCircle(final String TAG, String url, HashMap<String, Object> params, final VolleyListener listener) {
        DoGoingForGoodsApplication.removeRequest(TAG);
        Log.e("startVolley", "START!" + params.toString());
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CircleDialog.getInstance().dismiss();
                Log.e("VolleyHelper", response.toString());
                if (response != null) {
                    if (AnalyzeJson.isSuccess(response))
                        listener.success(AnalyzeJson.getDateTimeNow(response), AnalyzeJson.getData(response));
                    else
                        listener.error(JsonString.codeToMessage(response));
                } else {
                    listener.error("网络错误，请稍后再试。");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CircleDialog.getInstance().dismiss();
                listener.error("网络错误，请稍后再试。");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> mapHeader = new HashMap<String, String>();
                mapHeader.put("Token", PreferencesUtil.getString("token"));
                String version = getVersionName();
                if (version != null && !version.equals(""))
                    mapHeader.put("AppId", "1.1." + version);
                return mapHeader;
            }
        };
        // The fixed false here is what separates this overload from the isCancel version above.
        CircleDialog.getInstance().showDialog(listener.context, listener.context.getString(R.string.loading), false);
        jsonObjRequest.setTag(TAG);
        DoGoingForGoodsApplication.addRequest(jsonObjRequest);
    }

    /**
     * GET for a service whose reply uses its own status/result shape rather than the app server's,
     * so AnalyzeJson and codeToMessage are bypassed; no getHeaders override is given, so no Token
     * or AppId header is added.
     */
    public static void getWithCircle(final String TAG, String url, final VolleyListener listener) {
        Log.d("dogoing",url);
        DoGoingForGoodsApplication.removeRequest(TAG);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("VolleyHelper", response);
                        CircleDialog.getInstance().dismiss();
                        JSONObject jsonObject = AnalyzeJson.toJSONObject(response);
                        if (jsonObject != null) {
                            // org.json optInt returns 0 for a missing or non-numeric "status", so
                            // such a reply is also treated as success. For
                            // {"status":0,"result":{...}}, success receives a fixed text in the
                            // first slot and the result serialized as a string in the second.
                            if (jsonObject.optInt("status") == 0)
                                listener.success("地理位置解析成功", jsonObject.optString("result"));
                            else
                                listener.error("地理位置解析失败");
                        } else {
                            listener.error("很抱歉！服务器走神儿了：（请稍后再试。");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CircleDialog.getInstance().dismiss();
                listener.error("网络错误，请稍后再试。");
            }
        });
        CircleDialog.getInstance().showDialog(listener.context, listener.context.getString(R.string.loading), false);
        stringRequest.setTag(TAG);
        DoGoingForGoodsApplication.addRequest(stringRequest);
    }

    /**
     * Looks up the installed package's versionName for the AppId header; returns "" if the package
     * lookup throws, and can return null when the manifest sets no versionName, which is why
     * callers check both.
     */
    private static String getVersionName() {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = DoGoingForGoodsApplication.context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(DoGoingForGoodsApplication.context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
