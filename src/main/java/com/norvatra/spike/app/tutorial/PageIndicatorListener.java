/*
 * Callback for page-selection changes reported by the tutorial page indicator.
 */
package com.norvatra.spike.app.tutorial;

public interface PageIndicatorListener {
    void onPageSelected(int position);
}
