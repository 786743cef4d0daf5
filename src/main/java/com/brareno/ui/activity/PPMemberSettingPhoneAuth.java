package com.brareno.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * 연락처 전화번호 변경 (no view): registers the phone number of this device as the member's contact number;
 * RESULT_OK when done, so that the dashboard reloads.
 */
public class PPMemberSettingPhoneAuth extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPCore.getInstance().setRegisterPhoneContact(new ApiCallbackAdapter<String>() {
            @Override
            public void onSuccess(String result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                UIHelper.showConfirmDiag(PPMemberSettingPhoneAuth.this, getString(R.string.pp_err_update_memberinfo), false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        }, PPCore.getInstance().getPhoneNumber(), true);
    }
}
