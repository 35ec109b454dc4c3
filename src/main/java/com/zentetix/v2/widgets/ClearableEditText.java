package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText with an "x" clear button at its right end, shown while the field has text: a tap on it
 * empties the field. Errors can be set by string resource.
 */
public class ClearableEditText extends EditText {

	private Drawable clearButton;
	private boolean editable = true;

	public ClearableEditText(Context context) {
		this(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		int size = Math.round(16 * context.getResources().getDisplayMetrics().density);
		GradientDrawable x = new GradientDrawable();
		x.setShape(GradientDrawable.OVAL);
		x.setColor(Color.LTGRAY);
		x.setSize(size, size);
		x.setBounds(0, 0, size, size);
		clearButton = x;
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClearButton();
			}
		});
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				showClearButton();
			}
		});
	}

	private void showClearButton() {
		Drawable[] d = getCompoundDrawables();
		boolean show = editable && isFocused() && getText().length() > 0;
		setCompoundDrawables(d[0], d[1], show ? clearButton : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (editable && right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getPaddingRight() - right.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** True when the field is empty or holds only blanks. */
	public boolean checkEmpty() {
		return getText().toString().trim().length() == 0;
	}

	/** Shows the error text of the string resource on the field. */
	public void setError(int resId) {
		requestFocus();
		setError(getContext().getString(resId));
	}

	/** Makes the field read-only, without the clear button. */
	public void makeItTextView() {
		editable = false;
		setFocusable(false);
		setFocusableInTouchMode(false);
		setCursorVisible(false);
		setKeyListener(null);
		showClearButton();
	}

	/** Puts the cursor after the last character. */
	public void setSelectionToEnd() {
		setSelection(getText().length());
	}
}
