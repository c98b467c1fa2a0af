/*
 * Builds the personal-centre screen, whose controls and click behaviour depend on login flags kept
 * in PreferencesUtil. setView reads those flags and switches between two layouts. When logged out,
 * the record and coupon areas open login and registration. When logged in, a logout button shows,
 * along with the header image. Actions that need an account go either through a plain isLogin
 * check with a prompt dialog, or through ApplicationHelp.logingAndAuthConfig, which continues via
 * authTrue. Login and registration are started for a result: a successful registration leads on to
 * login, and a successful login redraws the view.
 */
package com.user.dogoingforgoods.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.AddressBook;
import com.user.dogoingforgoods.activity.FeedBack;
import com.user.dogoingforgoods.activity.GetInvoice;
import com.user.dogoingforgoods.activity.Login;
import com.user.dogoingforgoods.activity.RealNameAuth;
import com.user.dogoingforgoods.activity.Regist;
import com.user.dogoingforgoods.application.ApplicationHelp;
import com.user.dogoingforgoods.application.GetIsAuthListener;
import com.user.dogoingforgoods.jpush.ExampleUtil;
import com.user.dogoingforgoods.utils.MLoad;
import com.user.dogoingforgoods.utils.PreferencesUtil;
import com.user.dogoingforgoods.utils.Update;
import com.user.dogoingforgoods.views.SelfDialog;

/**
 * 个人中心
 *
 */
public class UserCenter extends Fragment {

    private View view;

