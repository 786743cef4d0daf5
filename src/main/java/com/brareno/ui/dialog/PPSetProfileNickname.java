/*
 * Shows a dialog-styled screen where the user types a new profile nickname and submits it with an
 * OK button. On OK, the nickname must be at least two characters. It is then sent with
 * setProfileNickname, and on success it is read back with getProfileNickname, whose map is
 * serialized to JSON and passed along with the callback stored under OPEN_PROFILE. The close icon,
 * the back key, a success and any non-API error each finish the screen, take the OPEN_PROFILE
 * callback out of CallbackManager and report a view close with code 5. btnClickedFlag blocks
 * overlapping submissions and is cleared only through btnRelease.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.HashMap;

public class PPSetProfileNickname extends PPWhiteBaseDialog{
    /**
     * Set in onCreate. It also supplies the window token for hiding the keyboard and the view used
     * to post the delayed flag reset.
     */
    EditText editNickname;


    /**
     * True while a submission is running or has just ended. OK clicks are ignored until btnRelease
     * clears it 300 ms later.
     */
    boolean btnClickedFlag = false;


    @Override
    protected void init() {

    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_diag_set_profile_nickname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before any view setup when checkValidInstance(true) is false, so none of the
        // listeners below get attached.
        if (!Utility.checkValidInstance(true)) {
            finish();
            return;
        }

        setTitle(getString(R.string.pp_profile_nickname));


        editNickname = (EditText) findViewById(R.id.edit_profile_nickname);
        editNickname.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editNickname.setInputType(InputType.TYPE_CLASS_TEXT);
        // The length filter caps typed or pasted text at 12 characters. NonSpaceInputFilter runs
        // alongside it, so the text read on OK is already bounded.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(12);
        FilterArray[1] = new NonSpaceInputFilter();

        editNickname.setFilters(FilterArray);

        // super.onCreate has already set margins on this same params object, and they stay; only
        // the size and centre gravity are replaced here. The cast requires the parent to be a
        // FrameLayout.
        final ViewGroup base_layout = (ViewGroup) findViewById(R.id.pp_base_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) base_layout.getLayoutParams();

        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.pp_white_base_nickname_dialog_width);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.pp_white_base_nickname_dialog_height);
        layoutParams.gravity = Gravity.CENTER;
        base_layout.setLayoutParams(layoutParams);

        titleView.setCloseImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before finishing. The true argument marks this as a user
				// cancel rather than an error.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editNickname.getWindowToken(), 0);
				finish();
		        JSONManager.invokeOnProfileFail("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
		        JSONManager.invokeOnViewClose(5);
			}
		});
        
        Button btnOk = (Button) findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first click sets the flag, and every further click returns here until
                // btnRelease runs, so setProfileNickname is not sent twice.
                if (btnClickedFlag) {
                    return;
                } else {
                    btnClickedFlag = true;
                }

                final String newNickname = editNickname.getText().toString();

                // nickname must be at least 2 characters
                if (newNickname.length() < 2) {
                    // An entry such as "a" shows the minimum-length alert and releases the button,
                    // so the user can retry without leaving the screen.
                    UIHelper.showAlertDialog(PPSetProfileNickname.this, getString(R.string.pp_pmang_error_msg_illegal_nickname_min));
                    btnRelease();
                    return;
                }

                PPCore.getInstance().setProfileNickname(new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onError(Throwable err) {
                        // Released first so the user can retry after either branch below.
                        btnRelease();
                        // An ApiFailException keeps the screen open and shows either the message
                        // from getLoginErrorString or the generic error dialog. Any other
                        // throwable closes the screen with a failure report whose cancel flag is
                        // false.
                        if (err instanceof ApiFailException) {
                            ApiFailException error = ((ApiFailException) err);
                            String errorMsg = Utility.getLoginErrorString(getApplicationContext(), error);
                            if (errorMsg != null) {
                                UIHelper.showAlertDialog(PPSetProfileNickname.this, errorMsg);
                            } else {
                                showErrorDiaglog(err);
                            }
                        } else {
                            finish();
                	        JSONManager.invokeOnProfileFail("nickname", false, err, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                	        JSONManager.invokeOnViewClose(5);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // The Boolean result is not inspected. The profile is fetched again so the
                        // caller receives the stored profile map.
                        PPCore.getInstance().getProfileNickname(new ApiCallbackAdapter<HashMap<String, String>>() {

                            @Override
                            public void onError(Throwable err) {
                                btnRelease();
                                finish();
                                JSONManager.invokeOnProfileFail("nickname", false, err, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                                JSONManager.invokeOnViewClose(5);
                            }

                            @Override
                            public void onSuccess(HashMap<String, String> profile) {
                                btnRelease();
                                finish();
                                // The fetched map is serialized with the shared Gson instance. The
                                // profile-change notice that follows carries the nickname as
                                // typed, not the fetched value.
                                JSONManager.invokeOnProfile("nickname", Util.getGson().toJson(profile), CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));

                                JSONManager.invokeOnProfileChange(newNickname, null, false);
                                JSONManager.invokeOnViewClose(5);
                            }
                        });
                    }
                }, newNickname);
            }
        });
    }

    /**
     * Reports a user cancel like the close icon does, but does not hide the keyboard or call
     * super.onBackPressed.
     */
    @Override
	public void onBackPressed() {
		finish();
		JSONManager.invokeOnProfileFail("nickname", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
		JSONManager.invokeOnViewClose(5);
	}

	/**
	 * Posting through editNickname runs the reset on the UI thread, the same thread on which the
	 * click handler reads the flag.
	 */
	private void btnRelease() {
        // re-enable the OK button after a short delay to block double clicks
        editNickname.postDelayed(new Runnable() {

            @Override
            public void run() {
                btnClickedFlag = false;
            }
        }, 300L);

    }

}
