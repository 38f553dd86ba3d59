/*
 * Extends Gallery with a row of indicator dots drawn across the bottom after the normal drawing,
 * one per item, with the selected position drawn in selectedDot. The constructors install a
 * GalleryAdapter, and setItems and setImageAt work through it. A fling is turned into a single
 * D-pad key press, so each swipe moves at most one item.
 */
package com.android.tool.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.List;

public class IndicatorGallery extends Gallery {
	private Bitmap normalDot;
	private Bitmap selectedDot;
	/**
	 * Used as both the width and the height of every item view.
	 */
	int itemSize = ViewGroup.LayoutParams.WRAP_CONTENT;

	public IndicatorGallery(Context context) {
		super(context, null);
		GalleryAdapter galleryAdapter = new GalleryAdapter(this);
		setAdapter(galleryAdapter);
	}
	public IndicatorGallery(Context context, int itemSize) {
		super(context, null);
		this.itemSize = itemSize;
		GalleryAdapter galleryAdapter = new GalleryAdapter(this);
		setAdapter(galleryAdapter);
	}
	private void drawIndicators(Canvas canvas) {
		int numberOfItems = getAdapter().getCount();

		// Nothing is drawn until there are items and both dot bitmaps are set.
		if (numberOfItems > 0 && this.normalDot != null && this.selectedDot != null) {
			int step = 10;
			int dotWidth = this.normalDot.getWidth();
			int dotHeight = this.normalDot.getHeight();
			int selectedItemPosition = getSelectedItemPosition();
			// With width 300, five items, 10-px dots and step 10: xPadding is 300 - 50 - 40 = 210,
			// so the dots start at x 105 and end at 195, leaving 105 px on each side.
			int xPadding = getWidth() - numberOfItems * dotWidth - step * (numberOfItems - 1);
			// Places the dots 10 px above the bottom edge.
			int yPadding = getHeight() - dotHeight - step;
			int x = xPadding / 2;
			int y = yPadding;
			for (int i = 0; i < numberOfItems; ++i) {
				if (i != selectedItemPosition) {
					canvas.drawBitmap(this.normalDot, x, y, null);
				} else {
					canvas.drawBitmap(this.selectedDot, x, y, null);
				}
				x = x + (dotWidth + step);
			}

		}
	}

	private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		return x2 > x1;
	}

	public void setImageAt(Bitmap image, int position) {
		// position must already exist in the list, since List.set replaces an item rather than
		// adding one.
		GalleryAdapter adapter = (GalleryAdapter) getAdapter();
		List images = adapter.getItems();
		images.set(position, image);
		adapter.notifyDataSetChanged();
	}

	public void setIndicatorBitmaps(Bitmap normalDot, Bitmap selectedDot) {
		this.normalDot = normalDot;
		this.selectedDot = selectedDot;
		// Both arguments must be non-null. Marking them high-density makes drawing scale them
		// against the canvas density.
		this.normalDot.setDensity(DisplayMetrics.DENSITY_HIGH);
		this.selectedDot.setDensity(DisplayMetrics.DENSITY_HIGH);
	}

	public void setItems(List items){
		GalleryAdapter adapter= (GalleryAdapter) getAdapter();
		adapter.setItems(items);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawIndicators(canvas);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Swiping right sends DPAD_LEFT to show the previous item. super.onFling is not called, so
		// the usual momentum scroll does not happen.
		int keyCode = isMovingRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}

}
