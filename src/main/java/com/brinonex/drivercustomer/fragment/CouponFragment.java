/*
 * Shows one coupon with a slide-to-use bar and share buttons, and applies the coupon once the bar
 * is dragged to its far end. The public coupon field must be set before the view is created,
 * because onCreateView reads its image and discount straight away. onCreateView wires the seek
 * bar, picks the share text from the discount and hooks the share buttons to MainActivity.
 * useCoupon then binds the coupon to the current order and sends the apply request.
 */
package com.brinonex.drivercustomer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.PriceManager;
import com.brinonex.manager.RecordManager;
import com.brinonex.model.Coupon;
import com.brinonex.model.Record;

public class CouponFragment extends BaseFragment {
	/**
	 * Set by the caller before onCreateView; a null value fails on the first field read there.
	 */
	public Coupon coupon = null;
	private Button btnBack = null;
	private ImageView couponImageView = null;
	private SeekBar useCouponSeekBar = null;
	private TextView useCouponTextView = null;
	
	private String shareContentString = null;
	private String shareContentImagePath = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
    }    
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        View view = inflater.inflate(R.layout.coupon_fragment, container, false); 
        fragmentTitle=getResources().getString(R.string.coupon);
        
        // An empty listener makes the root clickable, so taps on its background are consumed
        // instead of reaching views behind this fragment.
        view.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {}
		});  
        
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				((MainActivity)getActivity()).back();
			}
		});
		
		couponImageView = (ImageView) view.findViewById(R.id.couponImageView);
		// -1 means no bundled image, and the image view is left as inflated.
		if (coupon.imageLocalResourceId != -1) {
			couponImageView.setImageResource(coupon.imageLocalResourceId);
		}
		
		useCouponSeekBar = (SeekBar) view.findViewById(R.id.useCouponSeekBar);
		// The bar rests at 5, the lower bound the listener enforces; it is set before the listener
		// is attached, so no callback fires here.
		useCouponSeekBar.setProgress(5);
		useCouponSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Releasing past 95 counts as a completed slide: the bar is pinned at 95 and the
			// coupon is applied. Any other release, for example at 60, snaps back to 5.
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar.getProgress() > 95) {
					seekBar.setProgress(95);
					useCoupon();
				} else {
					seekBar.setProgress(5);
				}
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps progress within 5..96 while dragging. The text fades as the thumb moves
				// right: alpha = (100 - progress) / 100, so 5 gives 0.95 and 50 gives 0.5.
				if (progress > 95) {
					seekBar.setProgress(96);
				} else if (progress < 5) {
					seekBar.setProgress(5);
				}
				float textAplpha = (100 - seekBar.getProgress()) / 100.0f;
				AlphaAnimation alpha = new AlphaAnimation(textAplpha, textAplpha);
		        alpha.setDuration(0); // Make animation instant
		        alpha.setFillAfter(true); // Tell it to persist after the animation ends
		        // useCouponTextView is assigned further down in onCreateView, which finishes
		        // before any drag can deliver this callback.
		        useCouponTextView.startAnimation(alpha);
			}
		});
		
		useCouponTextView = (TextView) view.findViewById(R.id.useCouponTextView);
		
		// Generic app text is the default; discounts of 5 and 10 get their own text and have their
		// coupon image copied to the device. discountAmount must parse as an integer, or parseInt
		// throws and no view is returned.
		shareContentString = getResources().getString(R.string.sharing_content_app);
		if (Integer.parseInt(coupon.discountAmount) == 5) {
			shareContentString = getResources().getString(R.string.sharing_content_coupon_5);
			shareContentImagePath = ((MainActivity)getActivity()).copyCouponImageToDevice(R.drawable.coupon_05, "CouponImages", "coupon05");
		} else if (Integer.parseInt(coupon.discountAmount) == 10) {
			shareContentString = getResources().getString(R.string.sharing_content_coupon_10);
			shareContentImagePath = ((MainActivity)getActivity()).copyCouponImageToDevice(R.drawable.coupon_10, "CouponImages", "coupon10");
		}
		
		Button btnSinaweibo = (Button) view.findViewById(R.id.btnSinaweibo);
		btnSinaweibo.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				((MainActivity)getActivity()).shareToSinaWeibo(shareContentString);
			}
		});
		
		Button btnWechat = (Button) view.findViewById(R.id.btnWechat);
		btnWechat.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				((MainActivity)getActivity()).shareToWechat(shareContentString);
			}
		});
		
		Button btnWechatmoments = (Button) view.findViewById(R.id.btnWechatmoments);
		btnWechatmoments.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				((MainActivity)getActivity()).shareToWechatMoments(shareContentString);
			}
		});
        
		return view;  
    }  
    
	public void useCoupon() {
		// Only the first current record supplies the order ID; with no records, this method sets
		// no order ID before the request.
		if (RecordManager.getInstance().currentRecordList.size() > 0) {
			Record currentRecord = RecordManager.getInstance().currentRecordList.get(0);
			coupon.orderId = currentRecord.orderID;
		}
		PriceManager.getInstance().applyCouponRequest(coupon);
		((MainActivity)getActivity()).back();
		((MainActivity)getActivity()).back();
	}
}
