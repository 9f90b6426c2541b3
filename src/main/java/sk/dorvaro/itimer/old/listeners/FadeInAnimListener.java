/*
 * Makes up to five views visible when a fade-in animation finishes. The views are handed in
 * through setVs before the animation runs, and any slot left null is skipped.
 */
package sk.dorvaro.itimer.old.listeners;

import android.view.View;
import android.view.animation.Animation;

public class FadeInAnimListener implements Animation.AnimationListener {
	private View firstView;
	private View secondView;
	private View thirdView;
	private View fourthView;
	private View fifthView;

	/**
	 * Visibility changes only here, at the end; the start and repeat callbacks do nothing.
	 */
	public void onAnimationEnd(Animation animation) {
		if (firstView != null) {
			firstView.setVisibility(View.VISIBLE);
		}
		if (secondView != null) {
			secondView.setVisibility(View.VISIBLE);
		}
		if (thirdView != null) {
			thirdView.setVisibility(View.VISIBLE);
		}
		if (fourthView != null) {
			fourthView.setVisibility(View.VISIBLE);
		}
		if (fifthView != null) {
			fifthView.setVisibility(View.VISIBLE);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Replaces all five references in one call; a null argument leaves that view untouched when
	 * the animation ends.
	 */
	public void setVs(View firstView, View secondView, View thirdView,
			View fourthView, View fifthView) {
		this.firstView = firstView;
		this.secondView = secondView;
		this.thirdView = thirdView;
		this.fourthView = fourthView;
		this.fifthView = fifthView;
	}
}
