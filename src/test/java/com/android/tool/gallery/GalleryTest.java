/*
 * Exercises the gallery widgets under Robolectric: IndicatorGallery sizes its item views, replaces
 * one bitmap, draws a row of indicator dots and moves one item per fling, and ExpandedGridView
 * measures tall enough for every row. Views are measured and laid out by hand at exact sizes, and
 * the fling is played out by stepping the clock and the main looper.
 */
package com.android.tool.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	/**
	 * setup takes the activity through creation to resume, giving the views a working context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static Bitmap bitmap(int size) {
		return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	}

	private static void layout(View view, int width, int height) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Layout after measure gives the children their positions, so getChildAt and getWidth have
		// values.
		view.layout(0, 0, width, height);
	}

	@Test
	public void showsItemsAndReplacesOne() {
		// Each item view comes out 100 by 100, matching the second argument.
		IndicatorGallery gallery = new IndicatorGallery(activity, 100);
		List<Bitmap> items = new ArrayList<>(Arrays.asList(bitmap(10), bitmap(10), bitmap(10)));
		gallery.setItems(items);
		Bitmap replacement = bitmap(10);
		// Only index 0 changes; index 1 keeps the bitmap it was given.
		gallery.setImageAt(replacement, 0);
		layout(gallery, 480, 200);

		ImageView first = (ImageView) gallery.getChildAt(0);
		assertEquals(100, first.getWidth());
		assertEquals(100, first.getHeight());
		assertSame(replacement, ((BitmapDrawable) first.getDrawable()).getBitmap());
		ImageView second = (ImageView) gallery.getChildAt(1);
		assertSame(items.get(1), ((BitmapDrawable) second.getDrawable()).getBitmap());
	}

	@Test
	public void drawsOneDotPerItemAndFlingMovesByOne() {
		IndicatorGallery gallery = new IndicatorGallery(activity, 100);
		gallery.setItems(new ArrayList<>(Arrays.asList(bitmap(10), bitmap(10), bitmap(10))));
		Bitmap normal = bitmap(20);
		Bitmap selected = bitmap(20);
		gallery.setIndicatorBitmaps(normal, selected);
		activity.setContentView(gallery);
		layout(gallery, 480, 200);

		List<String> dots = new ArrayList<>();
		// This Canvas records only where the two indicator bitmaps are drawn and ignores the rest.
		gallery.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				if (bitmap == selected || bitmap == normal)
					dots.add((bitmap == selected ? "selected " : "normal ") + (int) left + "," + (int) top);
			}
		});
		// 480 - 3 * 20 - 2 * 10 = 400, so the first dot is at 200; 200 - 20 - 10 = 170.
		assertEquals(Arrays.asList("selected 200,170", "normal 230,170", "normal 260,170"), dots);

		// A leftward drag from 300 to 100 moves to the next item, and the reverse drag moves back
		// to the first.
		fling(gallery, 300, 100);
		assertEquals(1, gallery.getSelectedItemPosition());
		fling(gallery, 100, 300);
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	private static void fling(IndicatorGallery gallery, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Down and up events at y 50, 50 ms apart, with velocity 1000 in x.
		gallery.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0),
				MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 50, 0), 1000, 0);
		// The scroll posts itself again at the same time, so the clock moves on between frames.
		for (int frame = 0; frame < 200; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			// Two hundred 10 ms steps give the scroll two seconds to settle.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void gridMeasuresToAllItsRows() {
		ExpandedGridView grid = new ExpandedGridView(activity);
		grid.setNumColumns(2);
		// Ten items in two columns make five rows of 50 pixels each.
		grid.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j")) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View view = new View(activity);
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
				return view;
			}
		});
		grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));

		// The limit of 100 is passed over: all five rows count, 5 × 50 = 250.
		assertEquals(250, grid.getMeasuredHeight());
	}
}
