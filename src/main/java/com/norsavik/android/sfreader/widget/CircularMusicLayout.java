/*
 * A music player control that stacks a circular cover picture, a CircularSeekBar ring and a
 * centred play/pause button. A press inside the cover circle shrinks the button, and the release
 * grows it back and toggles between play and pause, telling the OnCircularMusicListener.
 * Horizontal drags go through a GestureDetector that the host feeds via getGestureDetector. The
 * detector calls onMusicTransform, which fades and shrinks the cover and, past the midpoint, asks
 * the listener for the next cover. The host then calls releaseMusicTransform to animate to the
 * nearest end and reset the shared drag state.
 */
package com.norsavik.android.sfreader.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.norsavik.android.sfreader.R;

public class CircularMusicLayout extends ViewGroup {
    /**
     * Length in milliseconds of each half of the button press scaling.
     */
    private static final long ANIMATION_DURATION = 50;
    /**
     * Time for a full cover transform; releaseMusicTransform scales it by the distance still left
     * to travel.
     */
    private static final long ANIMATION_TRANSFORM_DURATION = 300;
    private ImageView coverIv;
    private ImageView musicBtn;
    private Path circlePath;
    /**
     * Hit area of the cover circle, tested on ACTION_DOWN.
     */
    private Region circleRegion;
    private CircularSeekBar seekBar;
    private Interpolator interpolator;
    private boolean isPlay;
    /**
     * Set once the listener has supplied a new cover in the current drag, so onMusicTransform asks
     * only once per gesture; cleared when the release animation ends.
     */
    private boolean hasSwitched;
    /**
     * Swipe direction of the current transform, kept so the release animation can keep passing it
     * to onMusicTransform.
     */
    private boolean dir;
    /**
     * Set by the detector's onDown and cleared when a release animation ends; the host reads it
     * through isSwitchImage.
     */
    private boolean isSwitchImage;
    /**
     * Last transform progress; the release animation starts from here.
     */
    private float position;
    private GestureDetector gestureDetector;
    /**
     * Screen size in pixels; half its width is the drag distance that maps to the full 0.5
     * transform.
     */
    private Point sizePoint = new Point();
    private OnCircularMusicListener onCircularMusicListener;

