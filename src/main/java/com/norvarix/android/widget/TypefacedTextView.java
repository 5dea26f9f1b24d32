/*
 * A text view that, when its XML sets a typeface attribute in the com.norvarix.android namespace,
 * loads that asset path as its font.
 */
package com.norvarix.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView
{
	
	public TypefacedTextView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		
		// The raw attribute string is taken as a file path inside the app's assets.
		String typeface = attrs.getAttributeValue( "com.norvarix.android", "typeface" );
		if ( typeface != null )
		{
			Typeface font = Typeface.createFromAsset( context.getAssets(), typeface );
			if ( font != null )
			{
				this.setTypeface( font );
			}
		}
	}
}
