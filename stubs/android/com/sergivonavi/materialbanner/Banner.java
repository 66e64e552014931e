// Stand-in for the outside material banner library, which no package registry here serves: a plain view with a message and one dismiss button.
package com.sergivonavi.materialbanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal bar with a message (the layout's android:text) and a left button ("Rozumiem").
 * It starts hidden; show() makes it visible, dismiss() hides it again. Without a listener the
 * left button just dismisses the banner.
 */
public class Banner extends LinearLayout {

    public interface OnClickListener {
        void onClick(Banner banner);
    }

    private TextView messageView;
    private Button leftButton;
    private OnClickListener leftButtonListener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        LayoutParams messageParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        messageParams.gravity = android.view.Gravity.CENTER_VERTICAL;
        addView(messageView, messageParams);

        leftButton = new Button(context);
        leftButton.setText("Rozumiem");
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftButtonListener != null) {
                    leftButtonListener.onClick(Banner.this);
                } else {
                    dismiss();
                }
            }
        });

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            setMessage(a.getText(0));
            a.recycle();
        }
        setVisibility(GONE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        this.leftButtonListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
