/*
 * Shows the installed app version beside the latest version held by SettingManager and offers an
 * update link when the two differ. onCreateView fills both texts and starts with the update button
 * hidden. onResume then compares the texts and sets the button's visibility. Back clicks return
 * through MainActivity, and update clicks open the download address.
 */
package com.brinonex.drivercustomer.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.SettingManager;

public class VersionCheckingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    // GUI Variables
    private Button btnBack;
    private TextView txtCurrentVersion = null;
    private TextView txtLatestVersion = null;
    private Button btnUpdate = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }
    
    /*
     * View Binding and initialization
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //request new data from server
        DriverManager.getInstance().renewAvailableDriverList();
        
        View rootView = inflater.inflate(R.layout.version_checking_fragment, container, false);
        // fragmentTitle is inherited from BaseFragment and is set here from the title string.
        fragmentTitle = getResources().getString(R.string.versionChecking);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallow clicks on the background
            }
        });
        
        btnBack = (Button) rootView.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        txtCurrentVersion = (TextView) rootView.findViewById(R.id.txtCurrentVersion);
        txtLatestVersion = (TextView) rootView.findViewById(R.id.txtLatestVersion);
        
        PackageInfo pInfo;
        try {
            // versionName comes from the package manager for this app's own package; if the lookup
            // throws NameNotFoundException, the stack trace is printed and the field keeps its
            // layout text.
            pInfo = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            txtCurrentVersion.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        txtLatestVersion.setText(SettingManager.getInstance().loadLatestVersion());
        
        btnUpdate = (Button)rootView.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
        // Hidden at first; onResume, which runs after view creation, decides whether to show it.
        btnUpdate.setVisibility(View.GONE);

        return rootView;
    }

    /*
     * Show the update button when the latest version differs from the current one
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Any difference counts, not only a newer latest version: current "1.2" with latest "1.3"
        // shows the button, and equal texts hide it. This is checked again on every resume, using
        // the texts set in onCreateView.
        if (txtLatestVersion.getText().equals(txtCurrentVersion.getText())) {
            btnUpdate.setVisibility(View.GONE);
        } else {
            btnUpdate.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view)
    {
        if (view == btnBack) {
            ((MainActivity)getActivity()).back();
        } else if(view == btnUpdate) {
            // ACTION_VIEW on the download URL lets the system pick an app that handles the
            // address.
            Uri uri = Uri.parse(getActivity().getString(R.string.download_url));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }
    
    /**
     * Maps the clicked row to the driver list with an offset of one, so position 1 opens the first
     * driver, availableDriverList.get(0).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id)
    {
        ((MainActivity)getActivity()).changeToDriverInfo(DriverManager.getInstance().availableDriverList.get(position-1));
    }
    
}
