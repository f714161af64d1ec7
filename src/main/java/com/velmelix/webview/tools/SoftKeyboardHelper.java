package com.velmelix.webview.tools;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a screen's root view and reports when the soft keyboard opens or closes. The keyboard
 * counts as open while the visible part of the window is short of the root by more than a quarter
 * of its height; each change is reported once.
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    public View rootView;
    public KeyboardStateListener listener;
    public boolean keyboardShown = false;

    public interface KeyboardStateListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    public SoftKeyboardHelper(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardStateListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getRootView().getHeight();
        int keyboardHeight = rootHeight - visible.bottom;
        if (!keyboardShown && keyboardHeight > rootHeight / 4) {
            keyboardShown = true;
            if (listener != null) {
                listener.onKeyboardShown(keyboardHeight);
            }
        } else if (keyboardShown && keyboardHeight <= rootHeight / 4) {
            keyboardShown = false;
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }
}
