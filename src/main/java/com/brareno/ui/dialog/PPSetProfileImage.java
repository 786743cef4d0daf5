/*
 * Lets the user choose a profile image, either from a grid of image URLs fetched from the server
 * or, when enabled, from the album or the camera. A tapped grid URL is sent with
 * setProfileImageUrl. An album or camera result comes back through onActivityResult and is
 * uploaded by UIHelper. btnClickedFlag is shared by the grid, album and camera taps. The close,
 * back and upload outcome paths finish the activity, report to the OPEN_PROFILE callback taken
 * from CallbackManager through JSONManager, and signal view close.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.io.IOException;
import java.util.List;

public class PPSetProfileImage extends PPWhiteBaseDialog {

    GridView    gvImage;
    /**
     * Shared by all three tap handlers. A grid tap never clears it, but both outcomes of that
     * request finish the activity, so further taps stay blocked while the request runs.
     */
    boolean     btnClickedFlag  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!Utility.checkValidInstance(true)){
            finish();
            return;
        }

        setTitle(getString(R.string.pp_profile_image));

        gvImage = (GridView) findViewById(R.id.profile_image);

        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if(btnClickedFlag)
                    return;
                btnClickedFlag = true;
                // The adapter items are the URL strings passed to consistGridView.
                final String imageUrl = (String) gvImage.getAdapter().getItem(position);

                ApiCallbackAdapter<Boolean> setProfileImageApiCallback = new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        // On failure the error text is put in the result Intent while the result
                        // code stays RESULT_OK, so the caller has to check the "error" extra.
                        Intent data = new Intent();
                        data.putExtra("error", e.toString());

                        setResult(Activity.RESULT_OK, data);
                        finish();
                        JSONManager.invokeOnProfileFail("image", false, e,
                                CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                        JSONManager.invokeOnViewClose(5);
                    }

                    @Override
                    public void onSuccess(Boolean arg0) {
                        setResult(Activity.RESULT_OK);
                        finish();

                        // The JSON is built by string concatenation around the chosen URL, and
                        // then a profile-change event follows the success report.
                        JSONManager.invokeOnProfile("image", "{\"profile_img_url\":\"" + imageUrl  +  "\"}",
                                CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));

                        JSONManager.invokeOnProfileChange(null, null, true);

                        JSONManager.invokeOnViewClose(5);
                    }
                };

                PPCore.getInstance().setProfileImageUrl(
                        setProfileImageApiCallback, imageUrl);
            }
        });

        RelativeLayout layout_album = (RelativeLayout)findViewById(R.id.la_profile_album);
        RelativeLayout layout_camera = (RelativeLayout)findViewById(R.id.la_profile_camera);

        // When enableCameraGalleryProfile is false, both the album and camera entries are hidden
        // and get no listeners.
        PPImpl pImpl = (PPImpl) PPImpl.getInstanceIfValid();
        if(!pImpl.enableCameraGalleryProfile){
            layout_album.setVisibility(View.GONE);
            layout_camera.setVisibility(View.GONE);
        } else {
            layout_album.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(btnClickedFlag)
                        return;
                    btnClickedFlag = true;
                    btnRelease();
                    UIHelper.openImageLibrary(PPSetProfileImage.this);
                }
            });

            layout_camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(btnClickedFlag)
                        return;
                    btnClickedFlag = true;
                    btnRelease();
                    // If openCamera throws IOException, an error dialog is shown and this dialog
                    // stays open.
                    try {
                        UIHelper.openCamera(PPSetProfileImage.this);
                    } catch (IOException e) {
                        UIHelper.showConfirmDiag(PPSetProfileImage.this, getText(R.string.pp_err_camera).toString(), false, null);
                    }
                }
            });
        }

        titleView.setCloseImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                JSONManager.invokeOnProfileFail("image", true, null,
                        CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        });

        // The grid is built only after the URL list arrives, so the grid shows no items until this
        // succeeds.
        final ApiCallbackAdapter<List<String>> listProfileImageApiCallback = new ApiCallbackAdapter<List<String>>() {

            @Override
            public void onSuccess(List<String> profileImageUrls) {
                super.onSuccess(profileImageUrls);
                consistGridView(profileImageUrls);
            }
        };

        PPCore.getInstance().getProfileImageList(listProfileImageApiCallback);
    }

    @Override
    protected void init() {
        layoutId = R.layout.pp_white_base_noscroll_screen;
    }

    @Override
    protected int getContentId() {
        return R.layout.pp_white_diag_set_profile_image;
    }

    private void consistGridView(List<String> list) {
        gvImage.setAdapter(new ArrayAdapter<String>(this,
                R.layout.pp_white_diag_set_profile_image_item, list) {
                // Cached per adapter, because the column width is only known once the grid has
                // been laid out.
                private int columnWidth = 0;

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View rowView = convertView;
                    if (rowView == null) {
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        rowView = inflater.inflate(R.layout.pp_white_diag_set_profile_image_item,
                                parent, false);
                    }

                    final ImageView img = (ImageView) rowView
                            .findViewById(R.id.row_item);

                    // The image view first shows what getIcon returns, and the callback swaps in
                    // the loaded bitmap when it arrives.
                    img.setImageDrawable(new PPUrlImage(
                            Utility.getBitmapDrawable(R.drawable.pp_loading_icon_default, getResources()),
                            Utility.getBitmapDrawable(R.drawable.pp_user_icon_default, getResources()), getItem(position))
                            .setCustomImageCoord(Utility.getBigProfileImageCoord(getResources()))
                            .getIcon(new PPImageCallback() {

                                @Override
                                public void onImageLoaded(BitmapDrawable image) {
                                    img.setImageDrawable(image);
                                }
                            }));

                    // Rows are made square by setting the image height to the column width. The
                    // width is read again on each row while the cached value is 0 or below, and
                    // the height is left unchanged only when the read gives -1.
                    if (columnWidth <= 0) {
                        columnWidth = calculateColumnWidth();
                    }
                    if (columnWidth != -1) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img
                                .getLayoutParams();
                        layoutParams.height = columnWidth;
                        img.setLayoutParams(layoutParams);
                    }

                    return rowView;
                }
            });

    }

    private int getNumGridColumns() {
        return gvImage.getNumColumns();
    }

    private int calculateColumnWidth() {
        return gvImage.getColumnWidth();
    }

    @Override
    public void onBackPressed() {
        finish();
        JSONManager.invokeOnProfileFail("image", true, null,
                CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);
    }

    /**
     * Only an OK result with one of these two request codes is turned into an ImageLibraryItem and
     * uploaded; everything else is left to the superclass.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK &&
                (requestCode == 1123125 ||
                        requestCode == 1123123)){
            ImageLibraryItem image = UIHelper.onReturnImageGet(this, data,
                    requestCode);
            uploadImage(image);
        }
    }

    private void uploadImage(ImageLibraryItem image){
        // A null image shows an error and keeps the dialog open, so the user can try again.
        if (image == null){
            UIHelper.showConfirmDiag(this, getString(R.string.pp_err_update_memberprofile));
        } else {
            UIHelper.uploadImage(image, this, new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    setResult(Activity.RESULT_OK);
                    finish();

                    // The success JSON carries the logged-in member's current profile image URL,
                    // or an empty string when no member is logged in.
                    JSONManager.invokeOnProfile("image", "{\"profile_img_url\":\"" + (PPCore.getInstance().getLoginMember() != null ? PPCore.getInstance().getLoginMember().getProfileImgUrl() : "") + "\"}",
                            CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));

                    JSONManager.invokeOnViewClose(5);
                }

                @Override
                public void onError(Throwable e) {
                    Intent data = new Intent();
                    data.putExtra("error", e.toString());

                    setResult(Activity.RESULT_OK, data);
                    finish();
                    JSONManager.invokeOnProfileFail("image", false, e,
                            CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                    JSONManager.invokeOnViewClose(5);
                }
            });
        }
    }

    /**
     * Clears the shared flag 300 ms later on the title view's handler, so album and camera taps
     * are accepted again.
     */
    private void btnRelease(){
        titleView.postDelayed(new Runnable() {
            public void run() {
                btnClickedFlag = false;
            }
        },300);
    }

}
