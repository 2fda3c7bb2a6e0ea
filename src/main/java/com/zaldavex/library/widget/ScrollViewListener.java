/*
 * Single-method callback taking an ObservableScrollView and four int positions.
 */
package com.zaldavex.library.widget;

/**
 * Description:ScrollView滚动事件监听接口
 */
public interface ScrollViewListener {
    /**
     * Arguments run current x, y first, then previous x, y.
     */
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
