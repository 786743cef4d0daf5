package com.brareno.ui.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.PPCallback;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.UIHelper;

/**
 * 비회원 탈퇴 확인: asks, then unregisters the guest member (PPImpl.unregisterAnonymousUser) and goes back to the
 * game, closing the dashboard too.
 */
public class PPUnregisterMemberConfirm extends PPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dialog confirm = UIHelper.makeConfirmDiag(this, getString(R.string.pp_unregister_confirm), true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            unregister();
                        } else {
                            finish();
                        }
                    }
                }, R.string.pp_unregister_auto_info);
        confirm.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        confirm.show();
    }

    private void unregister() {
        PPImpl.getInstanceIfValid().unregisterAnonymousUser(new PPCallback() {
            @Override
            public void onSuccess(String data) {
                UIHelper.exitToGame(PPUnregisterMemberConfirm.this);
            }

            @Override
            public void onError(String errorMessage) {
                UIHelper.showConfirmDiag(PPUnregisterMemberConfirm.this, getString(R.string.pp_err_unregister), false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        });
    }
}
