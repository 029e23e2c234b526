/*
 * Neither method takes or returns anything; the implementer alone decides what happens on repeated
 * or unpaired calls.
 */
package com.beltevan.phone.android.base;

/**
 * Shows and hides the loading indicator around a request.
 */
public interface LoadingHost {
    
    public void showLoading();
    public void hideLoading();

}
