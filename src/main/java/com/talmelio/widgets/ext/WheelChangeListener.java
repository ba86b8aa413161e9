/*
 * Interface that reports to the wheel's listeners when a user scroll starts and when it has ended.
 */
package com.talmelio.widgets.ext;

/**
 * Told when the user starts scrolling a wheel and when the wheel has come to rest on an item.
 */
public interface WheelChangeListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
