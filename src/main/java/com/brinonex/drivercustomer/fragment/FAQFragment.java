/*
 * Builds an expandable FAQ list from the bundled questions.json asset. onCreateView loads the
 * asset as text, and parseJson turns each entry of its "content" array into a group title with one
 * answer line. The header list and the title-to-answer map then feed FAQListItemAdapter. The
 * second entry is special: when SettingManager holds a non-empty area list, its answer becomes a
 * service-area message built from that list.
 */
package com.brinonex.drivercustomer.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.brinonex.adapter.FAQListItemAdapter;
import com.brinonex.drivercustomer.R;
import com.brinonex.drivercustomer.activity.MainActivity;
import com.brinonex.manager.DriverManager;
import com.brinonex.manager.SettingManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Button btnBack;
	private ExpandableListView lv;
	/**
	 * Maps each group title to its child lines. Because it is keyed by title, two entries with the
	 * same title share one slot and the later one wins.
	 */
	private HashMap<String, List<String>> listDataChild;
    /**
     * Group titles in JSON order, so position i here is entry i of the content array.
     */
    private List<String> listDataHeader;
	private FAQListItemAdapter listAdapter;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		DriverManager.getInstance().renewAvailableDriverList();
		View view = inflater.inflate(R.layout.faq_fragment, container, false);
		fragmentTitle = getResources().getString(R.string.faq); 
		// An empty listener makes the root view clickable, so taps on blank space are consumed
		// here instead of reaching views underneath.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { }
		});
		
		lv = (ExpandableListView) view.findViewById(R.id.lvFAQ);        
        lv.setGroupIndicator(getResources().getDrawable(R.drawable.arrow));

		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		// Loading and parsing must come before the adapter is built, because the adapter receives
		// the list and map that parseJson creates.
		String jsonString = loadJSONFromAsset();
		parseJson(jsonString); 
		
		listAdapter = new FAQListItemAdapter(getActivity(), listDataHeader, listDataChild);
        lv.setAdapter(listAdapter);
        ViewTreeObserver vto = lv.getViewTreeObserver();
        // Indicator bounds need the list's laid-out size, so they are set from a global-layout
        // callback. The callback is never removed and runs again on every layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                    // With the list at left 0 and 600 px wide, getRight() is 600, so the arrow is
                    // drawn between 550 and 570.
                    lv.setIndicatorBounds(lv.getRight()- 50, lv.getWidth() - 30);
                } else {
                    lv.setIndicatorBoundsRelative(lv.getRight() - 50, lv.getWidth() - 30);
                }
             }
        });
        
		return view;
	}
	
	/**
	 * Returns the whole asset as a UTF-8 string, or null if opening or reading throws. The buffer
	 * is sized from available() and filled by a single read().
	 */
	public String loadJSONFromAsset()
	{
        String json = null;
        try
        {
            InputStream is = getActivity().getAssets().open("questions.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
	
	/**
	 * Always starts with new lists. Any exception, including one from a null or malformed string
	 * or a missing title or detail, is caught and logged, which keeps the entries added before the
	 * failure.
	 */
	public void parseJson(String jsonString)
	{
		listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();
		try
		{
			JSONObject json = new JSONObject(jsonString);
	        JSONArray array = json.getJSONArray("content");
	        for(int i=0;i<array.length();i++)
	        {
	        	// the second entry lists the service areas when they are known
	        	if(i == 1)
	        	{
	        		// area
		        	if(SettingManager.getInstance().areaList == null || SettingManager.getInstance().areaList.size() == 0)
		        	{
			        	JSONObject child = array.getJSONObject(i);
			        	listDataHeader.add(child.getString("title"));
			        	List<String> lstChild = new ArrayList<String>();
			        	lstChild.add(child.getString("detail"));
			            // listDataHeader.get(i) is the title just added, because every iteration
			            // appends exactly one header.
			            listDataChild.put(listDataHeader.get(i), lstChild);
		        	}
		        	else
		        	{
		        		JSONObject child = array.getJSONObject(i);
		        		listDataHeader.add(child.getString("title"));
		        		List<String> lstChild = new ArrayList<String>();
		        		
		        		String areaStr = "";
		        		// Joins the areas with '、', so [A, B, C] gives A、B、C and nothing follows
		        		// the last area.
		        		for(int j=0;j<SettingManager.getInstance().areaList.size();j++)
		        		{
		        			areaStr += SettingManager.getInstance().areaList.get(j);
		        			if(j < SettingManager.getInstance().areaList.size()-1)
		        				areaStr += "、";
		        		}
		        		// The joined list replaces the $$ marker in service_area_msg, which is
		        		// read through SettingManager's stored context rather than this fragment's
		        		// activity.
		        		areaStr = SettingManager.getInstance().context.getString(R.string.service_area_msg).replace("$$", areaStr);
		        		lstChild.add(areaStr);
		        		listDataChild.put(listDataHeader.get(i), lstChild);
		        	}
	        	}
	        	else
	        	{
		        	JSONObject child = array.getJSONObject(i);
		        	listDataHeader.add(child.getString("title"));
		        	List<String> lstChild = new ArrayList<String>();
		        	lstChild.add(child.getString("detail"));
		            listDataChild.put(listDataHeader.get(i), lstChild);
	        	}
	        }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onClick(View v)
	{
		if(v ==btnBack)
		{
			((MainActivity)getActivity()).back();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View v, int position, long id) 
	{
		((MainActivity)getActivity()).changeToDriverInfo(DriverManager.getInstance().availableDriverList.get(position-1));	
	}
}
