/*
 * Stand-in for cpacm's SimpleSlider BaseSliderView (served by no registry used here): one page of a
 * SimpleSliderLayout. The page view is built once, in the constructor, by the subclass's
 * getSliderView(), which hands it over with bindSliderToPager(view); a click on it reaches the
 * OnSliderClickListener.
 */
package net.cpacm.library.slider;

import android.content.Context;
import android.view.View;

public abstract class BaseSliderView {

    private final Context context;
    private View view;
    private OnSliderClickListener onSliderClickListener;

    public BaseSliderView(Context context) {
        this.context = context;
        View v = getSliderView();
        if (view == null && v != null) {
            bindSliderToPager(v);
        }
    }

    /** Builds the page view; called once, from the constructor. */
    public abstract View getSliderView();

    public Context getContext() {
        return context;
    }

    /** Makes v the page view of this slider and routes its clicks to the listener. */
    protected void bindSliderToPager(View v) {
        view = v;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
    }
}
