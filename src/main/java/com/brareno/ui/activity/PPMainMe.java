package com.brareno.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Contact;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsSsoResult;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.login.PPMemberMerge;
import com.brareno.ui.activity.login.PPUnregisterMemberConfirm;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 마이 페이지 (dashboard)
 */
public class PPMainMe extends PPTitleActivity {

    /**
     * Set from the login member's anonymous flag in init; chooses between the merge-login button
     * and the ID row in setMyInfo, and decides whether the anonymous member ID is shown.
     */
    private boolean isAnonymousUser = true;
    private static int USERTYPE_ANONYMOUS = 1;
    private static int USERTYPE_PMANG = 2;
    private static int USERTYPE_SNS = 3;
    /**
     * init only ever writes USERTYPE_PMANG or USERTYPE_SNS here and never resets the field, so a
     * registration path matching neither keeps the earlier value, initially USERTYPE_ANONYMOUS.
     * Only USERTYPE_PMANG is compared below, to decide whether find-password can appear.
     */
    private int userType = USERTYPE_ANONYMOUS;
    private ProgressDialog pDialog;

    /**
     * Request codes for startActivityForResult; only ACTIVITY_POPUP_MERGE is handled specially in
     * onActivityResult, while a successful phone change falls through to init like other results.
     */
    private int ACTIVITY_CONTACT_PHONENUMBER_CHANGE = 124;
    private int ACTIVITY_POPUP_SNS_CONNECT = 127;
    private int ACTIVITY_POPUP_MERGE = 128;

    /**
     * Set to true by the composite-request callback when SSO is on and the SNS link cannot be
     * disconnected; once true, find-password stays hidden for this activity instance.
     */
    private boolean disableFindPw = false;
    private boolean contactFriendsFunctionRecovery = false;
    /**
     * Filled from the /friends/check response before the composite request is sent, then flipped
     * by changeContactsFriendsFunction and the delete callbacks as the user acts.
     */
    private boolean existContactFriends = false;
    private boolean existPpFriends = false;

    /**
     * Static, so every instance of this screen shares it: set when the merge-login flow starts so
     * repeat taps are ignored, and cleared when the auth request fails or any activity result
     * arrives.
     */
    private static AtomicBoolean isProcessing = new AtomicBoolean(false);
    private MemberInfo info;
    PPPlayerInfo playerInfo;

    /**
     * Keys that pair each composite request item with its entry in the response map; makeRequest
     * and the success callback must use the same strings.
     */
    final String reqKeyMember = "app_member";
    final String reqKeySns = "sns_member";

    final int DIAG_PROFILE = 901;
    final int DIAG_FEELING = 902;

    /**
     * Managed-dialog ids handled by onCreateDialog; the activity caches each created dialog until
     * removeDialog is called for it.
     */
    final int DIAG_ERROR = 920;
    final int DIAG_PROGRESS = 922;
    final int DIAG_LOGOUT_CONFIRM = 931;
    final int DIAG_LOGOUT_ERROR = 932;
    final int DIAG_LOGOUT_PROGRESS = 933;
    final int DIAG_SEND_PASSWORD_RESET_EMAIL = 936;

