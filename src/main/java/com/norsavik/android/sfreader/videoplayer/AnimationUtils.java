/*
 * Static helpers that change a view's visibility or position and play a matching animation. The
 * fades set the final visibility at once and play an alpha animation over it. The slide pair moves
 * a panel in from the right edge or back out past it, then rewrites its RelativeLayout parameters.
 * That means the panel's parent must be a RelativeLayout, and the panel must already be laid out,
 * because the slide distance is its current width.
 */
package com.norsavik.android.sfreader.videoplayer;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class AnimationUtils {
	
	/**
	 * 渐隐动画
	 * @param v
	 * @param animate
	 * @param duration
	 */
	public static void alphaHideAnimation(View v, boolean animate, int duration){
    	// Cancelling any running animation first keeps a show and a hide from overlapping;
    	// visibility is set before the fade so the final state holds as soon as the call returns.
    	v.clearAnimation();
    	v.setVisibility(View.INVISIBLE);
    	if (animate) {
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0f);
			aa.setDuration(duration);
			v.startAnimation(aa);
		}
    }
    
    /**
     * 渐现动画
     * @param v
     * @param animate
     * @param duration
     */
    public static void alphaShowAnimation(View v, boolean animate, int duration){
    	v.clearAnimation();
    	v.setVisibility(View.VISIBLE);
    	if (animate) {
			AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
			aa.setDuration(duration);
			v.startAnimation(aa);
		}
    }
    
    /**
	 * 消息页面由右侧屏幕进入动画，进入后整个View应成为屏幕右侧样式
	 * @param v
	 * @param duration
	 */
	public static void translateFromScreenRightAndFixAnimation(final View v, int duration){
		v.setVisibility(View.VISIBLE);
		v.clearAnimation();
		// Moves left by the view's full width, e.g. a 300 px panel parked just beyond the right
		// edge ends flush with it; a width of 0 (not yet laid out) gives no movement.
		TranslateAnimation ta = new TranslateAnimation(0.0f, -v.getWidth(), 0, 0);
		ta.setDuration(duration);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
				// When the slide ends the view is pinned to the parent's right edge with zero
				// margins, so it stays where the animation left it; width and height come from the
				// current params.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(v.getLayoutParams());
				params.setMargins(0, 0, 0, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				v.setLayoutParams(params);
			}
		});
		v.startAnimation(ta);
	}
	
	/**
	 * 消息页面退出屏幕右侧消失
	 * @param v
	 * @param duration
	 */
	public static void translateToScreenRightAndFixAnimation(final View v, int duration){
		v.setVisibility(View.INVISIBLE);
		v.clearAnimation();
		TranslateAnimation ta = new TranslateAnimation(0.0f, v.getWidth(), 0, 0);
		ta.setDuration(duration);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(v.getLayoutParams());
				// A right margin of minus the width parks the view just past the parent's right
				// edge, which is the starting spot the enter slide expects.
				params.setMargins(0, 0, -v.getWidth(), 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				v.setLayoutParams(params);
			}
		});
		v.startAnimation(ta);
	}
}
