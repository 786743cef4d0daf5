package com.brareno.ui.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brareno.base.util.PPFileUtil;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallback;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.activity.PPEula;
import com.brareno.ui.activity.PPFriendBlock;
import com.brareno.ui.activity.PPInLinkWebViewActivity;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.activity.login.LoginControllerDataStore;
import com.brareno.ui.activity.login.PPMemberApprove;
import com.brareno.ui.activity.login.PPPublisherPolicy;
import com.brareno.ui.activity.login.PPWelcome;
import com.brareno.ui.dialog.PPSetProfileArea;
import com.brareno.ui.dialog.PPSetProfileGender;
import com.brareno.ui.dialog.PPSetProfileImage;
import com.brareno.ui.dialog.PPSetProfileNickname;
import com.facebook.login.LoginManager;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Opens the sdk's screens and dialogs and leads the login through them.
 */
public final class UIHelper {
    private static final String SDK_VERSION = "1.8 240605";
    /** Result code that closes every sdk screen back to the game. */
    private static final int RESULT_EXIT = 1123899;
    private static final int REQUEST_IMAGE_LIBRARY = 1123123;
    private static final int REQUEST_CAMERA = 1123125;

    /** The login screens in the order they were opened (goNextHistory / goBackHistory). */
    private static final List<Intent> history = new ArrayList<Intent>();
    private static Activity registeredActivity;
    private static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private UIHelper() {
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static void displaySDKVersion(Boolean show) {
        if (!show) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PPCore.getInstance().getCtx(), "PP SDK " + SDK_VERSION, Toast.LENGTH_LONG).show();
            }
        });
    }

    // ---- login flow

    /**
     * Logs in from the caller activity: automatically on a device used before, else through PPWelcome.
     */
    public static void loginFlow() {
        Activity act = LoginControllerDataStore.getLoginCallerActivity();
        history.clear();
        if (PPCore.getInstance().isUsedDevice()) {
            ((PPImpl) PPImpl.getInstanceIfValid()).autoLogin(act);
        } else {
            goNextHistory(act, PPWelcome.class, new Intent(act, PPWelcome.class));
        }
    }

    /**
     * After the member logged in: the publisher policy, then the adult authentication when required, then onLogin.
     */
    public static void loginMemberAuthFlow() {
        history.clear();
        Activity act = LoginControllerDataStore.getLoginCallerActivity();
        if (!Utility.isAgreeAllEula()) {
            act.startActivity(new Intent(act, PPPublisherPolicy.class));
        } else if (PPCore.getInstance().isRequireAdultAuth()) {
            act.startActivity(new Intent(act, PPMemberApprove.class));
        } else {
            PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
            impl.callDelegateLoginSuccess();
            impl.welcomeToast();
        }
    }

    /**
     * Starts the next login screen and remembers it.
     *
     * @param screen the screen the intent starts
     */
    public static void goNextHistory(Activity act, Class<?> screen, Intent intent) {
        history.add(intent);
        act.startActivity(intent);
    }

    /** Forgets the current login screen and opens the one before it, if any. */
    public static void goBackHistory(Activity act) {
        if (!history.isEmpty()) {
            history.remove(history.size() - 1);
        }
        if (!history.isEmpty()) {
            act.startActivity(history.get(history.size() - 1));
        }
    }

    /** Logs out of Facebook when the member did not log in with it. */
    public static void clearFacebookCookie(Context ctx, Member member) {
        if (member != null && !SnsService.facebook.name().equals(member.getRegPath())) {
            LoginManager.getInstance().logOut();
        }
    }

    public static void showAlertDialogInvokeLoginFail(Activity act, final Throwable e, String message) {
        alert(act, message).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                JSONManager.invokeOnLoginFail(e);
            }
        }).show();
    }

    // ---- screens

    public static void openDashboard(Activity act) {
        act.startActivity(new Intent(act, PPMainMe.class));
    }

    /**
     * @param profileType nickname, gender, area or image
     */
    public static void openProfile(Context ctx, String profileType, PPCallback callback) {
        Class<?> screen = "nickname".equals(profileType) ? PPSetProfileNickname.class
                : "gender".equals(profileType) ? PPSetProfileGender.class
                : "area".equals(profileType) ? PPSetProfileArea.class
                : "image".equals(profileType) ? PPSetProfileImage.class : null;
        if (screen == null) {
            JSONManager.invokeOnProfileFail(profileType, false, new IllegalArgumentException(profileType), callback);
            return;
        }
        CallbackManager.put(CallbackManager.OPEN_PROFILE, callback);
        Intent intent = new Intent(ctx, screen);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void openFriendBlock(Context ctx) {
        Intent intent = new Intent(ctx, PPFriendBlock.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public static void showEula(Activity act, EulaLinkItem item) {
        act.startActivity(new Intent(act, PPEula.class).putExtra(PPEula.EXTRA_EULA_ITEM, item));
    }

    /** In the browser. */
    public static void openUrl(Activity act, String url) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** In the sdk's web view, which keeps a history of its pages. */
    public static void openUrlUseHistory(Activity act, String url) {
        act.startActivity(new Intent(act, PPInLinkWebViewActivity.class).putExtra("url", url));
    }

    public static void openUrlWithInternalBrowser(Activity act, String url) {
        openUrlUseHistory(act, url);
    }

    /** The index of the loaded promotion banner with that keyword, -1 when none has it. */
    public static int getKeywordBannerIdx(Activity act, String keyword) {
        List<AppBanner> banners = PPCore.getInstance().getPromotionBannerList();
        for (int i = 0; banners != null && i < banners.size(); i++) {
            JsonElement bannerKeyword = Util.getGson().toJsonTree(banners.get(i)).getAsJsonObject().get("keyword");
            if (bannerKeyword != null && keyword.equals(bannerKeyword.getAsString())) {
                return i;
            }
        }
        return -1;
    }

    /** exitToGame closes this activity too (the dashboard under the unregister screen). */
    public static void registerActivity(Activity act) {
        registeredActivity = act;
    }

    /** Closes the sdk screens back to the game. */
    public static void exitToGame(Activity act) {
        act.setResult(RESULT_EXIT);
        act.finish();
        if (registeredActivity != null && registeredActivity != act) {
            registeredActivity.finish();
        }
        registeredActivity = null;
    }

    public static CharSequence getUserName(Context ctx) {
        return PPCore.getInstance().getLoginMember().getNickname();
    }

    // ---- screen orientation

    /** Takes the screen orientation of PPCore's config (unspecified before the sdk is set up). */
    public static void resetScreenOrientation() {
        screenOrientation = PPImpl.getInstanceIfValid() == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : PPCore.getInstance().getConfig().optionalConfig.screenOrientation.configOrientation;
    }

    public static void doRotateScreen(Activity act, int orientation) {
        act.setRequestedOrientation(orientation);
    }

    /** The orientation of the config, sensor landscape included. */
    public static void doRotateScreenIncludingSensorLandscape(Activity act) {
        doRotateScreen(act, screenOrientation);
    }

    // ---- dialogs

    public static Dialog makeConfirmDiag(Activity act, String message) {
        return makeConfirmDiag(act, message, false, null, R.string.pp_confirm);
    }

    /**
     * @param useCancel also a cancel button, which calls the listener too
     */
    public static Dialog makeConfirmDiag(Activity act, String message, boolean useCancel,
            DialogInterface.OnClickListener listener, int okLabel) {
        return confirm(act, message, useCancel, listener, okLabel, listener).create();
    }

    /** A yes/no question: its callers read Yes as the negative button (left of No). */
    public static Dialog makeYesNoDiag(Activity act, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(act).setMessage(message).setNegativeButton(R.string.pp_yes, listener)
                .setPositiveButton(R.string.pp_no, listener).create();
    }

    public static void showConfirmDiag(Activity act, String message) {
        makeConfirmDiag(act, message).show();
    }

    public static void showConfirmDiag(Activity act, String message, boolean useCancel,
            DialogInterface.OnClickListener listener) {
        makeConfirmDiag(act, message, useCancel, listener, R.string.pp_confirm).show();
    }

    /**
     * @param okOnly the listener gets only the ok button
     */
    public static void showConfirmDiag(Activity act, String message, boolean useCancel,
            DialogInterface.OnClickListener listener, int okLabel, boolean okOnly) {
        confirm(act, message, useCancel, listener, okLabel, okOnly ? null : listener).show();
    }

    private static AlertDialog.Builder confirm(Activity act, String message, boolean useCancel,
            DialogInterface.OnClickListener okListener, int okLabel, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act).setMessage(message)
                .setPositiveButton(okLabel, okListener);
        if (useCancel) {
            builder.setNegativeButton(R.string.pp_cancel, cancelListener);
        }
        return builder;
    }

    public static void showAlertDialog(Activity act, String message) {
        alert(act, message).show();
    }

    /**
     * @param code 922 no password, 923 no id, 924 neither, 932 no captcha, 941 terms not agreed
     */
    public static void showAlertDialog(Activity act, int code) {
        int message;
        switch (code) {
            case 922: message = R.string.pp_alert_input_password; break;
            case 923: message = R.string.pp_alert_input_id; break;
            case 924: message = R.string.pp_alert_input_id_password; break;
            case 932: message = R.string.pp_login_guide_captcha; break;
            case 941: message = R.string.pp_alert_agree_eula; break;
            default: message = R.string.pp_err_message_fail; break;
        }
        showAlertDialog(act, act.getString(message));
    }

    /** The server's message, else the network error message. */
    public static void showAlertDialog(Activity act, Throwable t) {
        String message = t instanceof ApiFailException ? ((ApiFailException) t).getErrorMessageDetail() : null;
        showAlertDialog(act, message != null ? message : act.getString(R.string.pp_error_network_diag));
    }

    private static AlertDialog.Builder alert(Activity act, String message) {
        return new AlertDialog.Builder(act).setTitle(R.string.pp_alert).setMessage(message)
                .setPositiveButton(R.string.pp_confirm, null);
    }

    public static ProgressDialog getLoadingDiag(Activity act, int messageRes) {
        ProgressDialog dialog = new ProgressDialog(act);
        dialog.setMessage(act.getString(messageRes));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void dismissDialogSafely(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            PPLog.w("dismissDialogSafely", e);
        }
    }

    /** Tells the member which advertising pushes he allowed, with today's date. */
    public static void makeEulaConfirmToast(Context ctx, boolean day, boolean night) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String message = ctx.getString(R.string.pp_advertise_toast, ctx.getString(day ? R.string.pp_allowed
                : R.string.pp_declined), ctx.getString(night ? R.string.pp_allowed : R.string.pp_declined), date);
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    public static void makeEulaConfirmToast(Context ctx, boolean day, boolean night, String nationCd) {
        makeEulaConfirmToast(ctx, day, night);
    }

    public static void hideKeyboard(Context ctx, IBinder windowToken) {
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }

    // ---- profile image

    public static void openImageLibrary(Activity act) {
        act.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_IMAGE_LIBRARY);
    }

    /** @throws IOException when there is no camera app */
    public static void openCamera(Activity act) throws IOException {
        try {
            act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            throw new IOException(e);
        }
    }

    public static boolean isImageGetRequest(int requestCode) {
        return requestCode == REQUEST_IMAGE_LIBRARY || requestCode == REQUEST_CAMERA;
    }

    /**
     * @return the picked image as a temporary file (the upload deletes it), null when there is none
     */
    public static ImageLibraryItem onReturnImageGet(Activity act, Intent data, int requestCode) {
        if (data == null) {
            return null;
        }
        File file = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                file = photo == null ? null : PPFileUtil.createBitmapToPngFile(act, photo);
            } else {
                File picked = PPFileUtil.getMediaFile(act, data.getData());
                file = picked == null ? null : PPFileUtil.copyTempFile(act, picked);
            }
        } catch (IOException e) {
            PPLog.w("onReturnImageGet", e);
        }
        return file == null ? null : new PickedImage(file.getPath());
    }

    public static void uploadImage(ImageLibraryItem image, Activity act, final ApiCallbackAdapter<Boolean> callback) {
        PPCore.getInstance().uploadProfileImage(new ApiCallbackAdapter<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                callback.onSuccess(true);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        }, ((PickedImage) image).path);
    }

    private static class PickedImage extends ImageLibraryItem {
        final String path;

        PickedImage(String path) {
            this.path = path;
        }
    }

    // ---- push gateway

    public static void cancelNotification(Activity act, String notificationId) {
        if (notificationId != null) {
            ((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(Integer.parseInt(notificationId));
        }
    }

    public static boolean isPackageExists(Activity act, String packageName) {
        try {
            act.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the app declares (and so holds) that normal permission. */
    public static boolean checkManifestPermission(Context ctx, String permission) {
        return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
