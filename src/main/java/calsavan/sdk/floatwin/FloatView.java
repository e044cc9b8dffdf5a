/*
 * Draws a floating button image on an activity's decor view. The user can drag it; on release it
 * snaps to the nearer side, and it slides half off that edge after five idle seconds. Touch events
 * move it within the screen bounds. While dragging, a centered close box appears; releasing over
 * it removes the button through FloatWinManager, while a press under 200 ms counts as a tap for
 * the listener. mState records which side the button is on and whether it is hidden. The idle
 * timer, the snap logic and the red-dot drawing all read it.
 */
package calsavan.sdk.floatwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calsavan.sdk.common.helper.DeviceHelper;
import calsavan.sdk.common.helper.UIHelper;

@SuppressLint("AppCompatCustomView")
public class FloatView extends ImageView {
    /**
     * Set on every move by onMoving and read once on release to decide whether to close.
     */
    private boolean isOnCloseView;
    private RelativeLayout mCloseTips;
    private TextView mTvTips;
    private Paint paint = new Paint();
    /**
     * When true, onDraw paints a red dot on the button; showRed and hideRed toggle it and redraw.
     */
    private boolean isRed = false;
    private FloatClickListener mListener;

    public void setFloatClickListener(FloatClickListener listener) {
        this.mListener = listener;
    }

    enum FloatState {
        FLOAT_STATE_SHOW_LEFT,
        FLOAT_STATE_SHOW_RIGHT,
        FLOAT_STATE_HIDE_LEFT,
        FLOAT_STATE_HIDE_RIGHT
    }

    /**
     * Starts as SHOW_LEFT. Release sets a SHOW state, and the timer's finish sets the matching
     * HIDE state.
     */
    private FloatState mState;

    public FloatState getState() {
        return mState;
    }

    /**
     * Read once from the decor view at construction. The decor must already be laid out, since its
     * size is 0 before layout, and later size changes are not picked up.
     */
    private int screenWidth, screenHeight;

    public FloatView(final Activity activity) {
        super(activity);
        setImageResource(UIHelper.drawableID("calsavan_float"));
        setAlpha(0.8f);
        int sw = DeviceHelper.deviceWidth(activity);
        int sh = DeviceHelper.deviceHeight(activity);
        // The button side is 13% of the shorter screen side; for a 1080x1920 screen that is
        // 1080*130/1000 = 140 px. Multiplying before dividing keeps integer math from truncating
        // to 0.
        int s = Math.min(sw, sh);
        int size = s * 130 / 1000;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        setLayoutParams(params);
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();

        screenWidth = rootView.getWidth();
        screenHeight = rootView.getHeight();
        // Starts 80% of the way down, e.g. y = 1536 on a 1920 px tall decor.
        setY((float) (screenHeight * 0.8));
        mState = FloatState.FLOAT_STATE_SHOW_LEFT;
        // Starts the idle countdown at once, so a button that is never touched still hides after
        // five seconds.
        timer.start();
        mCloseTips = new RelativeLayout(activity);
        // The close box is a fixed 300x200 px, centered in the decor. It is added there now but
        // stays GONE until a drag begins.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(300, 200);
        flp.gravity = Gravity.CENTER;
        mCloseTips.setLayoutParams(flp);
        mCloseTips.setBackgroundResource(UIHelper.drawableID("calsavan_shape_float_close_bg"));

        mTvTips = new TextView(activity);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mTvTips.setLayoutParams(tvlp);
        mTvTips.setTextColor(Color.WHITE);
        mTvTips.setText(" 拖动到此\n关闭悬浮窗");
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            mTvTips.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        mTvTips.setTextSize(11);
        mCloseTips.addView(mTvTips);
        rootView.addView(mCloseTips);
        mCloseTips.setVisibility(GONE);
    }


    /**
     * The dot radius is 15% of the view width, inset 5 px. On the right side it sits at the
     * top-left; otherwise at the top-right. With width 140, radius is 21 and the left-side center
     * is (114, 26).
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRed) {
            paint.setColor(Color.RED);
            int radius = (int) (getWidth() * 0.15);
            paint.setAntiAlias(true);
            if (mState == FloatState.FLOAT_STATE_HIDE_RIGHT || mState == FloatState.FLOAT_STATE_SHOW_RIGHT) {
                canvas.drawCircle(radius + 5, radius + 5, radius, paint);

            } else {
                canvas.drawCircle(getWidth() - radius - 5, radius + 5, radius, paint);

            }
        }
    }

    public void showRed() {
        isRed = true;
        invalidate();
    }

    public void hideRed() {
        isRed = false;
        invalidate();
    }

    /**
     * Last raw pointer position, updated on every move so each step applies only the new delta.
     */
    float downX, downY;

    /**
     * Time of the last press, used to tell a tap from a drag.
     */
    long downTime;

