/*
 * Text field that shows a clear icon at its right end while it holds text. A TextWatcher adds or
 * removes the icon on every change, and a touch released over the icon's area empties the field.
 */
package com.yy.gamesdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框：有内容时显示图标，点击图标清空内容
 */
public class EditTextDel extends EditText {
    private final Drawable mDelIcon;

    public EditTextDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        // Bounds must be set here because setCompoundDrawables draws the drawable at the bounds it
        // already has.
        mDelIcon.setBounds(0, 0, mDelIcon.getIntrinsicWidth(), mDelIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setCompoundDrawables(null, null, s.length() > 0 ? mDelIcon : null, null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand drawable, and only a release counts. The hit area is one icon
        // width left of the right padding: width 300, padding 10 and icon 40 give x > 250.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mDelIcon.getIntrinsicWidth()) {
            // setText("") fires afterTextChanged, which removes the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
