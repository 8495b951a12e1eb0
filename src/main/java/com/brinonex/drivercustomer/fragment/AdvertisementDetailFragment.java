/*
 * Shows one cooperation advertisement. The caller sets the public advertisement field, then
 * onCreateView looks up the layout's views and calls refresh, which copies name, address, phone
 * number and description into text views and queues images through the shared ImageLoader. The QR
 * code and website rows appear only when their values are non-empty. Tapping the phone number
 * opens a confirmation dialog before calling, and the back button returns through MainActivity.
 */
package com.brinonex.drivercustomer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.image_loader.DownloadBitmap;
import com.brinonex.image_loader.ImageLoader;
import com.brinonex.manager.SettingManager;
import com.brinonex.model.Advertisement;

public class AdvertisementDetailFragment extends BaseFragment implements OnClickListener, OnItemClickListener{

	/**
	 * Must be assigned before the view is created; refresh reads its fields without a null check.
	 */
	public Advertisement advertisement;
	
	private View view;
    private Button btnBack;
    private ImageView imgPic = null;
    private TextView txtName = null;
    private TextView txtAddress = null;
    private TextView txtPhoneNumber = null;
    private TextView txtDesc = null;
    private TextView txtWebsite = null;
    private ImageView imgQRCode = null;
    LinearLayout websiteLayout;
    RelativeLayout qrcodeLayout;
    
	/**
	 * Taken in onCreateView from the context held by SettingManager, and used by refresh for both
	 * images.
	 */
	private ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);    
        
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.advertisement_info_fragment, container, false);
		fragmentTitle = getResources().getString(R.string.cooperationDetail);
		
		imageLoader = ImageLoader.getInstance(SettingManager.getInstance().context);
		
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
		btnBack = (Button)view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		imgPic = (ImageView)view.findViewById(R.id.imgPic);
		imgQRCode = (ImageView)view.findViewById(R.id.imgQRCode);	
		txtName = (TextView)view.findViewById(R.id.txtName);
        txtAddress = (TextView)view.findViewById(R.id.txtAddressValue);
        txtPhoneNumber = (TextView)view.findViewById(R.id.txtPhoneNoValue);
        txtDesc = (TextView)view.findViewById(R.id.txtDescValue);
        txtWebsite = (TextView)view.findViewById(R.id.txtWebsiteValue);
        // Makes the phone number tappable; onClick shows the call confirmation for it.
        txtPhoneNumber.setOnClickListener(this);
		
		websiteLayout = (LinearLayout)view.findViewById(R.id.websiteLayout);
		qrcodeLayout = (RelativeLayout)view.findViewById(R.id.qrcodeLayout);
		
		// Called only after every view field is assigned, since refresh writes to all of them.
		refresh();
		
		return view; 
    }
    
    /**
     * Copies the current advertisement into the views; it may be called again after advertisement
     * changes, but only once onCreateView has set the view fields.
     */
    public void refresh(){
    	txtName.setText(advertisement.name);
    	txtAddress.setText(advertisement.address);
    	txtPhoneNumber.setText(advertisement.phoneNumber);
    	txtDesc.setText(advertisement.description);
    	System.out.println("advertisement.qrcodePath == " + (advertisement.qrcodePath == null));
    	System.out.println("advertisement.qrcodePath.isE == " + "".equals(advertisement.qrcodePath));
  		// A null or empty path collapses the QR row with GONE so it takes no space; otherwise the
  		// image is queued and the row made visible.
  		if (advertisement.qrcodePath != null && !advertisement.qrcodePath.equals("")) {
    		DownloadBitmap downloadImgQRCode = new DownloadBitmap();
    		downloadImgQRCode.Url = advertisement.qrcodePath;
    		downloadImgQRCode.imageview = imgQRCode;
    		// DisplayImage receives a DownloadBitmap that pairs the URL with the ImageView it
    		// should fill.
    		imageLoader.DisplayImage(downloadImgQRCode);
    		qrcodeLayout.setVisibility(LinearLayout.VISIBLE);
    		
    	} else {
    		qrcodeLayout.setVisibility(LinearLayout.GONE);
    	}
    	
    	// The main picture is requested on every refresh, with no empty-path check, unlike the QR
    	// code.
    	DownloadBitmap downloadImgPic = new DownloadBitmap();
		downloadImgPic.Url = advertisement.picPath;
		downloadImgPic.imageview = imgPic;
		imageLoader.DisplayImage(downloadImgPic);
		
    	// website
    	if (advertisement.websiteLink != null && !advertisement.websiteLink.equals("")) {
    		txtWebsite.setText(advertisement.websiteLink);
    		websiteLayout.setVisibility(LinearLayout.VISIBLE);
    	} else {
    		websiteLayout.setVisibility(LinearLayout.GONE);
    	}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
       
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public void onClick(View view) {
		if(view == btnBack)
			((MainActivity)(getActivity())).back();
		// A separate check from the back button, since each tap matches at most one of the two
		// views.
		if (view == txtPhoneNumber) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();    
			// Dashes are stripped for both the prompt and the dialed URI, so a displayed 010-1234
			// is confirmed and dialed as 0101234.
			alertDialog.setMessage(getString(R.string.confirmCall) + " " + txtPhoneNumber.getText().toString().replace("-", "") + "?");
						
			// The cancel listener is empty because pressing a dialog button dismisses the dialog
			// on its own.
			alertDialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
				// 取消， dismiss  
			     public void onClick(DialogInterface dialog, int which) {}  
			});
			
			alertDialog.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {  
			     public void onClick(DialogInterface dialog, int which) {    
			    	// The number is read from the text view when OK is pressed, so it dials
			    	// whatever is displayed at that moment.
			    	String phone_number = "tel:" + txtPhoneNumber.getText().toString().replace("-", "") ; 
			    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone_number));  
			    	startActivity(intent); 
			      
			     }  
			});  
			alertDialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> lv, View vw, int position, long id) {
				
	}
	 
}
