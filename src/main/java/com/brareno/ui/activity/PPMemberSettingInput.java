package com.brareno.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.R;
import com.brareno.ui.dialog.PPSetProfileNickname;
import com.brareno.ui.internal.Utility;

/**
 * 대시보드의 닉네임 변경: the nickname dialog, filled with the extra ATTR_VALUE; RESULT_OK when the nickname changed,
 * so that the dashboard reloads.
 */
public class PPMemberSettingInput extends PPSetProfileNickname {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EditText) findViewById(R.id.edit_profile_nickname)).setText(getIntent().getStringExtra("ATTR_VALUE"));
    }

    @Override
    public void finish() {
        if (Utility.checkValidInstance(true)
                && !TextUtils.equals(PPCore.getInstance().getLoginMember().getNickname(), getIntent().getStringExtra("ATTR_VALUE"))) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
