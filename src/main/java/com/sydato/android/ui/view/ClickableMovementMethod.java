/*
 * Sets a touch listener on a TextView that maps the touch point to a character offset and looks
 * for a ClickableSpan there. Returning false lets the touch pass on to the parent views; returning
 * true consumes it, and the link fires on ACTION_UP.
 */
package com.sydato.android.ui.view;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the links of a text clickable while a touch anywhere else goes on to the views around it,
 * so that a card stays clickable through its text.
 */
public class ClickableMovementMethod {

    public static void setTextViewLinkClickable(final TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!(textView.getText() instanceof Spanned) || textView.getLayout() == null) {
                    // Plain text, or a view that has not been laid out yet, has no spans to hit,
                    // so the touch passes on.
                    return false;
                }
                Layout layout = textView.getLayout();
                // Converts view coordinates into text-layout coordinates by taking away the
                // padding and adding any scroll.
                int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
                int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
                // Finds the line under y, then the character in that line nearest to x.
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
                if (links.length == 0) {
                    return false;
                }
                // On a link the whole gesture is consumed, but onClick runs only once, when the
                // finger lifts.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    links[0].onClick(textView);
                }
                return true;
            }
        });
    }
}
