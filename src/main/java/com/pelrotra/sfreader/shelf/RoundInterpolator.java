/*
 * Maps animation progress onto a quarter circle, starting fast and easing out: t 0 gives 0, 0.5
 * gives about 0.87, and 1 gives 1.
 */
package com.pelrotra.sfreader.shelf;

import android.view.animation.Interpolator;

/**
 * 先快后慢的圆弧插值：四分之一圆 sqrt(1 - (1 - t)^2)
 */
public class RoundInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float t) {
		float x = 1f - t;
		return (float) Math.sqrt(1f - x * x);
	}
}
