/*
 * Asks the server, with a GET, whether friend mapping by device contacts is enabled. If it is, and
 * the core reports that phone-auth confirmation is still required, a yes/no prompt is shown. The
 * answer is sent with setRegisterPhoneContact together with the device udid. On success, contacts
 * may be exported and the confirmation flag is cleared. Outcomes go either to
 * invokeOnCheckDeviceContacts, with a string result and a cancelled flag, or to
 * invokeOnCheckDeviceContactsFail.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceContacts {

	/**
	 * act must still be able to host a dialog when the response arrives, because the prompt is
	 * built on it inside the callback.
	 */
	public static void run(final Activity act) {
        PPImpl.getInstanceIfValid().request("/contact/use_friend_mapping/status", null, "GET", true, null, new PPCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A body that is not JSON, or has no boolean "value", throws JSONException.
                    // That case is reported as a plain "false" result rather than as a failure.
                    if (json.getBoolean("value")) {
                        if (PPCore.getInstance().isContactRequirePhoneAuthConfirm()) {

                            Dialog dialog = UIHelper.makeYesNoDiag(act, act.getString(R.string.pp_setting_friends_alert_find_friend_by_contact), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Maps the tapped button to a boolean, and any other which
                                    // value leaves it false. btnResult is sent to the server and,
                                    // when true, also triggers exportContacts.
                                    boolean selected = false;
                                    switch (which) {
                                        case Dialog.BUTTON_POSITIVE:
                                            selected = false;
                                            break;
                                        case Dialog.BUTTON_NEGATIVE:
                                            selected = true;
                                            break;
                                    }
                                    final boolean btnResult = selected;
                                    PPCore.getInstance().setRegisterPhoneContact(new ApiCallbackAdapter<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            PPLog.d("setRegisterPhoneContact onSuccess: " + result);
                                            // Export happens only on success and only when
                                            // btnResult is true. The confirm flag is cleared
                                            // afterwards, so a later run that reads it takes the
                                            // no-prompt branch and reports "false".
                                            if (btnResult) {
                                                PPImpl.getInstanceIfValid().exportContacts(null);
                                            }
                                            JSONManager.invokeOnCheckDeviceContacts(result, false);
                                            PPCore.getInstance().setContactRequirePhoneAuthConfirm(false);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            PPLog.e("setRegisterPhoneContact error: ", throwable);
                                            JSONManager.invokeOnCheckDeviceContactsFail(throwable);
                                        }
                                    }, PPCore.getInstance().getUdid(), btnResult);
                                }
                            });
                            // A cancel, for example from the back key, reports "false" with the
                            // cancelled flag true. Touches outside the dialog do not cancel it.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    JSONManager.invokeOnCheckDeviceContacts("false", true);
                                }
                            });
                            dialog.setCanceledOnTouchOutside(false);

                            // show() can throw if act is finishing or gone by the time the
                            // response returns. That is reported as a failure instead of
                            // propagating.
                            try {

                                dialog.show();

                            } catch (Exception e) {
                                PPLog.e("checkDeviceChanged contact status popup error", e);
                                JSONManager.invokeOnCheckDeviceContactsFail(e);
                            }
                        } else {
                            // Mapping is enabled but no confirmation is required, so "false" is
                            // reported without a prompt.
                            JSONManager.invokeOnCheckDeviceContacts("false", false);
                        }
                    } else {
                        JSONManager.invokeOnCheckDeviceContacts("false", false);
                    }

                } catch (JSONException e) {
                    PPLog.e("checkDeviceChanged contact status", e);
                    JSONManager.invokeOnCheckDeviceContacts("false", false);
                }
            }

            @Override
            public void onError(String error) {
                // Request errors arrive as a string and go straight to the failure callback.
                JSONManager.invokeOnCheckDeviceContactsFail(error);
            }
        });
    }

}
