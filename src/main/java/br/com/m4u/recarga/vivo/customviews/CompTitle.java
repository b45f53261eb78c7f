/*
 * A compound title view that inflates a layout into itself, then reads the CompTitle XML
 * attributes to set the title text, an optional text appearance, and the background of a line
 * view. Only the two constructors that receive an AttributeSet run configureView, so a view built
 * with the Context alone has no inflated children.
 */
package br.com.m4u.recarga.vivo.customviews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;

import java.util.HashMap;
import java.util.Map;

public class CompTitle extends LinearLayout {

	public static Map<String,Typeface> typefaceCache = new HashMap<String, Typeface>();
	
	public CompTitle(Context context) {
		super(context);
	}

	public CompTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureView(context, attrs);
	}

	@TargetApi(11)
	public CompTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureView(context, attrs);
	}
	
	@SuppressLint("Recycle")
	private void configureView(Context context, AttributeSet attrs) {
		

		LayoutInflater inflater = LayoutInflater.from(context);

		// Passing this with attachToRoot true returns this layout, so the findViewById calls below
		// search the children just inflated.
		View view = inflater.inflate(R.layout.recargamulti_comp_title, this, true);
		

		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CompTitle);

		String baseTitle = arr.getString(R.styleable.CompTitle_compTitle_title);
		int styleId = arr.getResourceId(R.styleable.CompTitle_compTitle_textStyle, 0);
		// lineBackground may be a resource reference or a literal color; getResourceId gives 0 for
		// a literal, and only then is the value read as a color.
		int backgroundResId = arr.getResourceId(R.styleable.CompTitle_compTitle_lineBackground, 0);
		int backgroundColor = 0; 
		
		if (backgroundResId == 0) {
			backgroundColor = arr.getColor(R.styleable.CompTitle_compTitle_lineBackground, 0);
		}
		
		TextView tvTitle = (TextView) view.findViewById(R.id.compTitle_textTitle);
		tvTitle.setText(baseTitle);

		// A styleId of 0 means the attribute was absent, so the layout's own text appearance is
		// kept.
		if (styleId != 0) {
			tvTitle.setTextAppearance(context,styleId);
		}
		
		View v = view.findViewById(R.id.compTitle_line);

		if (backgroundResId != 0)
			v.setBackgroundResource(backgroundResId);
		else
			if (backgroundColor != 0)
				v.setBackgroundColor(backgroundColor);
	}
}
