package com.brareno.core.task;

import com.brareno.base.exception.PPException;

/**
 * Wraps an optional inner callback. Each event is recorded here first and then forwarded, so every
 * callback in a chain sees the same events.
 */
public class PPTaskCallback<T> {
	protected PPTaskCallback<T> mCallback;

	// 현재 콜백 테스크가 완료된 상태인지를 나타냄
	private boolean isCompleted = false;
	
	public PPTaskCallback() {
		this(null);
	}

    public PPTaskCallback(PPTaskCallback<T> callback) {
        mCallback = callback;
    }
    
    /**
     * 테스크 수행 전 호출
     */
    public void onPrepare() {
    	if(mCallback != null) {
    		mCallback.onPrepare();
    	}
    }
    
    /**
     * 테스크 수행 완료
     */
    public void onComplete() {
    	// Set by completion, success and failure alike. It is never set by onPrepare and never
    	// reset.
    	this.isCompleted = true;
    	if(mCallback != null) {
    		mCallback.onComplete();
    	}
    }
    /**
     * 성공적인 테스크 수행 결과 반환
     * @param result 테스크 수행 결과
     */
    public void onSuccess(T result) {
    	this.isCompleted = true;
    	if(mCallback != null) {
    		mCallback.onSuccess(result);
    	}
    }

    /**
     * 실패한 테스크 정보 반환
     * @param exception exception
     */
    public void onFail(PPException exception) {
    	this.isCompleted = true;
    	if(mCallback != null) {
    		mCallback.onFail(exception);
    	}
    }

	public boolean isCompleted() {
		return isCompleted;
	}
}
