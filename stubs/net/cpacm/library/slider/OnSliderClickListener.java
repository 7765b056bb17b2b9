/*
 * Stand-in for cpacm's SimpleSlider click listener (net.cpacm.simpleslider, served by no registry
 * used here).
 */
package net.cpacm.library.slider;

public interface OnSliderClickListener {

    void onSliderClick(BaseSliderView slider);
}
