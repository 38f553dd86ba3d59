/*
 * Supplies IndicatorGallery with one ImageView per Bitmap in its list. Each view is itemSize wide
 * and high, and reused views keep the size they were created with. setItems stores the caller's
 * list itself and refreshes the gallery.
 */
package com.android.tool.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.tool.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {
	final IndicatorGallery gallery;
	private List items=new ArrayList();

	public GalleryAdapter(IndicatorGallery gallery) {
		this.gallery = gallery;
	}
	public List getItems() {
		return this.items;
	}
	
	public void setItems(List items){
		this.items=items;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids change when items are replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if(convertView==null) {
			imageView = new ImageView(gallery.getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			// itemSize is applied only to new views, so changing it later does not resize views
			// being reused.
			imageView.setLayoutParams(new Gallery.LayoutParams(gallery.itemSize,gallery.itemSize));
		} else
			imageView=(ImageView)convertView;
		// Every item must be a Bitmap, or this cast throws ClassCastException.
		Bitmap bitmap = (Bitmap) items.get(position);
		Drawable dr=BitmapUtils.toDrawable(gallery.getContext(), bitmap);
		imageView.setImageDrawable(dr);
		return imageView;
	}

}
