/*
 * Shows the counties under one district given by the caller and returns the tapped county as the
 * activity result. init reads the parent district from "county" and the earlier choice from
 * "county_srl", binds a county-mode DistrictAdapter to the list, and then calls reloadData, which
 * asks PPCore for that district's counties and fills the adapter. A tap returns the county under
 * "county" with RESULT_OK.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectCounty extends PPWhiteLabelSupportingActivity {
	RoundedRectListView lv;
	PPSelectDistrict.DistrictAdapter adapter;
	District district;
	int previousSelectedCountySrl;
	String districtName = null;
	
	@Override
	int getContentId() {
		return R.layout.pp_select_county;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Utility.checkValidInstance(true) == false) {
			finish();
		}
	}

	@Override
	void init() {
		Bundle bundle = getIntent().getExtras();
		// The caller must supply these extras; if getExtras() returns null, this line throws.
		district = bundle.getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		lv = (RoundedRectListView)findViewById(R.id.countylist);
        adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, true);
        lv.setAdapter(adapter);
        adapter.setListViewHeightAutoChange(lv);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent resultIntent = new Intent();
				District selectedDistirct = adapter.getItem(position);
				// districtName is set further down in init, before any tap can arrive, so the
				// returned county carries its parent district's name.
				selectedDistirct.setDistrictName(districtName);
				resultIntent.putExtra("county", selectedDistirct);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
        districtName = district.getDistrictName();
        setTitle(districtName); 
        reloadData();
	}
	
	@Override
    protected void reloadData() {
        showLoadingSplash();
        PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable e) {
				gotoError(e);				
			}

			@Override
			public void onSuccess(List<District> data) {
				// Clearing first means a repeated reload replaces the list instead of adding to
				// it.
				adapter.clear();
				for (District district : data) {
					adapter.add(district);
				}
				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}
		}, district.getDistrictSrl());		
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
}
