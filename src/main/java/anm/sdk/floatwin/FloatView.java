/*
 * Draws a draggable round button that docks to the nearer side edge and tucks half of itself
 * off-screen after five idle seconds. Touch events move it within the decor view's bounds and show
 * a centred "drag here to close" box while it moves. On release the button snaps to the left or
 * right edge and the timer restarts. The button is then either removed through FloatWinManager,
 * when dropped on the box, or reported to the FloatClickListener, when the press was short. mState
 * records which edge it is on and whether it is tucked, and it decides both the timer's hide
 * direction and which corner gets the red dot.
 */
package anm.sdk.floatwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import anm.sdk.common.helper.DeviceHelper;
import anm.sdk.common.helper.UIHelper;

public class FloatView extends ImageView {
	private Paint paint = new Paint();
	/**
	 * When true, onDraw paints a red dot in the top corner that faces away from the docked edge.
	 */
	private boolean isRed = false;


	public void setFloatClickListener(FloatClickListener listener)
	{
		mListener = listener;
	}
	public FloatState getState()
	{
		return mState;
	}

	private FloatClickListener mListener;
	public FloatView(Activity act) {
		super(act);
		setImageResource(UIHelper.drawableID("anm_float"));
		setAlpha(0.8f);
		int width = DeviceHelper.deviceWidth(act);
		int height = DeviceHelper.deviceHeight(act);
		int length = Math.min(width, height);
		// The button is a square whose side is 13% of the shorter device dimension. For example,
		// 1080x1920 gives 1080*13/100 = 140 pixels.
		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(length*13/100, length*13/100);
		this.setLayoutParams(viewParams);
		ViewGroup contentView = (ViewGroup) act.getWindow().getDecorView();
		// The screen bounds are read once, here, from the decor view. Every later clamp, snap and
		// tuck is measured against them.
		screenWidth = contentView.getWidth();
		screenHeight = contentView.getHeight();
		// The button starts at 80% of screen height, counted as docked left, with the hide timer
		// already running.
		setY((float) (screenHeight*0.8));
		mState = FloatState.FLOAT_STATE_SHOW_LEFT;
		timer.start();
		
		mCloseTips = new RelativeLayout(act);
		// The close box is a fixed 300x200 pixels, centred in the decor view. It is added hidden
		// and is shown only while the button is dragged.
		FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(300, 200);
		rlParams.gravity = Gravity.CENTER;
		mCloseTips.setLayoutParams(rlParams);
		mCloseTips.setBackgroundResource(UIHelper.drawableID("anm_shape_float_close_bg"));
		mTvTips = new TextView(act);
		RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		mTvTips.setLayoutParams(tvParams);
		mTvTips.setTextColor(Color.WHITE);
		mTvTips.setText(" 拖动到此\n关闭悬浮窗");
		if(Build.VERSION.SDK_INT>=17)
		mTvTips.setTextAlignment(RelativeLayout.TEXT_ALIGNMENT_CENTER);
		mTvTips.setTextSize(11);
		mCloseTips.addView(mTvTips);
		contentView.addView(mCloseTips);
		mCloseTips.setVisibility(GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isRed) {
			paint.setColor(Color.RED);
			// The dot radius is 15% of the view width, inset 5 pixels from the top and side. With
			// width 140 the radius is 21, centred at (26, 26) when docked right.
			int radius = (int) (0.15 * getWidth());
			paint.setAntiAlias(true);
			if(mState == FloatState.FLOAT_STATE_HIDE_RIGHT || mState == FloatState.FLOAT_STATE_SHOW_RIGHT){
				canvas.drawCircle(radius  +5, radius + 5, radius, paint);
			}else {
				canvas.drawCircle(getWidth() - radius-5, radius + 5, radius, paint);
			}
		}
	}

