/*
 * A TextView that, when inflated from XML outside the layout editor, passes its attributes to
 * Util.setTypeface to apply a font; one built in code keeps the default.
 */
package br.com.m4u.recarga.vivo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.util.Util;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// isInEditMode is true in the layout preview, where the typeface step is skipped.
		if (!isInEditMode()) {
			Util.setTypeface(attrs, this);
		}
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			Util.setTypeface(attrs, this);
		}
	}
}