    /**
     * Static, so it outlives this activity: after any successful contact export the refresh label
     * shows the updated text instead of the stored refresh time, for the rest of the process.
     */
    private static boolean contactsRefreshed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the screen right away when Utility.checkValidInstance fails.
        if (!Utility.checkValidInstance(true)) {
            finish();
        }
    }

    /**
     * Builds managed dialogs on first use; later showDialog calls reuse the same object, which is
     * why the feeling dialog is prepared again in onPrepareDialog. Unknown ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // 4: 기분(feeling) 편집 다이얼로그
        if (id == 4) {
            return playerInfo.makeFeelingEditDialog(this);
        } else if (id == DIAG_ERROR) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_fail));
        } else if (id == DIAG_PROGRESS) {
            return UIHelper.getLoadingDiag(this, R.string.pp_progress);
        } else if (id == DIAG_LOGOUT_CONFIRM) {
            return createLogoutDialog();
        } else if (id == DIAG_LOGOUT_ERROR) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_logout));
        } else if (id == DIAG_LOGOUT_PROGRESS) {
            return UIHelper.getLoadingDiag(this, R.string.pp_process_logout);
        }

        return super.onCreateDialog(id);
    }

    /**
     * Runs before every display of a managed dialog, letting playerInfo prepare the cached feeling
     * dialog each time it is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 4) {
            playerInfo.prepareEditFeelingDialog(dialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PPLog.d("pplus", "onActivityResult : " + requestCode + " / " + resultCode);
        // Cleared for any request and result code, so the merge-login button works again after its
        // popup closes whatever the outcome.
        isProcessing.set(false);
        if (resultCode == RESULT_OK) {
            // A completed merge leaves the dashboard and returns to the game instead of refreshing
            // it.
            if (requestCode == ACTIVITY_POPUP_MERGE) {
                UIHelper.exitToGame(PPMainMe.this);
            } else if (UIHelper.isImageGetRequest(requestCode) && data != null) {
                UIHelper.showConfirmDiag(this, getString(R.string.pp_err_update_memberprofile));
            } else {
                // Other successful results, such as the nickname editor or the phone change
                // screen, rebuild the whole screen so fresh server data is loaded.
                init();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Hands control back to the game before the default back handling finishes the activity.
        UIHelper.exitToGame(this);
        super.onBackPressed();
    }

    @Override
    public void init() {
        // playerInfo is looked up again on each init and must be set before setListener and the
        // asynchronous callbacks use it.
        playerInfo = (PPPlayerInfo) findViewById(R.id.pp_main_me_player_info);
        Member member = PPCore.getInstance().getLoginMember();

        // A null or empty registration path marks a USERTYPE_PMANG member; otherwise the path must
        // equal the toString() of some SnsService value to count as USERTYPE_SNS, and the loop
        // stops at the first match.
        if (member.getRegPath() == null || member.getRegPath().length() == 0) {
            userType = USERTYPE_PMANG;
        } else {
            if (member != null && member.getRegPath() != null) {
                for (SnsService service : SnsService.values()) {
                    if (service.toString().equals(member.getRegPath())) {
                        userType = USERTYPE_SNS;
                        break;
                    }
                }
            }
        }
        // Anonymous only when the member's flag is exactly YN.Y.
        isAnonymousUser = member.getAnonymousYn() == YN.Y ? true : false;
        setTitle(this.getString(R.string.pp_dashboard));
        setListener();

        // reloadData only starts requests and returns; initDataWithoutUpdate fills views that need
        // no server data, so it runs without waiting for them.
        reloadData();
        initDataWithoutUpdate();

        playerInfo.setContext(this);

    }

    /**
     * Checks login first, then fetches the friend-existence flags; both outcomes go on to the
     * composite request, so the dashboard is built even when the check fails, with the flags left
     * at their previous values.
     */
    @Override
    protected void reloadData() {
        if (((PPImpl) PPImpl.getInstanceIfValid()).isLogin()) {
            // GET /friends/check; the flags must be stored before executeCompositeReq because
            // settingContacts reads them when the composite callback builds the contact section.
            PPImpl.getInstanceIfValid().request("/friends/check", null, "GET", true, null, new PPCallback() {
                @Override
                public void onSuccess(String jsonResult) {


                    try {
                        JSONObject d = new JSONObject(jsonResult);

                        // Expected shape is {"value": {"exist_contact_friends": bool,
                        // "exist_pp_friends": bool}}; a missing key throws, is only logged, and
                        // leaves that flag and any after it unchanged.
                        d = d.getJSONObject("value");
                        existContactFriends = d.getBoolean("exist_contact_friends");
                        existPpFriends = d.getBoolean("exist_pp_friends");

                    } catch (JSONException e) {
                        PPLog.e("getFriendsExist jsonexception ", e);
                    }

                    executeCompositeReq();
                    // The same result code is set on the success and error paths, so the caller
                    // receives it whether or not the check worked.
                    setResult(1123888);
                }

                @Override
                public void onError(String jsonReuslt) {

                    executeCompositeReq();
                    // The error path also draws the profile header from the cached login member
                    // before the composite request returns.
                    setMemberProfileInfo();
                    setResult(1123888);
                }
            });
        } else {
            // Without a login, the screen goes to the error flow with a token-expired exception.
            gotoError(new TokenExpiredException(null));
        }

    }

    @Override
    int getContentId() {
        return R.layout.pp_main_me;
    }

    /**
     * The confirmation message embeds the nickname at creation time; since managed dialogs are
     * cached, it keeps that text until the dialog is removed.
     */
    private Dialog createLogoutDialog() {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    processLogout();
                }
            }

            private void processLogout() {
                // The progress dialog stays up until logout returns; success removes it and exits
                // to the game, failure dismisses it and shows the logout error dialog.
                showDialog(DIAG_LOGOUT_PROGRESS);
                PPCore.getInstance().logoutForDashboard(new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        removeDialog(DIAG_LOGOUT_PROGRESS);
                        UIHelper.exitToGame(PPMainMe.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Wrapped because dismissDialog throws when no dialog with that id was
                        // shown; the failure is only logged so the error dialog still appears.
                        try {
                            dismissDialog(DIAG_LOGOUT_PROGRESS);
                        } catch (Throwable t) {
                            PPLog.w("pplus", "progress diag dismiss failed in PPMemberSetting", t);
                        }
                        showDialog(DIAG_LOGOUT_ERROR);
                    }
                });

            }
        };
        return UIHelper.makeConfirmDiag(this,
                getString(R.string.pp_logout_confirm, PPCore.getInstance().getLoginMember().getNickname()), true, onClickListener, R.string.pp_logout);
    }

    /**
     * Only the failure callback of the feeling update acts here, telling the user the member info
     * update failed; the other two callbacks are empty.
     */
    private void setListener() {
        playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {
            public void onFeelingUpdate(String feeling) {
            }

            public void prepareFeelingUpdate() {
            }

            public void onFeelingUpdateFail(Throwable error) {
                UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_err_update_memberinfo));
            }
        });
    }

    /**
     * Anonymous members get an unregister button that opens the unregister confirm screen; others
     * get a logout button that shows the confirm dialog. The owned-games button is wired for every
     * member.
     */
    private void setLogout() {
        Button logout = (Button) findViewById(R.id.pp_main_me_logout);
        Member member = PPCore.getInstance().getLoginMember();
        if (member.getAnonymousYn() == YN.Y) {
            logout.setText(R.string.pp_unregister_auto_info);
            logout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    UIHelper.registerActivity(PPMainMe.this);
                    startActivity(new Intent(getApplicationContext(), PPUnregisterMemberConfirm.class));
                }
            });
        } else {
            logout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDialog(DIAG_LOGOUT_CONFIRM);
                }
            });
        }

        Button own_game = (Button) findViewById(R.id.pp_main_me_own_games);
        own_game.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PPMainMe.this, PPOwnGames.class);
                // Launched for result, so a RESULT_OK from this screen reaches init in
                // onActivityResult unless UIHelper treats the code as an image request.
                startActivityForResult(intent, 1223200);
            }
        });
    }

    /**
     * Rebuilds the account list from scratch with a new adapter on each call, so repeated init
     * calls do not duplicate rows. Anonymous members get a merge-login button and no ID row;
     * others get the email row and, when allowed, a find-password button. A nickname row is always
     * added last.
     */
    private void setMyInfo() {

        // Outside domestic IP ranges, the member-info header gets the overseas-user label appended
        // after a space.
        if (!Utility.isDomesticIP()) {
            TextView viewPhoneMemberInfo = (TextView) findViewById(R.id.pp_member_info);
            String textViewText = getString(R.string.pp_member_info) + " ";
            viewPhoneMemberInfo.setText(textViewText + getResources().getString(R.string.pp_overseas_user));
        }
        RoundedRectListView profileList = (RoundedRectListView) findViewById(R.id.pp_setting_list_member);
        final PPLabelValueAdapter<MemberEditItem> profileAdapter = new PPLabelValueAdapter<MemberEditItem>(getApplicationContext());
        Member member = PPCore.getInstance().getLoginMember();

        profileList.setAdapter(profileAdapter);
        // Lets the adapter adjust the list view's height as rows are added.
        profileAdapter.setListViewHeightAutoChange(profileList);

        playerInfo.getFeeling().setText(member.getFeeling());

        // 비회원이면 멤버아이디는 안보이게 하고 통합로그인버튼을 표시합니다

        if (isAnonymousUser) {
            findViewById(R.id.pp_setting_login).setVisibility(View.VISIBLE);
            Button loginBtn = (Button) findViewById(R.id.pp_setting_login_btn);
            loginBtn.setText(R.string.pp_pmang_merge_login);
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Drops taps while a merge flow is in progress; the onError below or
                    // onActivityResult clears the flag again.
                    if (isProcessing.get() == true)
                        return;

                    isProcessing.set(true);
                    // Auth info is fetched first and passed to the merge screen, marked as coming
                    // from the dashboard; on failure the login-fail hook is invoked instead of
                    // opening the screen.
                    PPCore.getInstance().requireAuthInfo(new ApiCallbackAdapter<AuthInfo>() {
                        @Override
                        public void onError(Throwable e) {
                            isProcessing.set(false);
                            JSONManager.invokeOnLoginFail(e);
                        }

                        @Override
                        public void onSuccess(AuthInfo authInfo) {

                            Intent it = new Intent(PPMainMe.this, PPMemberMerge.class);
                            it.putExtra("merge_auth_info", authInfo);
                            it.putExtra("PREV_ACTIVITY", "dashboard");
                            startActivityForResult(it, ACTIVITY_POPUP_MERGE);

                        }
                    });

                }
            });
        } else {

            // Find-password appears only for USERTYPE_PMANG members whose SNS link is not locked,
            // that is, disableFindPw still false.
            if (userType == this.USERTYPE_PMANG && disableFindPw == false) {
                Button findPwBtn = (Button) findViewById(R.id.pp_find_pw);
                findPwBtn.setVisibility(View.VISIBLE);
                findPwBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String findPwUrl = getApplicationContext().getString(R.string.pp_find_pw_url);

                        // Appends the query to the configured URL; for example a device language
                        // of ko gives the URL followed by ?from=ppsdk&lang=ko, so the base URL is
                        // expected to carry no query of its own.
                        findPwUrl += "?from=ppsdk&lang=" + PPDeviceUtil.getDeviceLanguage();

                        UIHelper.openUrlUseHistory(PPMainMe.this, findPwUrl);
                    }
                });

            }

            // The ID row shows the email without an arrow, and its code is not the one the click
            // handler checks, so tapping it does nothing.
            MemberEditItem profile = new MemberEditItem(getResources().getString(R.string.pp_setting_myinfo_id), member.getEmail(), 1123201, false);
            profileAdapter.add(profile);


        }


        // The nickname row has an arrow and is the only row the click handler acts on.
        profileAdapter.add(new MemberEditItem(getResources().getString(R.string.pp_nickname), member.getNickname(), 1123204, true));

        profileAdapter.notifyDataSetChanged();
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberEditItem item = profileAdapter.getItem(position);
                // reqKey doubles as the request code, so a successful edit returns through
                // onActivityResult and rebuilds the screen via init.
                if (item.reqKey == 1123204) {
                    Intent intent = new Intent(PPMainMe.this, PPMemberSettingInput.class);
                    intent.putExtra("ATTR_CODE", item.reqKey);
                    intent.putExtra("ATTR_VALUE", item.value);
                    startActivityForResult(intent, item.reqKey);
                }
            }
        });
    }

    /**
     * Shown only when a Contact is stored on PPCore, which the composite callback sets from member
     * info. Button states come from the two existence flags, and each button's callback updates
     * those flags and the other buttons to keep them in step.
     */
    private void settingContacts() {
        Contact contact = PPCore.getInstance().getContact();
        if (contact != null) {
            String phone = contact.getPhoneNumber();

            findViewById(R.id.pp_setting_contacts).setVisibility(View.VISIBLE);
            //수정 클릭 시
            LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.pp_setting_contact_phone);
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(getApplicationContext(), PPMemberSettingPhoneAuth.class), ACTIVITY_CONTACT_PHONENUMBER_CHANGE);
                }
            });

            ((TextView) findViewById(R.id.pp_setting_contact_txt_mynumber)).setText(phone);
            setContactRefreshText();

            final Button btnAllFriendsInit = (Button) findViewById(R.id.pp_setting_friends_refresh_all_btn);
            final Button btnDeleteContactFriend = (Button) findViewById(R.id.pp_setting_friends_delete_contact_friend_btn);
            final Button btnGameFriendsInit = (Button) findViewById(R.id.pp_setting_friends_delete_game_friend_btn);


            final Button btnRecentRefresh = (Button) findViewById(R.id.pp_setting_contacts_recent_refresh_btn);
            // With contact friends the middle button deletes them; without,
            // changeContactsFriendsFunction(true) turns it into a re-search button and disables
            // recent refresh. Reset-all is disabled here only when neither kind of friend exists;
            // otherwise it keeps its layout state.
            if (existContactFriends) {
                btnDeleteContactFriend.setEnabled(true);
                changeContactsFriendsFunction(false);

                btnAllFriendsInit.setEnabled(true);

            } else {
                btnDeleteContactFriend.setEnabled(true);

                //현재 연락처친구 삭제를 누른 상황.
                changeContactsFriendsFunction(true);

                if (!existPpFriends) {
                    btnAllFriendsInit.setEnabled(false);
                }
            }

            //게임지인친구.
            if (existPpFriends) {
                btnGameFriendsInit.setEnabled(true);
            } else {
                btnGameFriendsInit.setEnabled(false);
            }

            // Reset-all deletes every friend type; on success all reset and refresh buttons are
            // disabled and the contact button switches to re-search mode.
            btnAllFriendsInit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_refresh_all), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
                                @Override
                                public void onSuccess(String jsonResult) {
                                    btnAllFriendsInit.setEnabled(false);
                                    btnGameFriendsInit.setEnabled(false);
                                    btnRecentRefresh.setEnabled(false);
                                    changeContactsFriendsFunction(true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
                                }
                            }, true, true);
                        }
                    }, R.string.pp_confirm, true);

                }
            });
            btnDeleteContactFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The same button toggles between two actions: with contact friends it deletes
                    // them, otherwise it restores phone contacts and exports them again.
                    if (existContactFriends) {
                        UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_delete_contact_friend), true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
                                    @Override
                                    public void onSuccess(String jsonResult) {

                                        changeContactsFriendsFunction(true);
                                        // Reset-all stays enabled while game friends remain, since
                                        // there is still something to reset.
                                        if (!existPpFriends) {
                                            btnAllFriendsInit.setEnabled(false);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
                                    }
                                }, false, true);

                            }
                        }, R.string.pp_confirm, true);
                    } else {
                        //재검색
                        UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_research_contact_friend), true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Restore must succeed before export starts; a restore failure is
                                // only logged and leaves re-search mode, while after restore the
                                // button returns to delete mode and a failed export is ignored.
                                PPCore.getInstance().restorePhoneContact(new ApiCallbackAdapter<String>() {

                                    @Override
                                    public void onError(Throwable e) {
                                        PPLog.e("restorePhoneContact error: ", e);
                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        changeContactsFriendsFunction(false);
                                        btnAllFriendsInit.setEnabled(true);
                                        PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
                                            @Override
                                            public void onSuccess(Long contactCnt) {
                                                contactsRefreshed = true;
                                                setContactRefreshText();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                            }
                                        });
                                    }
                                });
                            }
                        }, R.string.pp_confirm, true);
                    }
                }
            });

            btnGameFriendsInit.setOnClickListener(new View.OnClickListener() {
                // Deletes only game friends after confirmation; on success this button is
                // disabled.
                @Override
                public void onClick(View view) {
                    UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_setting_friends_alert_delete_game_friend), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PPCore.getInstance().deleteFriendsByType(new ApiCallbackAdapter<String>() {
                                @Override
                                public void onSuccess(String jsonResult) {
                                    btnGameFriendsInit.setEnabled(false);
                                    // Clearing the flag lets a later contact-friend delete disable
                                    // reset-all, since nothing would be left to reset.
                                    existPpFriends = false;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
                                }
                            }, true, false);
                        }
                    }, R.string.pp_confirm, true);
                }
            });
            btnRecentRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exports contacts again; only success marks the refresh and updates the
                    // label, errors are ignored.
                    PPCore.getInstance().exportContacts(new ApiCallbackAdapter<Long>() {
                        @Override
                        public void onSuccess(Long contactCnt) {
                            contactsRefreshed = true;
                            setContactRefreshText();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });

                }
            });
        }
    }

    /**
     * Keeps the contact row text, the toggle button label, existContactFriends and the
     * recent-refresh button consistent. true means no contact friends remain: the label asks to
     * re-search and refresh is disabled; false restores delete mode and enables refresh.
     */
    private void changeContactsFriendsFunction(boolean isBtnResearch) {
        TextView txt = ((TextView) findViewById(R.id.pp_setting_friends_delete_contact_friend));
        Button btnDeleteContactFriend = (Button) findViewById(R.id.pp_setting_friends_delete_contact_friend_btn);
        Button btnRecentRefresh = (Button) findViewById(R.id.pp_setting_contacts_recent_refresh_btn);
        if (isBtnResearch) {
            txt.setText(R.string.pp_setting_friends_recovery_contact_friend);
            btnDeleteContactFriend.setText(R.string.pp_research);
            existContactFriends = false;
            //연락처 친구 삭제 했으니 새로고침 사용 못함.
            btnRecentRefresh.setEnabled(false);
        } else {
            txt.setText(R.string.pp_setting_friends_delete_contact_friend);
            btnDeleteContactFriend.setText(R.string.pp_delete);
            existContactFriends = true;
            btnRecentRefresh.setEnabled(true);
        }
    }

    /**
     * The box is checked only when both remote and local push are off; any change sets both to the
     * opposite of the box, so a mixed state (one on, one off) shows unchecked and is overwritten
     * on the next toggle.
     */
    private void setBlockPush() {
        CheckBox cb = (CheckBox) findViewById(R.id.pp_setting_check_block_push);
        boolean remotePush = PPImpl.getInstanceIfValid().isPushAllow();
        boolean localPush = PPImpl.getInstanceIfValid().isLocalPushAllow();
        cb.setChecked(!remotePush && !localPush);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                PPImpl.getInstanceIfValid().setPushAllow(!checked);
                PPImpl.getInstanceIfValid().setLocalPushAllow(!checked);
            }
        });
    }

    private void setPublisherInfo() {
        TextView textViewText = (TextView) findViewById(R.id.pp_publisher_info);
        TextView textViewLink = (TextView) findViewById(R.id.pp_publisher_info_link);

        // Publisher codes INT and NPS compare case-insensitively; any other value, including null,
        // falls back to the default text.
        if ("INT".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            textViewText.setText(R.string.pp_publisher_int);
        } else if ("NPS".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            textViewText.setText(R.string.pp_publisher_nps);
        } else {
            textViewText.setText(R.string.pp_publisher_gms);
        }
        textViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Repeats the publisher choice at click time to pick the link, which is opened
                // with an ACTION_VIEW intent.
                String strLink;
                if (PPCore.getInstance().getAppPublisher().equalsIgnoreCase("INT")) {
                    strLink = getApplicationContext().getString(R.string.pp_publisher_int_url);
                } else if (PPCore.getInstance().getAppPublisher().equalsIgnoreCase("NPS")) {
                    strLink = getApplicationContext().getString(R.string.pp_publisher_nps_url);
                } else {
                    strLink = getApplicationContext().getString(R.string.pp_publisher_gms_url);
                }

                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
                startActivity(openURL);

            }
        });
    }

    /**
     * Label is the fixed prefix plus either the updated text after an export in this process, or
     * the stored refresh time formatted as yyyy-MM-dd h:mm aa; with no refresh time only the
     * prefix is shown.
     */
    private void setContactRefreshText() {
        Contact contact = PPCore.getInstance().getContact();
        if (contact != null) {
            String recentRefresh = "";
            if (contactsRefreshed) {
                recentRefresh = getApplicationContext().getString(R.string.pp_setting_contact_refresh_updated);

            } else {
                Date date = contact.getRefreshDt();
                if (date != null) {
                    recentRefresh += DateFormat.format("yyyy-MM-dd h:mm aa", date.getTime());
                }
            }
            recentRefresh = getApplicationContext().getString(R.string.pp_setting_contacts_recent_refresh) + recentRefresh;
            ((TextView) findViewById(R.id.pp_setting_contacts_recent_refresh)).setText(recentRefresh);
        }
    }

    /**
     * Row model for the account list; reqKey identifies the row in the click handler and is reused
     * as the request code for the editor screen.
     */
    class MemberEditItem implements PPLabelValueItem {
        String label;
        String value;
        int reqKey;
        boolean showArrow;

        public MemberEditItem(String label, String value, int reqKey, boolean showArrow) {
            super();
            this.label = label;
            this.value = value;
            this.reqKey = reqKey;
            this.showArrow = showArrow;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public boolean showArrow() {
            return showArrow;
        }
    }

    /* 로그인후 회원 정보 요청 */
    private void getMyMemberInfo() {
        // Fetches member info behind a loading splash; success copies feeling and nickname onto
        // the login member and builds the account, contact, logout and anonymous-ID sections,
        // while failure builds only the account and logout sections and shows the network error.
        PPCore.getInstance().getMember(new ApiCallbackAdapter<MemberInfo>() {
            @Override
            public void onPrepare() {
                showLoadingSplash();
            }

            @Override
            public void onError(Throwable e) {
                setMyInfo();
                setLogout();
                stopLoadingSplash();
                UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
            }

            @Override
            public void onSuccess(MemberInfo memberInfo) {
                Member member = PPCore.getInstance().getLoginMember();
                member.setFeeling(memberInfo.getFeeling());
                member.setNickname(memberInfo.getNickname());
                setMyInfo();
                settingContacts();
                setLogout();
                setAnonyMemberId();
                stopLoadingSplash();
            }
        }, 0L);
    }

    /**
     * Sends the member and SNS requests in one composite call. A request failure goes to
     * gotoError; a response that cannot be read (missing key, wrong type, null value) still builds
     * the screen through settingMain(false), which adds a network-error dialog.
     */
    private void executeCompositeReq() {
        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
            @Override
            public void onError(Throwable e) {
                PPLog.d("pplus", "dashboard composite error " + e);
                gotoError(e);
            }

            @Override
            public void onSuccess(Map<String, CompositeRespItem> responses) {
                PPLog.d("pplus", "composite req success : " + responses);
                try {
                    // The member-info result is handled first: its contact is stored on PPCore and
                    // its profile fields copied onto the login member before settingContacts and
                    // setMemberProfileInfo read them.
                    info = (MemberInfo) responses.get(reqKeyMember).getResultObject();

                    /*contact*/
                    PPCore.getInstance().setContact(info.getContact());

                    Member member = PPCore.getInstance().getLoginMember();
                    member.setFeeling(info.getFeeling());
                    member.setNickname(info.getNickname());
                    member.setProfileImgUrl(info.getProfileImgUrl());

                    SnsSsoResult ssoResult = (SnsSsoResult) responses.get(reqKeySns).getResultObject();
                    // Only an active SSO link that cannot be disconnected hides find-password;
                    // setMyInfo reads the flag when settingMain runs below.
                    if (ssoResult.getSsoYn() == YN.Y) {
                        if (ssoResult.getIsAbleToDisconnect() == false) {
                            disableFindPw = true;
                        }
                    }

                    settingMain(true);
                } catch (Throwable e) {
                    PPLog.w("pplus", "exception : " + e);
                    settingMain(false);
                }
            }

            // Shared by the success and parse-failure paths so the screen is always populated,
            // using whatever the login member and flags hold at this point.
            private void settingMain(boolean onsuccess) {
                setMyInfo();
                setMemberProfileInfo();
                settingContacts();

                setLogout();
                setAnonyMemberId();
                setBlockPush();
                if (onsuccess == false) {
                    UIHelper.showConfirmDiag(PPMainMe.this, getString(R.string.pp_error_network_diag));
                }

                stopLoadingSplash();
            }
        }, makeRequest(), null);
    }


    private CompositeUrlRequest makeRequest() {
        Map<String, Object> params = Util.newMap(
                "app_id", PPCore.getInstance().getConfig().appId,
                "member_id", "@self");

        CompositeUrlRequest request = new CompositeUrlRequest(HttpMethod.GET);

        request.addReqItem(new CompositeReqItem(reqKeyMember, RequestFactory.MEMBER_INFO, params));
        request.addReqItem(new CompositeReqItem(reqKeySns, RequestFactory.GET_SNS_SSO_TOKEN, null));

        PPLog.d("pplus", "url : " + request.toString());

        return request;
    }

    private void initDataWithoutUpdate() {
        setPublisherInfo();
        setCopyright();
    }

    private void setCopyright() {
        TextView copyrightTxtView = (TextView) findViewById(R.id.tv_copyright);

        String copyright_txt = getString(R.string.pp_copyright);

        // 게시자가 NPS 또는 INT 일 경우 저작권 문구를 수정해 준다.
        if ("NPS".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            copyright_txt = getString(R.string.pp_copyright_nps);
        } else if ("INT".equalsIgnoreCase(PPCore.getInstance().getAppPublisher())) {
            copyright_txt = getString(R.string.pp_copyright_int);
        }

        int pStart = copyright_txt.indexOf("!");

        int rStart = copyright_txt.lastIndexOf("!") - 1; // 앞에 ! 까지 지우고 - 1 을 해야한다.

        String copyright_txt_str = copyright_txt.replace("!", "");

        SpannableStringBuilder copyright_txt_span = new SpannableStringBuilder(copyright_txt_str);

        // Worked example: in "ab!cd!ef" pStart is 2 and the last ! is at 5, so rStart is 4; after
        // removal the text is "abcdef" and the span from 2 to 4 covers "cd".
        copyright_txt_span.setSpan(new ForegroundColorSpan(Color.WHITE), pStart, rStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        copyrightTxtView.setText(copyright_txt_span);
    }

    /**
     * Draws the header from the cached login member, so it shows whatever the composite callback
     * copied there. Each part is skipped when playerInfo does not provide its view.
     */
    protected void setMemberProfileInfo() {
        Member member = PPCore.getInstance().getLoginMember();

        if (playerInfo.getImage() != null) {
            // The drawable returned by getIcon is set at once and replaced when onImageLoaded
            // delivers the loaded bitmap.
            playerInfo.getImage().setBackgroundDrawable(
                    new PPUrlImage(Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()),
                            Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()), member.getProfileImgUrl())
                            .setCustomImageCoord(Utility.getBigProfileImageCoord(getResources()))
                            .getIcon(new PPImageCallback() {
                                @Override
                                public void onImageLoaded(BitmapDrawable result) {
                                    playerInfo.getImage().setBackgroundDrawable(result);
                                }
                            }));
        }

        if (playerInfo.getNick() != null) {
            playerInfo.getNick().setText(member.getNickname());
        }
        if (playerInfo.getFeeling() != null) {
            playerInfo.getFeeling().setText(member.getFeeling());
        }
    }

    private void setAnonyMemberId() {
        // Only anonymous members see their member ID; concatenating with the empty string turns
        // the id into text.
        if (isAnonymousUser) {
            findViewById(R.id.pp_setting_anony_memberid_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.pp_setting_anony_memberid)).setText("" + PPCore.getInstance().getMemerId());
        }
    }
}