    /**
     * All four constructors set the same starting state, stopped with no drag pending, before init
     * builds the children.
     */
    public CircularMusicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        interpolator = new DecelerateInterpolator();
        isPlay = false;
        hasSwitched = false;
        dir = true;
        isSwitchImage = false;
        init(attrs, defStyle);
    }

    public CircularMusicLayout(Context context) {
        super(context);
        interpolator = new DecelerateInterpolator();
        isPlay = false;
        dir = true;
        hasSwitched = false;
        isSwitchImage = false;
        init(null, 0);
    }

    public CircularMusicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        interpolator = new DecelerateInterpolator();
        isPlay = false;
        dir = true;
        isSwitchImage = false;
        hasSwitched = false;
        init(attrs, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircularMusicLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        interpolator = new DecelerateInterpolator();
        isPlay = false;
        dir = true;
        isSwitchImage = false;
        hasSwitched = false;
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Reads the whole display size, not the view size, so drag progress is relative to the
        // screen width.
        wm.getDefaultDisplay().getSize(sizePoint);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // ViewGroups skip their own drawing by default, and this turns drawing back on.
        setWillNotDraw(false);
        setLongClickable(true);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                isSwitchImage = true;
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // true when the finger moves from left to right
                boolean dir = e2.getX() - e1.getX() > 0;
                // Drag distance divided by half the screen width, capped at 0.5. On a
                // 1080-pixel-wide screen a 135 px drag gives 0.25, and 270 px or more gives 0.5,
                // so a drag alone never passes the midpoint.
                float position = Math.min(Math.abs(e2.getX() - e1.getX()) / (sizePoint.x / 2f), 0.5f);
                onMusicTransform(position, dir);
                return false;
            }
        });
        initView();
    }

    private void initView() {
        circleRegion = new Region();
        circlePath = new Path();

        coverIv = new ImageView(getContext());
        coverIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverIv);

        seekBar = new CircularSeekBar(getContext());
        // Forwards seek bar changes and touch tracking to the music listener whenever one is set.
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                if (onCircularMusicListener != null) {
                    onCircularMusicListener.onMusicProgress(progress, fromUser);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                if (onCircularMusicListener != null) {
                    onCircularMusicListener.onMusicTrack(false);
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                if (onCircularMusicListener != null) {
                    onCircularMusicListener.onMusicTrack(true);
                }
            }
        });
        // Children are added in drawing order, so the seek bar draws over the cover and the button
        // draws over both.
        addView(seekBar);

        musicBtn = new ImageView(getContext());
        musicBtn.setImageResource(R.drawable.player_play);
        addView(musicBtn);

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A rectangle twice the view size in every direction, used as the clip when onLayout turns
        // the circle path into a region.
        circleRegion.set(-w, -h, w, h);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cover gets 1/2.4 of the offered size in the parent's own modes; 1080 px of width
        // gives 450 px for the cover and 225 px for the button below.
        int imageWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) / 2.4f);
        int imageMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = (int) (MeasureSpec.getSize(heightMeasureSpec) / 2.4f);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        coverIv.measure(MeasureSpec.makeMeasureSpec(imageWidth, imageMode), MeasureSpec.makeMeasureSpec(height, heightMode));
        // The seek bar gets the parent's specs unchanged, so it can fill the whole view.
        seekBar.measure(widthMeasureSpec, heightMeasureSpec);
        musicBtn.measure(MeasureSpec.makeMeasureSpec(imageWidth / 2, imageMode), MeasureSpec.makeMeasureSpec(height / 2, heightMode));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The cover is centred within this view's own width and height.
        int coverL = (r - l - coverIv.getMeasuredWidth()) / 2;
        int coverR = (r - l + coverIv.getMeasuredWidth()) / 2;
        int coverT = (b - t - coverIv.getMeasuredHeight()) / 2;
        int coverB = (b - t + coverIv.getMeasuredHeight()) / 2;
        coverIv.layout(coverL, coverT, coverR, coverB);
        circlePath.reset();
        // The hit circle is centred in the view, and its radius is half the cover's measured
        // height.
        circlePath.addCircle((r - l) / 2, (b - t) / 2, coverIv.getMeasuredHeight() / 2, Path.Direction.CW);
        circleRegion.setPath(circlePath, circleRegion);

        seekBar.layout(0, 0, seekBar.getMeasuredWidth(), seekBar.getMeasuredHeight());

        int musicL = (r - l - musicBtn.getMeasuredWidth()) / 2;
        int musicR = (r - l + musicBtn.getMeasuredWidth()) / 2;
        int musicT = (b - t - musicBtn.getMeasuredHeight()) / 2;
        int musicB = (b - t + musicBtn.getMeasuredHeight()) / 2;
        musicBtn.layout(musicL, musicT, musicR, musicB);
    }

    private boolean isPressed = false;

    /**
     * Returns true for every event so the view keeps getting the whole touch stream. Only a down
     * inside the circle arms the press, and a cancel restores the button size without toggling
     * playback.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (circleRegion.contains(x, y)) {
                    startPressedAnimation();
                    isPressed = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPressed) {
                    endPressedAnimation();
                    isPressed = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isPressed) {
                    musicBtn.setScaleX(1);
                    musicBtn.setScaleY(1);
                    isPressed = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setCover(@DrawableRes int id) {
        // The circular cover is as wide as the decoded image.
        Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), id);
        coverIv.setImageBitmap(createCircleImage(resourceBitmap, resourceBitmap.getWidth()));
    }

    public void setCover(Bitmap bitmap) {
        // A null bitmap leaves the current cover as it is.
        if (bitmap != null) {
            coverIv.setImageBitmap(createCircleImage(bitmap, bitmap.getWidth()));
        }
    }

    private void switchCover(Bitmap bitmap) {
        // The flag is set even when the listener returned null, so a gesture asks for a new cover
        // at most once.
        hasSwitched = true;
        if (bitmap != null) {
            coverIv.setImageBitmap(createCircleImage(bitmap, bitmap.getWidth()));
        }
    }

    public void setProgress(int progress, int max) {
        // The maximum is set before the progress so the progress is taken against the new range.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public boolean isSwitchImage() {
        return isSwitchImage;
    }

    public void setSwitchImage(boolean switchImage) {
        isSwitchImage = switchImage;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    /**
     * Draws an opaque circle of diameter min, then draws the source with SRC_IN so only pixels
     * inside the circle survive. The source is scaled into a min×min square, so a 400×300 image
     * passed with min 400 comes out as a 400 px circle stretched vertically.
     */
    private Bitmap createCircleImage(Bitmap source, int min) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        canvas.drawBitmap(source, src, new RectF(0, 0, min, min), paint);
        return target;
    }

    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Sets the state and icon for host-driven changes without calling the listener; only the touch
     * path notifies it.
     */
    public void play() {
        isPlay = true;
        musicBtn.setImageResource(R.drawable.player_pause);
    }

    public void pause() {
        isPlay = false;
        musicBtn.setImageResource(R.drawable.player_play);
    }

    private void startPressedAnimation() {
        ValueAnimator scaleAnimator = new ValueAnimator();
        scaleAnimator.setDuration(ANIMATION_DURATION);
        // The value runs from 1 to 0, which scales the button from full size to 70% over 50 ms.
        scaleAnimator.setFloatValues(1, 0);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                musicBtn.setScaleX(0.7f + 0.3f * value);
                musicBtn.setScaleY(0.7f + 0.3f * value);
            }
        });
        scaleAnimator.start();
    }

    /**
     * Grows the button from 70% back to full size. When the animation starts, it toggles between
     * play and pause, swaps the icon and tells the listener which of the two happened.
     */
    private void endPressedAnimation() {
        ValueAnimator scaleAnimator = new ValueAnimator();
        scaleAnimator.setDuration(ANIMATION_DURATION);
        scaleAnimator.setFloatValues(0, 1);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                musicBtn.setScaleX(0.7f + 0.3f * value);
                musicBtn.setScaleY(0.7f + 0.3f * value);
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (isPlay) {
                    isPlay = false;
                    musicBtn.setImageResource(R.drawable.player_play);
                    if (onCircularMusicListener != null) {
                        onCircularMusicListener.onMusicPause();
                    }
                } else {
                    isPlay = true;
                    musicBtn.setImageResource(R.drawable.player_pause);
                    if (onCircularMusicListener != null) {
                        onCircularMusicListener.onMusicPlay();
                    }
                }
            }
        });
        scaleAnimator.start();
    }

    /**
     * @param position
     * @param dir      true when swiping from left to right, false from right to left
     */
    public void onMusicTransform(float position, boolean dir) {
        this.position = position;
        this.dir = dir;
        // Up to the midpoint the cover fades and shrinks to 1 − position (0.3 gives 0.7). Above it
        // the cover grows with position (0.8 gives 0.8). Both branches give 0.5 at the midpoint,
        // so the change is smooth.
        if (position <= 0.5f) {
            coverIv.setAlpha(1 - position);
            coverIv.setScaleX(1 - position);
            coverIv.setScaleY(1 - position);
        } else {
            coverIv.setAlpha(position);
            // The first frame past the midpoint swaps in the listener's cover for the swipe
            // direction.
            if (onCircularMusicListener != null && !hasSwitched) {
                switchCover(onCircularMusicListener.onMusicSwitch(dir));
            }
            coverIv.setScaleX(position);
            coverIv.setScaleY(position);
        }
    }

    public void releaseMusicTransform() {
        ValueAnimator scaleAnimator = new ValueAnimator();
        scaleAnimator.setDuration(ANIMATION_TRANSFORM_DURATION);
        // Below the midpoint the cover returns to full size; at the 0.5 cap it runs on to 1,
        // passing the midpoint and switching the cover. The duration scales with the distance
        // left: 0.3 takes 90 ms back to 0, and 0.5 takes 150 ms to 1.
        if (position < 0.5f) {
            scaleAnimator.setFloatValues(position, 0);
            scaleAnimator.setDuration((int) (ANIMATION_TRANSFORM_DURATION * position));
        } else {
            scaleAnimator.setFloatValues(position, 1f);
            scaleAnimator.setDuration((int) (ANIMATION_TRANSFORM_DURATION * (1f - position)));
        }
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Each frame replays onMusicTransform with the stored direction, so the cover
                // switch happens inside this animation.
                onMusicTransform(value, dir);
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores the cover and clears all drag state so the next gesture starts fresh.
                coverIv.setScaleX(1);
                coverIv.setScaleY(1);
                coverIv.setAlpha(1);
                position = 0f;
                dir = true;
                isSwitchImage = false;
                hasSwitched = false;
            }
        });
        scaleAnimator.start();
    }

    public OnCircularMusicListener getOnCircularMusicListener() {
        return onCircularMusicListener;
    }

    public void setOnCircularMusicListener(OnCircularMusicListener onCircularMusicListener) {
        this.onCircularMusicListener = onCircularMusicListener;
    }

    public interface OnCircularMusicListener {
        void onMusicProgress(int progress, boolean isUser);

        void onMusicTrack(boolean isTrack);

        void onMusicPlay();

        void onMusicPause();

        /**
         * @param dir true when swiping from left to right, false from right to left
         */
        Bitmap onMusicSwitch(boolean dir);
    }
}
