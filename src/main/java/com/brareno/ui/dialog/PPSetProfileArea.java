/*
 * Lets the user pick a profile area in two levels: the first-level list comes from requestData(1,
 * 0), and a tap loads the children of the tapped item with requestData(2, srl). selected0DepthItem
 * is the shared state. It decides whether a tap descends or saves, whether back returns to the
 * first level or closes, and which title and back arrow setContent shows. init fetches the user's
 * stored area so the adapter can highlight matching rows. The close, back, first-level error and
 * save paths finish the activity, report through JSONManager with the OPEN_PROFILE callback
 * removed from CallbackManager, and then signal view close.
 */
package com.brareno.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPSetProfileArea extends PPWhiteBaseDialog {

    GridView    gvArea;

    /**
     * Set by a grid tap and cleared by btnRelease 300 ms later, so a quick second tap is dropped
     * instead of descending or saving twice.
     */
    boolean     btnClickedFlag  = false;

    /**
     * Null while the first level is shown, and set to the tapped first-level item while its
     * children are shown.
     */
    private AreaItem selected0DepthItem = null;
    private AreaAdapter areaAdapter = null;
    /**
     * Both start at 1000000 and are replaced with the user's stored district and county serials
     * only when the getProfileArea call in init succeeds.
     */
    private long userDistrictSrl =  1000000;
    private long userCountySrl =  1000000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the instance check fails, the activity closes at once and does not report to the
        // profile callback.
        if(!Utility.checkValidInstance(true)){
            finish();
            return;
        }
        setTitle(getString(R.string.pp_profile_area));

        // The back arrow acts only on the second level, because setContent hides it on the first.
        titleView.setBackImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selected0DepthItem != null){
                    goto1Depth();
                }
            }
        });

        titleView.setCloseImageClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // A close by the user passes true with no exception, while the load and save error
                // paths pass false and the Throwable.
                JSONManager.invokeOnProfileFail("area", true, null,
                        CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        });

        gvArea = (GridView) findViewById(R.id.profile_area);
        gvArea.requestFocusFromTouch();
        gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The flag is checked before anything runs, so taps within 300 ms of the last
                // accepted one are ignored.
                if(btnClickedFlag)
                    return;

                btnClickedFlag = true;
                btnRelease();

                PPLog.d("PPSetProfileArea click: " + position);
                // On the first level the tapped item is remembered and its children are loaded; on
                // the second level the parent and child serials are saved together.
                if(selected0DepthItem == null){
                    selected0DepthItem = areaAdapter.getItem(position);
                    requestData(2, selected0DepthItem.getSrl());
                } else {
                    AreaItem item = areaAdapter.getItem(position);
                    saveProfileArea(selected0DepthItem.getSrl(), item.getSrl());
                }
            }
        });


        // The first level is requested with parent serial 0.
        requestData(1, 0);
    }

    @Override
    protected void init() {
        layoutId = R.layout.pp_white_base_noscroll_screen;

        // If the list is already showing, the rows are redrawn so the highlight appears; otherwise
        // a later adapter reads the updated fields when it binds rows.
        PPCore.getInstance().getProfileArea(new ApiCallbackAdapter<MyArea>() {

            @Override
            public void onSuccess(MyArea myArea) {
                userDistrictSrl = myArea.getDistrictSrl();
                userCountySrl = myArea.getCountySrl();
                if(areaAdapter != null) {
                    areaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_diag_set_profile_area;
    }

    /**
     * Back on the second level returns to the first; on the first it cancels just like the close
     * button.
     */
    public void onBackPressed() {
        if(selected0DepthItem != null){
            goto1Depth();
        } else {
            finish();
            JSONManager.invokeOnProfileFail("area", true, null,
                    CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
            JSONManager.invokeOnViewClose(5);
        }
    }

    private void goto1Depth(){
        selected0DepthItem = null;
        requestData(1, 0);
    }

    /**
     * Old rows are cleared before the request so the stale list can't be tapped while loading, and
     * the loading dialog is dismissed in both callbacks.
     */
    private void requestData(final int depth, long depth0Srl){
        if(areaAdapter != null) {
            areaAdapter.clear();
            areaAdapter.notifyDataSetChanged();
        }

        showDialog(DIAG_LOADING);
        PPCore.getInstance().listProfileArea(new ApiCallbackAdapter<List<AreaItem>>() {
            @Override
            public void onSuccess(List<AreaItem> areaList) {
                dismissDialogSafe(DIAG_LOADING);

                // A first-level item with no children is saved directly with child serial 0: for
                // example, an item whose child list comes back empty saves (itemSrl, 0) without
                // ever showing a second level.
                if(2 == depth && areaList.size() == 0) {
                        saveProfileArea(selected0DepthItem.getSrl(), 0);
                } else {
                    setContent(areaList);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissDialogSafe(DIAG_LOADING);
                PPLog.d("0depth onError:" + e);
                // An error on the second level keeps the dialog open with the emptied grid, so
                // back can still return to the first level.
                if(1 == depth) { // on the second level, back still leads to the first
                    finish();
                    JSONManager.invokeOnProfileFail("area", false, e,
                            CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                    JSONManager.invokeOnViewClose(5);
                }
            }
        }, depth, depth0Srl);
    }

    /**
     * Each load replaces the adapter, and the title and back arrow follow selected0DepthItem, so
     * goto1Depth must clear it before requesting.
     */
    private void setContent(List<AreaItem> areaList) {
            areaAdapter = new AreaAdapter(areaList);
            gvArea.setAdapter(areaAdapter);

            if (selected0DepthItem == null) { // 1depth
                setTitle(getString(R.string.pp_profile_area));
                titleView.setBackVisible(View.INVISIBLE);
            } else { // 2depth
                setTitle(selected0DepthItem.getName());
                titleView.setBackVisible(View.VISIBLE);

            }
    }

    /**
     * The reset is posted on the title view's handler, so it runs on the UI thread after the
     * delay.
     */
    private void btnRelease(){
        titleView.postDelayed(new Runnable() {
            public void run() {
                btnClickedFlag = false;
            }
        },300);
    }
    /**
     * After a successful save the area is read back, and the stored values are serialized with
     * Gson for the callback; a failure of either call reports a failure.
     */
    private void saveProfileArea(final long depth0Srl, final long depth1Srl){
        PPCore.getInstance().setProfileArea(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onSuccess(Boolean success) {

                PPCore.getInstance().getProfileArea(new ApiCallbackAdapter<MyArea>() {

                    @Override
                    public void onSuccess(MyArea myArea) {

                        finish();
                        String jsString = Util.getGson().toJson(myArea);
                        JSONManager.invokeOnProfile("area", jsString,
                                CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                        JSONManager.invokeOnViewClose(5);

                    }

                    @Override
                    public void onError(Throwable e) {

                        finish();
                        JSONManager.invokeOnProfileFail("area", false, e,
                                CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                        JSONManager.invokeOnViewClose(5);

                    }
                }); }

            @Override
            public void onError(Throwable th) {
                finish();
                JSONManager.invokeOnProfileFail("area", false, th,
                        CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        }, depth0Srl, depth1Srl);
    }

    class AreaAdapter extends ArrayAdapter<AreaItem> {

        public AreaAdapter(List<AreaItem> values) {
            super(getApplicationContext(), R.layout.pp_white_diag_set_profile_area_item, values);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                rowView = inflater.inflate(R.layout.pp_white_diag_set_profile_area_item,
                        parent, false);
            }

            TextView textView = (TextView) rowView.findViewById(R.id.row_item);
            textView.setText(getItem(position).getName());

            // A row is highlighted when its serial equals either the district or the county
            // serial, so one check covers both levels.
            if(userDistrictSrl == getItem(position).getSrl() || userCountySrl == getItem(position).getSrl()){
                textView.setTextColor(Color.parseColor("#3b3b3b"));
                textView.setBackgroundResource(R.drawable.pp_profile_item_area_selected_bg);
            } else {
                // Recycled rows may have been highlighted, so the default text colors of a fresh
                // TextView and background 0 restore a plain look.
                textView.setTextColor(new TextView(getContext()).getTextColors());
                textView.setBackgroundResource(0);
            }

            return rowView;
        }
    }
}
