package br.com.m4u.recarga.vivo.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import br.com.m4u.recarga.vivo.util.Util;

/**
 * EditText that shows the error icon as a right compound drawable instead of the built-in error
 * popup.
 */
public class CustomEditTextView extends EditText {

	public CustomEditTextView(Context context) {
        super(context);
    }

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
        	Util.setTypeface(attrs, this);
        }
    }

    public CustomEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
        	Util.setTypeface(attrs, this);
        }
    }
    
	
	@Override
	public void setError(CharSequence error, Drawable icon) {
		super.setError(null, icon); // Set the error to null to remove the
									// default error icon
		if (error != null && icon != null) {
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set first
			// or the icon has zero size.
			icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(), icon
					.getIntrinsicHeight()));
			setCompoundDrawablePadding(20);// Distance between the drawable and
											// text
			setCompoundDrawables(null, null, icon, null); // Set the warning
															// icon
		} else {
			// A null error or icon clears every compound drawable, including ones set in XML.
			setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Runs on every text change, programmatic setText included, so the error icon is cleared then
	 * too.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// Reset the compound drawables, so that when the used begins typing
		//再次开始编辑时，去除错误图标
		setCompoundDrawables(null, null, null, null);
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
}
