/*
 * An invisible screen that closes as soon as it starts. On destroy it broadcasts the push-click
 * payload from its launching intent to PPReceiver.
 */
package com.brareno.ui.activity.pushactivity;

import android.app.Activity;
import android.content.Intent;

import com.brareno.PPReceiver;
import com.brareno.core.internal.util.PPLog;

public class PPPushClickActivity extends Activity{
  @Override
  protected void onStart() {
    super.onStart();
    PPLog.e("PPPushClickActivity is start");
    finish();
  }

  @Override
  protected void onDestroy() {
    Intent serviceIntent = new Intent(this, PPReceiver.class);
    serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    serviceIntent.setAction("com.brareno.push.click");
    // Forwards the extra unchanged, which is null if the launching intent had none.
    serviceIntent.putExtra("push_click_info", getIntent().getStringExtra("push_click_info"));
    sendBroadcast(serviceIntent);
    PPLog.e("PPPushClickActivity is end");
    super.onDestroy();
  }
}
