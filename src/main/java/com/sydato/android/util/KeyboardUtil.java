/*
 * Shows and hides the soft keyboard for an EditText, and reports keyboard visibility by watching
 * the root view's height on each global layout. Only one visibility listener is kept, in a static
 * field, so a later add replaces the reference that remove uses.
 */
package com.sydato.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    /**
     * Hides the keyboard through the field's window token and hides its cursor; a null context or
     * field does nothing.
     */
    public static void hideKeyboard(Context context, EditText editText) {
        if (context != null & editText != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.setCursorVisible(false);
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (context != null & editText != null) {
            // Focus is requested first because showSoftInput acts on the focused view.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            editText.setCursorVisible(true);
        }
    }

    /**
     * Interface definition for a callback to be invoked
     * when the keyboard visibility state has changed.
     */
    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    /**
     * Holds only the most recently added listener; an earlier one stays registered on its view
     * after a later add.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener sOnGlobalLayoutListener;

    public static void removeKeyboardVisibilityListener(View rootView) {
        if (rootView != null && sOnGlobalLayoutListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(sOnGlobalLayoutListener);
        }
    }

    public static void addKeyboardVisibilityListener(final View rootView, final KeyboardVisibilityListener keyboardVisibilityListener) {
        if (rootView != null && keyboardVisibilityListener != null) {
            sOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private int mPreviousHeight;

                @Override
                public void onGlobalLayout() {
                    // A shrinking height is read as the keyboard opening and a growing one as it
                    // closing: 1800 to 1100 reports true, 1100 to 1800 reports false, and an
                    // unchanged height reports nothing.
                    int currentHeight = rootView.getHeight();
                    // The first layout only records the height, since there is no earlier value to
                    // compare.
                    if (mPreviousHeight != 0) {
                        if (mPreviousHeight > currentHeight) {
                            keyboardVisibilityListener.onKeyboardVisibilityChanged(true);
                        } else if (mPreviousHeight < currentHeight) {
                            keyboardVisibilityListener.onKeyboardVisibilityChanged(false);
                        }
                    }
                    mPreviousHeight = currentHeight;
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(sOnGlobalLayoutListener);
        }
    }
}
