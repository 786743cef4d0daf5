package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.Utility;

import java.util.HashMap;

/**
 * Gender picker with two buttons. A tap saves "M" or "F" and closes, reporting to the OPEN_PROFILE
 * callback.
 */
public class PPSetProfileGender extends PPWhiteBaseDialog {

    boolean btnClickedFlag   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!Utility.checkValidInstance(true)){
            finish();
            return;
        }

        setTitle(getString(R.string.pp_profile_gender));

        // Shrinks the base layout to a fixed, centred size. The cast requires the parent to give
        // FrameLayout params.
        ViewGroup baseLayout = (ViewGroup) findViewById(R.id.pp_base_layout);
        FrameLayout.LayoutParams baseLayoutParams = (FrameLayout.LayoutParams) baseLayout
                .getLayoutParams();
        baseLayoutParams.width  = getResources().getDimensionPixelSize(R.dimen.pp_white_base_gender_dialog_width);
        baseLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.pp_white_base_gender_dialog_height);
        baseLayoutParams.gravity = Gravity.CENTER;
        baseLayout.setLayoutParams(baseLayoutParams);

        titleView.setCloseImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                JSONManager.invokeOnProfileFail("gender", true, null,
                        CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        });

        ((LinearLayout)findViewById(R.id.profile_male)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first tap acts. The flag is cleared only after the save answers, and
                // both answers finish the dialog.
                if(btnClickedFlag)
                    return;
                btnClickedFlag = true;
                setGenderCall("M");
            }
        });

        ((LinearLayout)findViewById(R.id.profile_female)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(btnClickedFlag)
                    return;
                btnClickedFlag = true;
                setGenderCall("F");
            }
        });
    }

    @Override
    protected void init() {
        PPCore.getInstance().getProfileGender(
                new ApiCallbackAdapter<HashMap<String, String>>() {
                    @Override
                    public void onSuccess(HashMap<String, String> jsonObject) {
                        // A missing key, or any value other than "M" or "F", leaves both options
                        // unselected.
                        String gender = jsonObject.get("gender");

                        if (gender != null) {
                            if (jsonObject.get("gender").equals("M")) {
                                findViewById(R.id.profile_male).setSelected(true);
                            } else if (jsonObject.get("gender").equals("F")) {
                                findViewById(R.id.profile_female).setSelected(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                    }
                });
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_diag_set_profile_gender;
    }

    private void setGenderCall(final String sex){
        PPCore.getInstance().setProfileGender(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onSuccess(Boolean success) {
                btnRelease();
                finish();
                // The JSON is built by hand; sex here is only ever "M" or "F".
                JSONManager.invokeOnProfile("gender", "{\"gender\":\"" + sex +  "\"}",
                        CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);

            }

            @Override
            public void onError(Throwable e) {
                btnRelease();
                finish();
                JSONManager.invokeOnProfileFail("gender", false, e,
                        CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);

            }
        }, sex);
    }

    /**
     * Back counts as a user cancel (flag true), the same as the close icon.
     */
    public void onBackPressed() {
        finish();
        JSONManager.invokeOnProfileFail("gender", true, null,
                CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);

    }


    private void btnRelease(){
        titleView.postDelayed(new Runnable() {
            public void run() {
                btnClickedFlag = false;
            }
        },300);
    }
}
