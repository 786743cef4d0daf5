package com.brareno.core.internal;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;

/**
 * Adapts a callback for one result type to another by forwarding every event unchanged. The
 * success value is cast without a check, and a null callback is replaced by an ApiCallbackAdapter,
 * so forwarding never meets null.
 */
public class WrappedApiCallback<Original, Wrapped> implements ApiCallback<Wrapped> {

    private final ApiCallback<Original> original;

    public WrappedApiCallback(ApiCallback<Original> original) {
        if (original != null) {
            this.original = original;
        } else {
            this.original = new ApiCallbackAdapter<Original>();
        }
    }

    @Override
    public void onPrepare() {
        original.onPrepare();
    }

    @Override
    public void onError(Throwable e) {
        original.onError(e);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Wrapped object) {
        // Erasure keeps this cast from checking anything here; a value of the wrong type fails
        // with ClassCastException only where the wrapped callback uses it.
        original.onSuccess((Original) object);
    }

    @Override
    public void onAlreadyRunning() {
        original.onAlreadyRunning();
    }

    protected ApiCallback<Original> getOrignial() {
        return original;
    }
}
