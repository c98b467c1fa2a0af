/*
 * Home screen fragment that inflates fragment_main, starts circle_anim on the circle image, and
 * makes that image the entry point to SendGoods. Taps pass through
 * ApplicationHelp.logingAndAuthConfig, and page start and end are reported to the analytics agent
 * in onResume and onPause.
 */
package com.user.dogoingforgoods.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.user.dogoingforgoods.R;
import com.user.dogoingforgoods.activity.SendGoods;
import com.user.dogoingforgoods.application.ApplicationHelp;
import com.user.dogoingforgoods.application.GetIsAuthListener;

public class Main extends Fragment{
	private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.fragment_main, container, false);
    	init();
    	return view;
    }
    ImageView circleImg;
    private void init(){
    	circleImg = (ImageView) view.findViewById(R.id.circle);
    	Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.circle_anim);
    	// The animation starts each time the view is created, because init() runs from
    	// onCreateView.
    	circleImg.startAnimation(anim);
    	circleImg.setOnClickListener(sendGoodsClick);
    }
   View.OnClickListener sendGoodsClick = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// The launch happens only inside the authTrue callback, so whether SendGoods opens is
		// decided by logingAndAuthConfig.
		ApplicationHelp.logingAndAuthConfig(getActivity(), new GetIsAuthListener(getActivity()) {
			
			@Override
			public void authTrue() {
				// Request code 1004 identifies this launch. This fragment has no onActivityResult,
				// so any result is left to other handlers.
				startActivityForResult(new Intent(getActivity(), SendGoods.class), 1004);
			}
		});
	}
};
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("\u4e3b\u9875"); 
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("\u4e3b\u9875");
    	MobclickAgent.onPause(getActivity());
    }
}
