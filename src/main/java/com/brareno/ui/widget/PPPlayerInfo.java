/*
 * Shows the player's image, nickname and feeling text from an inflated layout, and lets the
 * feeling be changed through a dialog. makeFeelingEditDialog builds an AlertDialog holding an
 * EditText tagged with FEELING_TEXT_ID. prepareEditFeelingDialog later finds that EditText by the
 * id to position the dialog and reset its text. Confirming sends the text through
 * PPCore.updateFeeling; on success the shown feeling, the PlayerFeelingUpdateListener and
 * JSONManager receive it. Clicks on the chatbox and image act only when the stored context is an
 * Activity.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;

public class PPPlayerInfo extends RelativeLayout {
	ImageView image;
	TextView nick;
	TextView feeling;
	Button imageEditBtn;
	LinearLayout chatbox;
	/**
	 * Id given to the dialog's EditText so prepareEditFeelingDialog can look it up again.
	 */
	private int FEELING_TEXT_ID = 888;

	private Context mContext;
	/**
	 * Character limit applied to the feeling editor through an InputFilter.LengthFilter.
	 */
	private final int MAX_FEELING_LENGTH = 28;
	private boolean usingDialog = false;
	public interface PlayerFeelingUpdateListener {
		public void prepareFeelingUpdate();

		public void onFeelingUpdate(String updatedFeeling);

		public void onFeelingUpdateFail(Throwable e);
	}

	PlayerFeelingUpdateListener listener = null;
	
	public PPPlayerInfo(Context context) {
		this(context, null);
	}

	public PPPlayerInfo(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PPPlayerInfo(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		this.mContext = ctx;
		LayoutInflater.from(ctx).inflate(R.layout.pp_widget_player_info, this);
		image = (ImageView) findViewById(R.id.pp_player_image);
		nick = (TextView) findViewById(R.id.pp_player_nick);
		feeling = (TextView) findViewById(R.id.pp_player_feeling);
		imageEditBtn = (Button) findViewById(R.id.pp_player_image_btn);
		chatbox = (LinearLayout) findViewById(R.id.pp_player_chatbox);

		setListener();

		// The feeling text cannot be edited or focused in place; changes go through the dialog.
		feeling.setEnabled(false);
		feeling.setFocusable(false);
	}

	private void setListener() {
		chatbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests managed dialog id 4 from the hosting Activity; nothing happens for
				// other contexts.
				if (mContext instanceof Activity) {
					((Activity) mContext).showDialog(4);
				}
			}
		});

		// One listener shared by the image and its edit button, opening the profile with the
		// "image" argument.
		OnClickListener openProfileListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContext instanceof Activity) {
					PPImpl.getInstanceIfValid().openProfile(mContext,
							"image", null);
				}
			}
		};

		image.setOnClickListener(openProfileListener);
		imageEditBtn.setOnClickListener(openProfileListener);
	}

	public ImageView getImage() {
		return image;
	}

	/**
	 * Replaces only the field reference; the view shown in the layout stays the same.
	 */
	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getNick() {
		return nick;
	}

	public void setNick(TextView nick) {
		this.nick = nick;
	}

	public TextView getFeeling() {
		return feeling;
	}

	public void setFeeling(EditText feeling) {
		this.feeling = feeling;
	}

	/**
	 * Hides the edit button and clears the image and chatbox click listeners, so neither the
	 * profile nor the feeling dialog opens from this widget.
	 */
	public void setNonEditable() {
		imageEditBtn.setVisibility(View.GONE);
		image.setFocusable(false);
		this.setFocusable(false);
		image.setOnClickListener(null);
		chatbox.setOnClickListener(null);
	}

	/**
	 * 다이얼로그에서 feeling을 편집하는 경우, 편집 입력창을 비운 상태로 연다.
	 */
	public void setUsingDialog() {
		usingDialog=true;
	}
	
	public PlayerFeelingUpdateListener getFeelingUpdateListener() {
		return listener;
	}
	public void setFeelingUpdateListener(PlayerFeelingUpdateListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Changes the context that the click listeners test for Activity and pass to openProfile.
	 */
	public void setContext(Activity ctx) {
		this.mContext = ctx;
	}
	public Dialog makeFeelingEditDialog(final Activity act) {
		final AlertDialog alertDiag = new AlertDialog.Builder(act).create();
		alertDiag.setTitle(act.getString(R.string.pp_request_feeling));
		EditText ed = new EditText(act);
		ed.setId(FEELING_TEXT_ID);
		// Starts the editor with the feeling currently shown.
		ed.append(getFeeling().getText().toString());
		ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_FEELING_LENGTH) });
		ed.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action presses the confirm button, so it runs the same
				// update as tapping it.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					alertDiag.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				// Consuming Enter keeps a line break out of the text even though the input type
				// allows multiple lines.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}

				return false;
			}
		});

		alertDiag.setView(ed);
		// setButton sets the positive button that the Done handler clicks; setButton2 sets the
		// negative one, which only hides the keyboard.
		alertDiag.setButton(act.getString(R.string.pp_confirm),
				new FeelingUpdateListener(ed, act));
		alertDiag.setButton2(act.getString(R.string.pp_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.hideKeyboard(getContext(), getWindowToken());
					}
				});
		return alertDiag;
	}

	/**
	 * Needs a dialog from makeFeelingEditDialog, otherwise findViewById for FEELING_TEXT_ID
	 * returns null and the setText call below throws.
	 */
	public void prepareEditFeelingDialog(Dialog dialog) {
		WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
		// Keeps the keyboard open and resizes the window, with the dialog pinned to the top at the
		// pp_diag_margin_top offset.
		lps.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lps.gravity = Gravity.TOP;
		lps.y = getResources().getDimensionPixelOffset(R.dimen.pp_diag_margin_top);

		EditText ed = (EditText) dialog.findViewById(FEELING_TEXT_ID);
		// Clears text left from an earlier opening before the optional refill.
		ed.setText("");
		if(!usingDialog){
			ed.append(getFeeling().getText().toString());
		}
		
		dialog.getWindow().setAttributes(lps);
	}

	class FeelingUpdateListener implements DialogInterface.OnClickListener {
		EditText ed;
		Activity act;

		public FeelingUpdateListener(EditText ed, Activity act) {
			this.ed = ed;
			this.act = act;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The text is sent when confirm is clicked; onSuccess reads ed again when the result
			// arrives.
			PPCore.getInstance().updateFeeling(new ApiCallbackAdapter<Boolean>() {
				ProgressDialog diag;

				@Override
				public void onPrepare() {
					diag = UIHelper.getLoadingDiag(act, R.string.pp_progress);
					diag.show();
					if (listener != null)
						listener.prepareFeelingUpdate();
				}

				@Override
				public void onError(Throwable e) {
					// Dismisses the progress dialog and reports the failure; the shown feeling
					// keeps its old text.
					UIHelper.dismissDialogSafely(diag);
					if (listener != null)
						listener.onFeelingUpdateFail(e);
					UIHelper.hideKeyboard(getContext(), getWindowToken());
				}

				@Override
				public void onSuccess(Boolean success) {
					UIHelper.dismissDialogSafely(diag);
					String feeling = ed.getText().toString();
					if (listener != null)
						listener.onFeelingUpdate(feeling);
					// The widget shows the new feeling only after updateFeeling reports success.
					PPPlayerInfo.this.feeling.setText(feeling);
					UIHelper.hideKeyboard(getContext(), getWindowToken());
					JSONManager.invokeOnProfileChange(null, feeling, false);
				}
			}, ed.getText().toString());
		}
	}

}
