/*
 * Grows a view from nothing to its wrap-content height, or shrinks it to nothing and hides it.
 * Each animation frame changes the view's layout height and asks for a new layout.
 */
package com.talmelio.basecal.ui.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AnimationHelper {
	public static void expand(final View v) {
		// The parent's width, exactly, and any height: the view's height when it wraps its content.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The view must already have a parent, as the parent's width is read for the measure.
		final int targetHeight = v.getMeasuredHeight();
		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the last frame the height goes back to WRAP_CONTENT, so the view can still
				// resize with its content afterwards.
				v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		// A targetHeight of 300 px at density 2 gives a duration of 150 ms.
		v.startAnimation(a);
	}

	public static void collapse(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					// The last frame only hides the view; its layout height stays at the last
					// value set.
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}
}