    private RelativeLayout recipientAddRl,senderAddRl,
            checkUpdateRl,feedBackRl,getInvoiceRl;
    private Button loginOutBtn;
    private LinearLayout realNameAuthRl,couponsLl,recordLl;
    private TextView recordNumTv,
            recordTv,couponsNumTv,
            couponsTv,loginTv,registTv;
    private ImageView headerImg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_center, container,false);
        // init must run after inflation because every lookup goes through view. It ends with
        // setView, so the first draw matches the stored login state.
        init();
        return view;
    }

    private void init(){
        realNameAuthRl = (LinearLayout) view.findViewById(R.id.rl_real_name_auther);
        recipientAddRl = (RelativeLayout) view.findViewById(R.id.rl_recipient_address);
        senderAddRl = (RelativeLayout) view.findViewById(R.id.rl_sender_address);
        checkUpdateRl = (RelativeLayout) view.findViewById(R.id.rl_check_update);
        feedBackRl = (RelativeLayout) view.findViewById(R.id.rl_feed_back);
        getInvoiceRl = (RelativeLayout) view.findViewById(R.id.rl_get_invoice);

        loginOutBtn = (Button) view.findViewById(R.id.btn_loging_out);

        couponsLl = (LinearLayout) view.findViewById(R.id.ll_coupons);
        recordLl = (LinearLayout) view.findViewById(R.id.ll_record);
        recordNumTv = (TextView) view.findViewById(R.id.tv_record_num);
        recordTv = (TextView) view.findViewById(R.id.tv_record);
        couponsNumTv = (TextView) view.findViewById(R.id.tv_coupons_num);
        couponsTv = (TextView) view.findViewById(R.id.tv_coupons);

        loginTv = (TextView) view.findViewById(R.id.tv_login);
        registTv = (TextView) view.findViewById(R.id.tv_regist);

        headerImg = (ImageView) view.findViewById(R.id.img_header);


        // These seven listeners never change. The record and coupon areas get their listeners in
        // setView, because those depend on login state.
        realNameAuthRl.setOnClickListener(rnaClick);
        recipientAddRl.setOnClickListener(raClick);
        senderAddRl.setOnClickListener(saClick);
        checkUpdateRl.setOnClickListener(cuClick);
        feedBackRl.setOnClickListener(fdClick);
        getInvoiceRl.setOnClickListener(gvClick);
        loginOutBtn.setOnClickListener(loginOutClick);

        setView();
    }

    /**
     * 真实姓名认证
     */
    View.OnClickListener rnaClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the login flag is checked here. The address and invoice actions go through
            // ApplicationHelp.logingAndAuthConfig instead.
            boolean isLogin = PreferencesUtil.getBoolean("isLogin",false);
            if(isLogin){
                //如果是登录状态的话，直接进行真实姓名认证界面
                startActivity(new Intent(getActivity(),RealNameAuth.class));
            }else{
                //如果是未登录状态的话，需要弹出对话框，让用户去登录
                SelfDialog.getInstance().show(getActivity(), "请先登录", "去登录", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Started for a result with LOGIN_COIDE, so a successful login
                                // returns to onActivityResult and redraws the view. The shared
                                // dialog is dismissed after the login screen is launched.
                                startActivityForResult(new Intent(getActivity(), Login.class),LOGIN_COIDE);
                                SelfDialog.getInstance().dismiss();
                            }
                        });
            }

        }
    };

    /**
     * 收货地址簿
     */
    View.OnClickListener raClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The address book opens only from authTrue, so nothing happens unless
            // logingAndAuthConfig reaches that callback. isSend false selects the receiving list;
            // the sender handler below passes true to the same screen.
            ApplicationHelp.logingAndAuthConfig(getActivity(), new GetIsAuthListener(getActivity()) {
                @Override
                public void authTrue() {
                    Intent intent = new Intent(getActivity(),AddressBook.class);
                    intent.putExtra("isSend", false);
                    startActivity(intent);
                }
            });
        }
    };

    /**
     * 发货地址簿
     */
    View.OnClickListener saClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ApplicationHelp.logingAndAuthConfig(getActivity(), new GetIsAuthListener(getActivity()) {
                @Override
                public void authTrue() {
                    Intent intent = new Intent(getActivity(),AddressBook.class);
                    intent.putExtra("isSend", true);
                    startActivity(intent);
                }
            });
        }
    };

    /**
     * 检查更新
     */
    View.OnClickListener cuClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the Update constructor is called here, and the new object is not stored.
            new Update(getActivity(),true);
        }
    };

    /**
     * 意见反馈
     */
    View.OnClickListener fdClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Feedback opens without any login check.
            startActivity(new Intent(getActivity(),FeedBack.class));
        }
    };
    /**
     * 索取发票
     */
    View.OnClickListener gvClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ApplicationHelp.logingAndAuthConfig(getActivity(), new GetIsAuthListener(getActivity()) {
                @Override
                public void authTrue() {
                    startActivity(new Intent(getActivity(),GetInvoice.class));
                }
            });
        }
    };

    /**
     * 退出登录
     */
    View.OnClickListener loginOutClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Logout clears the stored token and login flag, then calls ExampleUtil.setAlias. The
            // isAuth flag and UserName are left stored, so setView must test isLogin before it
            // reads isAuth.
            PreferencesUtil.putString("token", "");
            PreferencesUtil.putBoolean("isLogin", false);
            ExampleUtil.setAlias(getActivity());

            // Redraws in place, so the logged-out layout and its login and registration shortcuts
            // appear without leaving the screen.
            setView();
        }
    };

    public void setView(){
        // A missing flag counts as logged out.
        boolean isLogin = PreferencesUtil.getBoolean("isLogin",false);
        if(isLogin){
            loginTv.setVisibility(View.GONE);
            recordNumTv.setVisibility(View.VISIBLE);
            recordTv.setVisibility(View.VISIBLE);
            // view.VISIBLE reads the static View constant through the instance, so it equals
            // View.VISIBLE.
            loginOutBtn.setVisibility(view.VISIBLE);
            couponsNumTv.setVisibility(View.VISIBLE);
            couponsTv.setVisibility(View.VISIBLE);
            registTv.setVisibility(View.GONE);
            // The logged-out shortcuts to login and registration no longer apply.
            recordLl.setOnClickListener(null);
            couponsLl.setOnClickListener(null);

            // The header image loads only for authorised users, using a two-step lookup: the
            // stored UserName value is itself the preference key whose value is the image address.
            // A user who is logged in but not authorised keeps whatever image headerImg showed
            // before.
            boolean isAuth = PreferencesUtil.getBoolean("isAuth",false);
            if(isAuth){
                ImageLoader.getInstance().displayImage(
                        PreferencesUtil.getString(PreferencesUtil.getString("UserName")),
                        headerImg, MLoad.getInstance().optionsUser);
            }

        }else{
            loginTv.setVisibility(View.VISIBLE);
            recordNumTv.setVisibility(View.GONE);
            recordTv.setVisibility(View.GONE);
            // When logged out, the record and coupon areas act as shortcuts to login and
            // registration. These listeners are attached only here, and removed when logged in.
            recordLl.setOnClickListener(recordClick);
            couponsLl.setOnClickListener(couponsClick);
            loginOutBtn.setVisibility(view.GONE);
            couponsNumTv.setVisibility(View.GONE);
            registTv.setVisibility(View.VISIBLE);
            couponsTv.setVisibility(View.GONE);
            // Resetting to the default portrait clears any image loaded while logged in.
            headerImg.setImageResource(R.drawable.head_portrait);

        }
    }

    View.OnClickListener recordClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(getActivity(), Login.class),LOGIN_COIDE);
        }
    };

    View.OnClickListener couponsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(getActivity(), Regist.class),REGIST_CODE);
        }
    };
    /**
     * Request codes for startActivityForResult. Results of activities started from this fragment
     * return to its onActivityResult with the same code, so the two values must differ for the
     * switch there to tell login from registration.
     */
    public static final int LOGIN_COIDE = 0,REGIST_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOGIN_COIDE:
                // Any other result, such as a cancel, leaves the view as it was.
                if (resultCode == Activity.RESULT_OK) {
                    setView();
                }
                break;

            case REGIST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful registration, the login screen opens with LOGIN_COIDE, so
                    // the view is redrawn only once that login also returns RESULT_OK. Any other
                    // registration result leaves everything as it was.
                    startActivityForResult(new Intent(getActivity(), Login.class), LOGIN_COIDE);
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is paired with the onPageEnd call in onPause and must match it.
        MobclickAgent.onPageStart("个人中心");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人中心");
        MobclickAgent.onPause(getActivity());
    }

}
