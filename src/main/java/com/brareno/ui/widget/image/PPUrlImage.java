/*
 * Supplies a drawable that starts as a placeholder and is replaced, when an asynchronous download
 * of imgUrl finishes, by the downloaded image or by the fallback drawable. getIcon and
 * getPromotionBannerImg share the loading flag, so whichever runs first starts the download and
 * later calls just return the current drawable. Only the callback passed to the call that started
 * the load is notified. getIcon scales the bitmap to a custom or default size, while the banner
 * variant keeps it unscaled and lets a timeout clear the flag so a later call retries.
 * isLoadingComplete and getImage let callers poll the outcome.
 */
package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.R;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

public class PPUrlImage implements PPImage {

	final AtomicReference<BitmapDrawable> loadingIcon;
	final BitmapDrawable defaultIcon;

	private AtomicBoolean loading = new AtomicBoolean(false);
	private AtomicBoolean isloadingCompleted= new AtomicBoolean(false);
	int [] customImgCoord=null;
	final String imgUrl;

	public PPUrlImage(BitmapDrawable loadingIcon, BitmapDrawable defaultIcon,
			String imgUrl) {
		this.loadingIcon = new AtomicReference<BitmapDrawable>(loadingIcon);
		this.defaultIcon = defaultIcon;
		this.imgUrl = imgUrl;
	}
	

	/**
	 * Computed once when the class is initialised, so PPCore's instance and context must be ready
	 * before PPUrlImage is first used; both entries read the same dimension, giving a square
	 * target size.
	 */
	static final int[] defaultImgCoord = { PPCore
			.getInstance()
			.getCtx()
			.getResources()
			.getDimensionPixelSize(
					R.dimen.pp_img_profile_small), PPCore
			.getInstance()
			.getCtx()
			.getResources()
			.getDimensionPixelSize(
					R.dimen.pp_img_profile_small) };

	public PPUrlImage setCustomImageCoord(int[] imgXY){
		// Read when the download finishes, not here, so a size set after getIcon still applies
		// while the load is pending.
		this.customImgCoord = imgXY;
		return this;
	}
	
	@Override
	public BitmapDrawable getIcon(final PPImageCallback callback) {
		if (!loading.get()) {
			loading.set(true);

			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap bm) {
					isloadingCompleted.set(true);
					Bitmap resized = ImageGetter.resize(bm, null, customImgCoord != null ? customImgCoord : defaultImgCoord);
					// The stored drawable and the one handed to callback are separate
					// BitmapDrawable objects over the same resized bitmap.
					loadingIcon.set(new BitmapDrawable(resized));

					if (callback != null) {
						callback.onImageLoaded(new BitmapDrawable(resized));
					}
				}

				@Override
				public void onError(Throwable e) {
					isloadingCompleted.set(true);

					loadingIcon.set(defaultIcon);

					if (callback != null) {
						callback.onImageLoaded(defaultIcon);
					}
				}
			}, imgUrl, true);
		}

		return loadingIcon.get();
	}
	

	public BitmapDrawable getPromotionBannerImg(final PPImageCallbackTimeOut callback) {
		if (!loading.get()) {
			loading.set(true);
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap bm) {
					isloadingCompleted.set(true);

					loadingIcon.set(new BitmapDrawable(bm));

					if (callback != null) {
						callback.onImageLoaded(new BitmapDrawable(bm));
					}
				}

				@Override
				public void onError(Throwable e) {

					if (e instanceof TimeoutException
							|| e instanceof SocketTimeoutException
							|| e instanceof ConnectTimeoutException) {
						if (callback != null) {
							callback.onTimeOut(imgUrl);
						}
						// Clearing the flag without marking completion lets the next call start a
						// fresh download, and the placeholder stays as the current drawable.
						loading.set(false);
					} else {
						isloadingCompleted.set(true);

						loadingIcon.set(defaultIcon);
						if (callback != null) {
							callback.onImageLoaded(defaultIcon);
						}
					}

				}
			}, imgUrl, true);
		}

		return loadingIcon.get();
	}

	public boolean isLoadingComplete() {
		return isloadingCompleted.get();
	}

	public BitmapDrawable getImage() {
		return loadingIcon.get();
	}
	
	public String getImageUrl() {
		return imgUrl;
	}
}
