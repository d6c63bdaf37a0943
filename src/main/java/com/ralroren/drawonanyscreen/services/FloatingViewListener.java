package com.ralroren.drawonanyscreen.services;

/**
 * What FloatingViewManager's owner hears from it: the floating icon finishing and where a drag of
 * the icon ended.
 */
public interface FloatingViewListener {
    void onFinishFloatingView();

    void onTouchFinished(boolean isFinishing, int x, int y);

    void destroy();
}
