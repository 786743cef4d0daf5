/*
 * Image callback that must also handle being told which image URL timed out.
 */
package com.brareno.ui.widget.image;

public abstract class PPImageCallbackTimeOut implements PPImageCallback {
	
	abstract protected void onTimeOut(String imgUrl);
}