	public void showRed(){
		isRed = true;
		invalidate();
	}
	public void hideRed(){
		isRed = false;
		invalidate();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The result of super is ignored. While enabled, the view consumes every event.
		super.onTouchEvent(event);
		if(isEnabled())
		{
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:{
					downX = event.getRawX();
					downY = event.getRawY();
					// A tucked button is pulled fully onto the screen at its edge as soon as it is
					// pressed. The press time is kept for tap detection on release.
					if(mState == FloatState.FLOAT_STATE_HIDE_LEFT){
						setX(0);
					}else if(mState == FloatState.FLOAT_STATE_HIDE_RIGHT){
						setX(screenWidth  - getWidth());
					}
					downTime = System.currentTimeMillis();
				}
				break;
				case MotionEvent.ACTION_UP:{
					// The side is chosen by the button's centre. With screenWidth 1080 and width
					// 140, x = 400 gives a centre of 470, which is below 540, so the button snaps
					// left.
					boolean isLeft = (getX()+getWidth()*0.5)<(screenWidth*0.5);

					if(isLeft) {
						animatorToLeft();
						mState= FloatState.FLOAT_STATE_SHOW_LEFT;
					}
					else {
						animatorToRight();
						mState=FloatState.FLOAT_STATE_SHOW_RIGHT;
					}
					// Restarting gives five fresh seconds before the button tucks itself away
					// again.
					timer.cancel();
					timer.start();
					onFinishMoving();
				}
				break;
				case MotionEvent.ACTION_MOVE:{

					// The button moves by the raw finger movement since the last event. The
					// reference point is then reset so movements don't add up twice. Both axes are
					// clamped to the range from 0 to the screen size minus the button size.
					float currentX = getX()+ (event.getRawX() - downX);
					float currentY = getY()+(event.getRawY() - downY);
					downX = event.getRawX();
					downY = event.getRawY();
					if (currentX < 0) {
						currentX = 0;
					}

					if (currentY < 0) {
						currentY = 0;
					}

					if (currentX >= screenWidth - getWidth()) {
						currentX = screenWidth - getWidth();
					}

					if (currentY >= screenHeight - getHeight()) {
						currentY = screenHeight - getHeight();
					}

					setX(currentX);
					setY(currentY);
					onMoving();
				}
				break;
			}
			return true;
		}
		else return false;
	}
	long downTime;
	float downX, downY;
	private int screenWidth;
	private int screenHeight;
	private FloatState mState;
	private RelativeLayout mCloseTips;
	private TextView mTvTips;
	/**
	 * Only onFinish acts: 5000 ms after start it tucks the button away. Any state other than
	 * SHOW_LEFT tucks it to the right.
	 */
	CountDownTimer timer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long l) {

		}

		@Override
		public void onFinish() {
			if(mState == FloatState.FLOAT_STATE_SHOW_LEFT){
				mState = FloatState.FLOAT_STATE_HIDE_LEFT;
				hideToLeft();
			}else{
				mState = FloatState.FLOAT_STATE_HIDE_RIGHT;
				hideToRight();
			}
		}
	};
	private boolean isOnCloseView;
	private void onMoving(){
		// Dragging pauses the hide timer. The release handler starts it again.
		timer.cancel();
		mCloseTips.setVisibility(VISIBLE);
		// The button counts as over the close box only when it lies entirely inside it. The tips
		// text then turns red, and the flag is read on release.
		if(getY()>=mCloseTips.getY()&&getY()+getHeight()<mCloseTips.getY()+mCloseTips.getHeight()){
			if(getX()>=mCloseTips.getX()&&getX()+getWidth()<=mCloseTips.getX()+mCloseTips.getWidth()){
				mTvTips.setTextColor(Color.RED);
				isOnCloseView = true;
			}else{
				isOnCloseView = false;
				mTvTips.setTextColor(Color.WHITE);
			}
		}else{
			isOnCloseView = false;
			mTvTips.setTextColor(Color.WHITE);
		}
		
	}
	private void onFinishMoving(){
		mTvTips.setTextColor(Color.WHITE);
		mCloseTips.setVisibility(GONE);
		if(isOnCloseView){
			timer.cancel();
			timer = null;
			FloatWinManager.getInstance().hideFloatWin();
		}
		long curTime = System.currentTimeMillis();
		// A release within 200 ms of the press counts as a tap, however far the finger moved. This
		// check does not depend on the close-box drop above.
		if(curTime-downTime<=200){
			if(mListener != null)
				mListener.click();
		}
		setAlpha(0.8f);
		
	}
	private void animatorToLeft() {
		// The snap animates translationX from the current x to the edge over 100 ms.
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), 0f);
		translateAnimator.setDuration(100);
		translateAnimator.start();
	}

	private void animatorToRight() {
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), screenWidth - getWidth());
		translateAnimator.setDuration(100);
		translateAnimator.start();
	}

	private void hideToLeft() {
		// Tucking moves the button so half its width is off-screen while it spins one full turn
		// over 300 ms. When it ends, the button fades to 0.3 alpha, and the next release restores
		// 0.8.
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), (float) (-getWidth() * 0.5));
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 360,0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.play(translateAnimator).with(rotationAnimator);
		animatorSet.start();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				FloatView.this.setAlpha(0.3f);
				super.onAnimationEnd(animation);
			}
		});
	}

	private void hideToRight() {
		// The right tuck ends at screenWidth minus half the width. For example, 1080 - 70 = 1010,
		// which leaves 70 pixels visible.
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, "translationX", getX(), (float) (screenWidth - getWidth() * 0.5));
		ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 360,0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(300);
		animatorSet.setInterpolator(new LinearInterpolator());
		animatorSet.play(translateAnimator).with(rotationAnimator);
		animatorSet.start();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				FloatView.this.setAlpha(0.3f);
				super.onAnimationEnd(animation);
			}
		});
	}

	public static interface FloatClickListener{
		public void click();
	}
	
	enum FloatState{
		
		FLOAT_STATE_SHOW_LEFT,
		FLOAT_STATE_SHOW_RIGHT,
		FLOAT_STATE_HIDE_LEFT,
		FLOAT_STATE_HIDE_RIGHT
	}
}
