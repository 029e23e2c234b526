package com.beltevan.phone.android.base;

/**
 * Both callbacks are abstract, so every implementer must define shown and hidden handling.
 */
public interface PageVisibilityListener {
    
    public void onPageShown();
    public void onPageHidden();

}
