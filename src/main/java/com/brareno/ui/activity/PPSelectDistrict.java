/*
 * Lets the user pick a game area and returns it under "county". Three lists are shown: a fixed
 * "current position" entry, a fixed "global" entry, and districts loaded from PPCore. Tapping a
 * fixed entry, or a district with srl 9999, finishes at once. Any other district opens
 * PPSelectCounty for a result, and the county it returns is passed straight back. DistrictAdapter
 * draws rows for both activities, switching between district and county names and marking the
 * earlier selection.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {

	RoundedRectListView districtLv;
	DistrictAdapter adapter;
	int previousSelectedCountySrl;

	@Override
	int getContentId() {
		return R.layout.pp_select_district;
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
		districtLv = (RoundedRectListView)findViewById(R.id.pp_select_dist_list);
		PPTitle title = (PPTitle)findViewById(R.id.pp_title);
		title.setText(getString(R.string.pp_tab_game_area));

		RoundedRectListView currPositionLv = (RoundedRectListView)findViewById(R.id.pp_select_dist_curr);
		RoundedRectListView globalLv = (RoundedRectListView)findViewById(R.id.pp_select_dist_global);
		
		// The earlier chosen county srl goes to every adapter and to PPSelectCounty so that choice
		// can show a check mark.
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		
		// Both fixed entries are built here rather than loaded, with srl -100 and 0, and are
		// returned as they are when tapped.
		District currPosition = new District();
		currPosition.setDistrictName(getString(R.string.pp_district_current_position_f, Utility.getAreaNameTxt(getResources())));
		currPosition.setDistrictSrl(-100);
		
		District global = new District();
		global.setDistrictSrl(0);
		global.setDistrictName(getString(R.string.pp_district_global));
		
		setListView(currPositionLv, Util.newList(currPosition));
		setListView(globalLv, Util.newList(global));
		
		// One listener serves both single-row lists because it takes the item from whichever
		// adapter raised the click.
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				District selectedDistirct = (District)parent.getAdapter().getItem(position);
				finishSelect(selectedDistirct);
			}
		};
		currPositionLv.setOnItemClickListener(onItemClickListener);
		globalLv.setOnItemClickListener(onItemClickListener);
		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				District selectedDistirct = (District)parent.getAdapter().getItem(position);
				// A district with srl 9999 is returned directly; every other district goes through
				// the county picker.
				if (selectedDistirct.getDistrictSrl() == 9999) {
					finishSelect(selectedDistirct);
					
				} else {
					openSelectCountyActivity(selectedDistirct);
				}
			}
		});
		
		reloadData();
	}
	
	private void setListView(final ListView lv, List<District> districts) {
		// Each call makes a new adapter, so when reloadData calls it again the district list is
		// replaced, not extended.
		DistrictAdapter adapter = new DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, false);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);
	  	for (District district : districts) {
	  		adapter.add(district);
	  	}
        adapter.notifyDataSetChanged();		
	}
		
	@Override
    protected void reloadData() {
        showLoadingSplash();
        PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable e) {
				gotoError(e);				
			}

			@Override
			public void onSuccess(List<District> data) {
				setListView(districtLv, data);
				stopLoadingSplash();
			}
		});		
	}

	private void openSelectCountyActivity(District selectedDistirct) {
		Intent countyIntent = new Intent(this, PPSelectCounty.class);
		countyIntent.putExtra("county", selectedDistirct);
		countyIntent.putExtra("county_srl", previousSelectedCountySrl);
		countyIntent.putExtra("WHITELABEL", isWhiteLabel);
		// The request code must match the case in onActivityResult; the extras are the ones
		// PPSelectCounty.init reads, plus the white-label flag.
		startActivityForResult(countyIntent, 1123304);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the county picker leaves this screen open for another choice.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
			case 1123304:
				Bundle bundle = data.getExtras();
				// data is non-null here because PPSelectCounty always attaches a result intent
				// when it returns RESULT_OK.
				final District county = bundle.getParcelable("county");
				finishSelect(county);
				break;
		}
	}

	private void finishSelect(District selectDistrict) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("county", selectDistrict);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
	
	static class DistrictAdapter extends PPCommonBaseAdapter<District> {
		
		private boolean isForCounty;
		private int previousSelectCountySrl;
		
		public DistrictAdapter(final Context context, int previousSelectCountySrl, boolean isForCounty) {
			super(context, R.layout.pp_row_district);
			this.previousSelectCountySrl = previousSelectCountySrl;
			this.isForCounty = isForCounty;
		}
		
		@Override
		protected void setItemContent(int position, View convertView, District district) {
			// Row views are recycled, so the Tag holding the two child views is made once per view
			// and reused.
			Tag accessor = (Tag)convertView.getTag();
			if (accessor == null) {
				accessor = new Tag(convertView);
				convertView.setTag(accessor);
			}
			
			accessor.nameTv.setText(isForCounty == true ? district.getCountyName() : district.getDistrictName());
			// Visibility and drawable are reset first because a recycled row may still show the
			// check mark of its earlier item.
			accessor.arrowImg.setVisibility(View.VISIBLE);
			accessor.arrowImg.setImageDrawable(null);
			
			// Special districts and all county rows show no arrow. A county srl equal to the
			// earlier selection overrides this with the check mark: with earlier srl 12, a row
			// whose county srl is 12 shows it.
			if (district.isSpecialDistrict() == true || isForCounty == true) {
				accessor.arrowImg.setVisibility(View.GONE);
			}
			
			if (district.getCountySrl() == previousSelectCountySrl) {
				accessor.arrowImg.setVisibility(View.VISIBLE);
				accessor.arrowImg.setImageDrawable(getContext().getResources().getDrawable(R.drawable.pp_ic_ok_check));
			}
		}

		class Tag {
			final TextView nameTv;
			final ImageView arrowImg;
			
			Tag(View base) {
				arrowImg = (ImageView)base.findViewById(R.id.pp_district_expand);
				nameTv = (TextView)base.findViewById(R.id.pp_district_name);
			}
		}
	}
}
