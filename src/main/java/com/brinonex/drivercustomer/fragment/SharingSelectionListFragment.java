/*
 * Shows a panel of share targets and sends the app's share text to Sina Weibo, WeChat or WeChat
 * Moments through MainActivity. onCreateView binds the buttons and the message layout.
 * onActivityCreated then applies willShowMsgLayout to that layout and stores the path of the app
 * icon copied to the device. Each way of dismissing the panel calls cancelSharing, which only
 * hides the root view.
 */
package com.brinonex.drivercustomer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;

public class SharingSelectionListFragment extends Fragment
{
    // GUI Variables
	private Button btnClose;
	private Button btnShareToSinaWeibo;
	private Button btnShareToWechat;
	private Button btnShareToWechatMoments;
	private RelativeLayout txtMsgLayout;
	/**
	 * Public so the host can set it before the activity is created; it is read only in
	 * onActivityCreated, so a later change has no effect until that callback runs again.
	 */
	public boolean willShowMsgLayout = false;
	private String shareImagePath;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // txtMsgLayout is already bound because onCreateView runs before onActivityCreated; GONE
        // rather than INVISIBLE lets the rest of the panel take the freed space.
        if (this.willShowMsgLayout) {
        	this.txtMsgLayout.setVisibility(View.VISIBLE);
        } else {
        	this.txtMsgLayout.setVisibility(View.GONE);
        }
        
        
        /*
         * Put the app logo image on the device and keep its path for sharing
         */
        shareImagePath = ((MainActivity)getActivity()).copyCouponImageToDevice(R.drawable.user_appicon, "AppLogoImages", "user_appicon");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sharing_selection_list_fragment, container, false);
        
        // Taps on the background outside the buttons dismiss the panel, the same as the close
        // button.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clicking outside the list cancels sharing
            	cancelSharing();
            }
        });
        
        btnClose = (Button)rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	cancelSharing();
            }
        });
        
        btnShareToSinaWeibo = (Button)rootView.findViewById(R.id.btnShareToSinaWeibo);
        btnShareToSinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				// Only the Weibo share passes the stored image path; the two WeChat targets
				// receive text alone.
				String content = getResources().getString(R.string.sharing_content_app);
                ((MainActivity)getActivity()).shareToSinaWeibo(content, shareImagePath);
            }
        });
        
        btnShareToWechat = (Button)rootView.findViewById(R.id.btnShareToWechat);
        btnShareToWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				String content = getResources().getString(R.string.sharing_content_app);
                ((MainActivity)getActivity()).shareToWechat(content);
            }
        });
        
        btnShareToWechatMoments = (Button)rootView.findViewById(R.id.btnShareToWechatMoments);
        btnShareToWechatMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
				String content = getResources().getString(R.string.sharing_content_app);
                ((MainActivity)getActivity()).shareToWechatMoments(content);
            }
        });
        
        txtMsgLayout = (RelativeLayout)rootView.findViewById(R.id.txtMsgLayout);
        
        return rootView;
    }
    
    /**
     * Hides the root view instead of removing the fragment, so the fragment and its stored image
     * path stay in place and the panel can be shown again by making the view visible. getView()
     * returns a view only between onCreateView and onDestroyView.
     */
    public void cancelSharing() {
    	this.getView().setVisibility(View.GONE);
    }
}
