/*
 * Turns a push message delivered as intent extras into an action and then closes itself. onCreate
 * reads the message type, title, content, URL, extra info and background settings into fields.
 * When the "gcm_noti" flag is set it runs doAction at once; when "gcm_gcm" is set it goes to the
 * home screen; otherwise it just finishes. doAction maps each MSGTYPE to an outgoing intent: a URL
 * viewer, another package, or the host app's launch intent with extras. setDialogContentView
 * builds a full-screen dialog from the same fields and wakes the screen with a wake lock that a
 * 10-second timer or callFinish releases.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPImageCache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PPGCMGatewayActivity extends Activity {
	/**
	 * Read straight from the "gcm_type" extra as a serializable value; it picks the doAction
	 * branch and whether dialog backgrounds come from local paths or from URLs.
	 */
	public enum MSGTYPE {
		AD, GAME, GIFT, FIGHT, ALARM
	}
	
	/**
	 * Values for the "execute_type" extra that FIGHT and ALARM put on the host app's launch
	 * intent.
	 */
	private static final String EXECUTE_TYPE_FIGHT = "fight";
	private static final String EXECUTE_TYPE_ALARM = "alarm";

	/**
	 * Non-null only between screenOn and screenOff; screenOff sets it back to null, so a second
	 * release attempt is skipped.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Created lazily by the first startOffTimer call and bound to the thread that makes that call.
	 */
	private Handler mHandler = null;

	private MSGTYPE msgType;
	private String strTitle = null;
	private String strContent = null;
	/**
	 * Stays null unless the extra is non-empty; for GAME it holds a package name rather than a web
	 * address.
	 */
	private String strUrl = null;
	private String strExtraInfo = ""; 
    /**
     * The URL pair is used for types other than FIGHT and ALARM; the path pair is used for those
     * two and takes the "R.drawable.name" or "assets/file" form that loadImage parses.
     */
    private String bgTopImageUrl = "";
	private String bgBottomImageUrl = "";
    private String bgTopImagePath = "";
	private String bgBottomImagePath = "";
	/**
	 * getInt yields 0 when the extra is absent, and 0 means the layout's own background is kept.
	 */
	private int bgColor = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up ResourceUtil only when it has no resources yet, so a later launch reuses the
		// first setup.
		if (ResourceUtil.getResource() == null) {
			ResourceUtil.init(getApplicationContext());
		}
		// Window features have to be requested before any content view is set, so this runs before
		// setDialogContentView could be called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Lets the window appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		Intent intent = getIntent();
		
		Bundle extras = intent.getExtras();
		// Without extras none of the fields can be filled, so it logs and closes before anything
		// reads them.
		if (extras == null) {
			PPLog.e("pplus_gcm", "message is malformed.");
			callFinish();
			return;
		}
		
		// A value of another type in this extra throws ClassCastException; a missing one leaves
		// msgType null, and the debug log below would then fail on name().
		msgType = (MSGTYPE) extras.get("gcm_type");
		strTitle = intent.getExtras().getString("gcm_title");
		strContent = intent.getExtras().getString("gcm_content");
		if (!TextUtils.isEmpty(intent.getExtras().getString("gcm_url"))) {
			strUrl = intent.getExtras().getString("gcm_url");
		}
		strExtraInfo = intent.getExtras().getString("extra_info");
		
		bgTopImageUrl = intent.getExtras().getString("gcm_bg_top_img_url");
		bgBottomImageUrl = intent.getExtras().getString("gcm_bg_bottom_img_url");
		bgTopImagePath = intent.getExtras().getString("gcm_bg_top_img_path");
		bgBottomImagePath = intent.getExtras().getString("gcm_bg_bottom_img_path");
		bgColor = intent.getExtras().getInt("gcm_bg_color");

		// Logging happens only at DEBUG level or in forced debug mode; the URL line is skipped
		// when no URL was given.
		if (PPCore.isLoggable(LogLevel.DEBUG) || PPLog.checkForcedDebugMode()) {
			PPLog.d("pplus_gcm", "msgType: " + msgType.name());
			PPLog.d("pplus_gcm", "strTitle: " + strTitle);
			PPLog.d("pplus_gcm", "strContent: " + strContent);
			if (!TextUtils.isEmpty(strUrl)) {
				PPLog.d("pplus_gcm", "strUrl: " + strUrl);				
			}
		}

		// The notification path has no dialog, so the action runs right away and the activity
		// closes.
		if (intent.getBooleanExtra("gcm_noti", false)) {
			// 노티는 dialog 를 띄우지 않으므로 바로 실행
			doAction();
			callFinish();
		}
		else if (intent.getBooleanExtra("gcm_gcm", false)) {
			PPLog.e("pplus_gcm", "not reachable... ");
			onBackPressed();
		} else {
			callFinish();
		}
		
		
	}

	/**
	 * Builds the portrait dialog: background images, color, title, content, host icon and the two
	 * buttons, then wakes the screen.
	 */
	private void setDialogContentView(Context context) {
		setContentView(R.layout.pp_gcm_image_dialog);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView iv_top = (ImageView) findViewById(R.id.pp_gcm_bg_top);
        ImageView iv_bottom = (ImageView) findViewById(R.id.pp_gcm_bg_bottom);

        if (msgType == MSGTYPE.FIGHT || msgType == MSGTYPE.ALARM) {
			// Local images load only when both paths are non-empty, so the top and bottom images
			// appear together or not at all.
			if ( bgTopImagePath.length() > 0 && bgBottomImagePath.length() > 0 )  {
				loadImage(iv_top, bgTopImagePath);
				loadImage(iv_bottom, bgBottomImagePath);
			}
		} else {
            Bitmap top = null;
            Bitmap bottom = null;
            // Each image is looked up in the disk cache first, then downloaded, decoded and cached
            // on a miss; any exception leaves that bitmap null.
            if( ! bgTopImageUrl.isEmpty() ) {
                try {
                    top = PPImageCache.getBitmapFromDiskCache(bgTopImageUrl);
                    // 만일 디스크 캐시에 없으면 그냥 다운을 받도록 한다.
                    if (top == null) {
                        InputStream in =  new URL(bgTopImageUrl).openConnection().getInputStream();
                        top = BitmapFactory.decodeStream(in);

                        // Caching under the same URL key lets the next message with this
                        // background skip the download.
                        PPImageCache.addBitmapToCache(bgTopImageUrl, top);
                    }
                } catch(Exception e) {
                    top = null;
                }
            }
            if( ! bgBottomImageUrl.isEmpty() ) {
                try {
                    bottom = PPImageCache.getBitmapFromDiskCache(bgBottomImageUrl);
                    // 만일 디스크 캐시에 없으면 그냥 다운을 받도록 한다.
                    if (bottom == null) {
                        InputStream in =  new URL(bgBottomImageUrl).openConnection().getInputStream();
                        bottom = BitmapFactory.decodeStream(in);
                        PPImageCache.addBitmapToCache(bgBottomImageUrl, bottom);
                    }
                } catch(Exception e) {
                    bottom = null;
                }
            }

            if( ! bgTopImageUrl.isEmpty() ) {
                if( top != null ) {
                    iv_top.setImageBitmap(top);
                }
            }
            if( ! bgBottomImageUrl.isEmpty() ) {
                if( bottom != null ) {
                    iv_bottom.setImageBitmap(bottom);
                }
            }
            // When both URLs are given and either bitmap failed, both views are hidden so only
            // half the pair never shows; for example, top loaded and bottom failed leaves both
            // invisible. With one URL, a failure just leaves that view as the layout has it.
            if( ! bgTopImageUrl.isEmpty() && ! bgBottomImageUrl.isEmpty() ) {
                if( top == null || bottom == null ) {
                    iv_top.setVisibility(View.INVISIBLE);
                    iv_bottom.setVisibility(View.INVISIBLE);
                }
            }
        }

		if (bgColor != 0) {
			RelativeLayout rv = (RelativeLayout) findViewById(R.id.pp_gcm_image_dialog_layout);
			rv.setBackgroundColor(bgColor);
		}
		
		TextView tv_title = (TextView) findViewById(R.id.pp_gcm_dialog_title);
		tv_title.setText(strTitle);

		TextView tv_content = (TextView) findViewById(R.id.pp_gcm_dialog_content);
		tv_content.setText(strContent);
		
		ImageView iv_icon = (ImageView) findViewById(R.id.pp_gcm_dialog_icon);
		// The icon is looked up by name in the host package, so the host app supplies the
		// drawable; 0 means no match and is only logged.
		int resId = context.getResources().getIdentifier("gcm_game_icon", "drawable", context.getPackageName());
		if ( resId == 0 ) {
			Log.v("pplus_gcm", "GCM: can't find \"gcm_game_icon\" ");
		}
		iv_icon.setImageResource(resId);
		
		String packageName = context.getPackageName();
		// The brand image is removed from the layout when the host package name contains this
		// substring.
		if ( packageName.contains("london2012") ) {
			ImageView bi = (ImageView) findViewById(R.id.pp_gcm_dialog_bi);
			bi.setVisibility(View.GONE);
		}
		
		Button cancel = (Button) findViewById(R.id.pp_gcm_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button confirm = (Button) findViewById(R.id.pp_gcm_dialog_confirm);
		// Only GIFT messages change the confirm button's label.
		if ( MSGTYPE.GIFT == msgType )
			confirm.setText(R.string.pp_check_gift);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The notification is cancelled by the id from the extras before the action runs,
				// then the activity closes and releases the wake lock.
				String noti_id = getIntent().getExtras().getString("gcm_noti_id");
				UIHelper.cancelNotification(PPGCMGatewayActivity.this, noti_id);
				
				doAction();
				
				callFinish();
			}
		});
		
		// The screen is woken only after the layout is fully set up.
		wakeUpDevice(context);
	}

	/**
	 * Each message type starts a different intent; a null or unmatched type starts nothing.
	 */
	private void doAction() {
		if (msgType == MSGTYPE.AD) {
			if (!TextUtils.isEmpty(strUrl)) {
				openUrl(this, strUrl);
			} else {
				Log.v("pplus", "GCM: URL is null ");
			}
		} else if (msgType == MSGTYPE.GAME) {
			PackageManager pm = this.getApplication().getPackageManager();
			// GAME launches the package named in strUrl when it is installed; otherwise, or with
			// no name, it falls back to the host app.
			if (!TextUtils.isEmpty(strUrl) && UIHelper.isPackageExists(this, strUrl)) {
				startActivity(pm.getLaunchIntentForPackage(strUrl));
			} else {
				Intent it = pm.getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
				// CLEAR_TOP reuses an existing host activity in the task and finishes any
				// activities above it.
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		} else if (msgType == MSGTYPE.GIFT) {
			PackageManager pm = this.getApplication().getPackageManager();
			Intent it = pm.getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		} else if (msgType == MSGTYPE.FIGHT) {
			PackageManager pm = this.getApplication().getPackageManager();
			Intent it = pm.getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
			// The host app reads execute_type and extra_info to tell which screen to open.
			it.putExtra("execute_type", EXECUTE_TYPE_FIGHT);
			it.putExtra("extra_info", strExtraInfo);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Together with CLEAR_TOP, SINGLE_TOP hands the intent to an existing top instance
			// through onNewIntent instead of recreating it.
			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
		} else if (msgType == MSGTYPE.ALARM) {
			PackageManager pm = this.getApplication().getPackageManager();
			Intent it = pm.getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
			it.putExtra("execute_type", EXECUTE_TYPE_ALARM);
			it.putExtra("extra_info", strExtraInfo);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(it);
		}
	}

	private void wakeUpDevice(Context context) {
		PPLog.v("pplus_gcm", "GCM: Wake Up Device");
		// Without the WAKE_LOCK permission in the manifest, acquiring the lock would throw, so it
		// only logs.
		if (UIHelper.checkManifestPermission(context, "android.permission.WAKE_LOCK")) {
			screenOn();
			startOffTimer();
		} else {
			PPLog.v("pplus_gcm", "GCM: check 'WAKE_LOCK' permission on AndroidManifest.xml");
		}
	}
	
	/**
	 * Stops the timer and releases the wake lock before finishing, so the lock is not held past
	 * the activity's end.
	 */
	private void callFinish() {
		stopOffTimer();
		screenOff();
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		
		callFinish();
	}

	private void openUrl(Context ctx, String addr) {
		// Blank or null addresses do nothing. On success this activity finishes; when no app can
		// handle the address, it logs and stays open.
		if (addr != null && addr.trim().length() >= 1) {
			try {

				Intent it = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK starts the viewer in its own task.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setData(Uri.parse(addr));
				ctx.startActivity(it);
				
				finish();
			} catch (ActivityNotFoundException e) {
				PPLog.e("pplus_gcm", "Intent.ActionView can't address ... " + addr, e);
			}
		}
	}

	private void startOffTimer() {
		if (mHandler == null)
			mHandler = new Handler();
		// After 10000 ms the wake lock is released, and the system may then turn the screen off
		// under its normal timeout.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// 화면을 끈다.
				screenOff();
			}
		}, 10000); // 10초간
	}
	
	private void stopOffTimer() {
		if(mHandler != null) 
			mHandler.removeMessages(0);
	}

	// WakeLock 객체를 이용해 화면을 켜주는 함수
	private void screenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
		// FULL_WAKE_LOCK together with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the
		// lock is taken; it has no timeout and is held until screenOff.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MYPOP"); 
		mWakeLock.acquire(); 
	} 

	// WakeLock 객체를 이용해 화면을 꺼주는 함수 
	private void screenOff() { 
		if(mWakeLock != null) 
		{ 
			mWakeLock.release(); 
			mWakeLock = null; 
		} 
	}
	
	/**
	 * Paths starting with "R.drawable." lose that 11-character prefix and are resolved as a
	 * drawable name, so "R.drawable.bg_top" becomes "bg_top". Paths starting with "assets/" lose 7
	 * characters and open from the asset manager, so "assets/img/top.png" becomes "img/top.png".
	 * Any other path leaves the view unchanged.
	 */
	private void loadImage(ImageView to, String path) {
		if( path.startsWith("R.drawable.") ) {

			String res = path.substring(11);
			int resid = getApplicationContext().getResources().getIdentifier(res, "drawable", getPackageName());
			to.setImageResource(resid);
		}
		else if( path.startsWith("assets/") ) {
			String res = path.substring(7);
			InputStream is;
			try {
				is = getAssets().open(res);
				to.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeStream(is)));
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}

}