    /**
     * Five seconds with no per-tick work. On finish, SHOW_LEFT hides to the left; every other
     * state, including an already hidden one, hides to the right.
     */
    CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (mState == FloatState.FLOAT_STATE_SHOW_LEFT) {
                mState = FloatState.FLOAT_STATE_HIDE_LEFT;
                hideToLeft();
            } else {
                mState = FloatState.FLOAT_STATE_HIDE_RIGHT;
                hideToRight();
            }
        }
    };

    /**
     * super runs first so default ImageView handling still happens. A disabled view returns false;
     * otherwise the method returns true so it receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // A half-hidden button is moved back to its visible edge position before the drag
                // starts.
                if (mState == FloatState.FLOAT_STATE_HIDE_LEFT) {
                    setX(0);
                } else if (mState == FloatState.FLOAT_STATE_HIDE_RIGHT) {
                    setX(screenWidth - getWidth());
                }
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: x is 100 and the pointer moves from 500 to 530, so newX is 130 and
                // downX becomes 530 for the next step.
                float newX = getX() + (event.getRawX() - downX);
                float newY = getY() + (event.getRawY() - downY);
                downX = event.getRawX();
                downY = event.getRawY();
                // Keeps the button fully on screen: x stays in [0, screenWidth - width] and y in
                // [0, screenHeight - height].
                if (newX < 0) {
                    newX = 0;
                }
                if (newY < 0) {
                    newY = 0;
                }
                if (newX >= screenWidth - getWidth()) {
                    newX = screenWidth - getWidth();
                }
                if (newY >= screenHeight - getHeight()) {
                    newY = screenHeight - getHeight();
                }
                setX(newX);
                setY(newY);
                onMoving();
                break;
            case MotionEvent.ACTION_UP:
                // The side is chosen by the button's center. On a 1080 px screen a 140 px button
                // at x=400 has center 470 < 540, so it goes left.
                boolean isLeft = getX() + getWidth() * 0.5 < screenWidth * 0.5;
                if (isLeft) {
                    animatorToLeft();
                    mState = FloatState.FLOAT_STATE_SHOW_LEFT;
                } else {
                    animatorToRight();
                    mState = FloatState.FLOAT_STATE_SHOW_RIGHT;
                }
                // Restarts the full five-second countdown after each release.
                timer.cancel();
                timer.start();
                onFinishMoving();
                break;
        }
        return true;
    }

    /**
     * Stops the idle timer while dragging. It counts as over the close box only when the whole
     * button lies inside the box's 300x200 area, so the button must be under 200 px tall; for
     * example, a 1440 px shorter side gives 187 px.
     */
    private void onMoving() {
        timer.cancel();
        mCloseTips.setVisibility(VISIBLE);
        // highlight the tips when the view is dragged inside the close area
        if (getY() >= mCloseTips.getY() && getY() + getHeight() < mCloseTips.getY() + mCloseTips.getHeight()) {
            if (getX() >= mCloseTips.getX() && getX() + getWidth() <= mCloseTips.getX() + mCloseTips.getWidth()) {
                mTvTips.setTextColor(Color.RED);
                isOnCloseView = true;
            } else {
                isOnCloseView = false;
                mTvTips.setTextColor(Color.WHITE);
            }
        } else {
            isOnCloseView = false;
            mTvTips.setTextColor(Color.WHITE);
        }
    }

    /**
     * Releasing over the close box stops and drops the timer, then removes the view through the
     * manager. A press-to-release time of 200 ms or less fires the click even after a small drag.
     * Alpha returns to 0.8 from the hidden 0.3.
     */
    private void onFinishMoving() {
        mTvTips.setTextColor(Color.WHITE);
        mCloseTips.setVisibility(GONE);
        if (isOnCloseView) {
            timer.cancel();
            timer = null;
            FloatWinManager.getInstance().hideFloatWin();
        }
        if ((System.currentTimeMillis() - downTime) <= 200 && mListener != null) {
            mListener.click();
        }
        setAlpha(0.8f);
    }


    private void animatorToLeft() {
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), 0);
        translateAnimator.setDuration(100);

        translateAnimator.start();
    }


    private void animatorToRight() {
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), screenWidth - this.getWidth());
        translateAnimator.setDuration(100);

        translateAnimator.start();
    }

    /**
     * Slides to minus half the width while spinning one full turn backwards over 300 ms, then dims
     * to 0.3. The listener, although added after start, still gets the end event because the
     * animation runs asynchronously.
     */
    private void hideToLeft() {
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), -getWidth() * 0.5f);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 360f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(translateAnimator).with(rotateAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloatView.this.setAlpha(0.3f);
            }
        });
    }

    private void hideToRight() {
        // The target is screenWidth minus half the width, e.g. 1080 - 70 = 1010, which leaves half
        // the button past the right edge.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), screenWidth - getWidth() * 0.5f);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 360f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(translateAnimator).with(rotateAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FloatView.this.setAlpha(0.3f);
            }
        });
    }

    /**
     * Called only for short taps, not for drags or closes.
     */
    public interface FloatClickListener {
        void click();
    }
}
