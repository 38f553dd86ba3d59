/*
 * A GridView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, which fits MeasureSpec's
 * size bits, so it sizes itself to all its rows.
 */
package com.android.tool.gallery;

import android.content.Context;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

	public ExpandedGridView(Context context) {
		super(context);
	}
	@Override
	public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		   int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		   super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
