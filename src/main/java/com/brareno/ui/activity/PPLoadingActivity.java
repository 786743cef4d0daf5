package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

/**
 * Base of the screens that load their data under a loading splash and go to PPError when it fails.
 */
public abstract class PPLoadingActivity extends PPBaseActivity {

	private Dialog loadingSplash;

	/**
	 * 데이터를 다시 불러온다. PPError에서 다시 시도하면 불린다.
	 */
	protected abstract void reloadData();

	public void showLoadingSplash() {
		if (loadingSplash == null) {
			loadingSplash = new Dialog(this, R.style.pp_dialog_full_loading_2);
			loadingSplash.setContentView(R.layout.pp_diag_loading);
		}
		loadingSplash.show();
	}

	public void stopLoadingSplash() {
		if (loadingSplash != null) {
			loadingSplash.dismiss();
		}
	}

	/**
	 * 에러 페이지로 이동. 토큰이 만료되었으면 게임으로 돌아간다.
	 */
	public void gotoError(Throwable t) {
		PPLog.w("pplus", "error in activity!", t);
		stopLoadingSplash();
		if (t instanceof TokenExpiredException) {
			UIHelper.exitToGame(this);
			return;
		}
		Intent i = new Intent(this, PPError.class);
		i.putExtra("ERROR_TYPE", t != null ? t.getClass().getName() : PPError.ERROR_TYPE_UNKNOWN);
		i.putExtra("WHITELABEL", getIntent().getBooleanExtra("WHITELABEL", false));
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(i, 1123888);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1123888) {
			reloadData();
		}
	}
}
