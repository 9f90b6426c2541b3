/*
 * Sets one view to GONE when a fade-out animation ends, so it no longer takes layout space; the
 * view is set through setV beforehand.
 */
package sk.dorvaro.itimer.old.listeners;

import android.view.View;
import android.view.animation.Animation;

public class FadeOutAnimListener implements Animation.AnimationListener {
	private View view;

	@Override
	public void onAnimationEnd(Animation animation) {
		// setV must have been called first, or this dereferences null.
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public View getV() {
		return view;
	}

	public void setV(View view) {
		this.view = view;
	}
}
