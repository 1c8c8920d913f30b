/*
 * Draws a draggable round icon in its own app-level window and opens the helper dialog on a tap. A
 * touch cancels running animations and shows the icon in full. Dragging moves the window by the
 * finger's raw delta. On release the window snaps to the nearest screen edge and saves its
 * position, then after a delay half of it slides past that edge and dims. The window position
 * lives in mLayoutParams, and every change is pushed through windowManager, which is set only
 * while the view is attached.
 */
package com.cydator.sdk.gamehelper.widget.floater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.SpUtil;
import com.cydator.sdk.gamehelper.widget.DensityUtil;
import com.cydator.sdk.gamehelper.widget.Util;

public class FloaterView extends FrameLayout {
    private static final String TAG = "FloaterView";
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager windowManager;
    private PluginFloater mFloater;
    private RelativeLayout relativeLayout;
    /**
     * Guards addView and removeView so each runs at most once per attach.
     */
    private boolean attached = false;
    private ImageView imageView;
    private RelativeLayout.LayoutParams imgLp;
    private RelativeLayout.LayoutParams txtLp;
    /**
     * A finger has to travel this far on either axis before a release counts as a drag rather than
     * a tap.
     */
    private int touchSlop = DensityUtil.dip2px(5);
    private int mFloaterSize = DensityUtil.dip2px(40);
    private int mDownX;
    private int mDownY;
    private long mDownTimestamp;
    /**
     * Window position at ACTION_DOWN. During a move the finger's raw delta is added to these
     * values.
     */
    private float startX;
    private float startY;
    /**
     * The animators are kept in fields so onDown can cancel any that are pending or running when a
     * new touch starts.
     */
    private ValueAnimator autoHalfAnim;
    private ValueAnimator halfHideAnim;
    private ValueAnimator snapAnim;
    /**
     * Half of mFloaterSize, so a half-hidden button shows half its width.
     */
    private int mHalfWidth = DensityUtil.dip2px(20);
    private boolean moved = false;
    /**
     * True when the snap and half-hide act on the x axis (left or right edge). False for the top
     * or bottom edge. The listeners created in onTouchUp read it each time they update.
     */
    private boolean xZone = false;
    private boolean isClicked = false;

    FloaterView(Context context, PluginFloater floater) {
        super(context);
        mFloater = floater;
        setClickable(true);
        mLayoutParams = FloaterUtil.createFloaterLayoutParams(context, floater);

        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(45));

        relativeLayout.setLayoutParams(rlLp);

        relativeLayout.setVisibility(View.VISIBLE);



        imageView = new ImageView(context);
        imgLp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(45), DensityUtil.dip2px(45));
        imageView.setLayoutParams(imgLp);
        imageView.setPadding(DensityUtil.dip2px(9), DensityUtil.dip2px(9), DensityUtil.dip2px(9), DensityUtil.dip2px(9));
        imageView.setImageResource(Util.getIdByName(context, "drawable", "accelerator_rocket_1"));
        imageView.setBackgroundResource(Util.getIdByNameByTemplate(context, "drawable", "shape_floater_bg"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);


        // After 100 ms the first snap and half-hide run. By then PluginFloater.show has called
        // attachToWindow, so windowManager is set and the layout updates take effect.
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTouchUp();
            }
        }, 100);

        relativeLayout.addView(imageView);
        addView(relativeLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        relativeLayout.setVisibility(View.VISIBLE);
        if (windowManager != null) {
            windowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    /**
     * Sets up an animator that waits 1500 ms, slides the content from 0 to -mHalfWidth over 150 ms
     * (half off the left edge), and then dims the icon to 30% opacity.
     */
    private void autoHalfHide() {
        autoHalfAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        autoHalfAnim.setDuration(150);
        autoHalfAnim.setStartDelay(1500);
        autoHalfAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int x = (int) valueAnimator.getAnimatedValue();
                relativeLayout.setTranslationX(x);
            }
        });
        autoHalfAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setAlpha(0.3f);
            }
        });
    }

    /**
     * Returns a square of side mFloaterSize at the view's top-left position on screen.
     */
    private Rect getLocationRect() {
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        return new Rect(locations[0], locations[1], locations[0] + mFloaterSize, locations[1] + mFloaterSize);
    }

    /**
     * Cancels any running snap and pending half-hide so a new touch doesn't move or slide the
     * button mid-drag, then restores full view and full opacity.
     */
    private void onDown() {
        if (snapAnim != null) {
            snapAnim.cancel();
            snapAnim = null;
        }

        if (halfHideAnim != null) {
            halfHideAnim.cancel();
            halfHideAnim = null;
        }
        if (autoHalfAnim != null) {
            autoHalfAnim.cancel();
            autoHalfAnim = null;
        }

        //显露出来+调整
        relativeLayout.setTranslationX(0);
        relativeLayout.setTranslationY(0);
        imageView.setAlpha(1.0f);
    }

    /**
     * Moves the whole window. The null check skips the update when the view is detached.
     */
    private void onMove(int x, int y) {
        mLayoutParams.x = x;
        mLayoutParams.y = y;

        if (windowManager != null) {
            windowManager.updateViewLayout(this, mLayoutParams);
        }

    }

    /**
     * Finds the smallest of four distances: x to the left edge, y to the top, rightDis and
     * bottomDis. It then animates that coordinate onto the edge. For example, on a 1080×1920
     * screen with mFloaterSize at 120 px, x=900 and y=800 give rightDis=60 and bottomDis=1000, so
     * x animates from 900 to 960.
     */
    private void onTouchUp() {
        relativeLayout.setVisibility(View.VISIBLE);

        int x = mLayoutParams.x;
        int y = mLayoutParams.y;
        int rightDis = mFloater.mScreenWidth - x - mFloaterSize;
        int bottomDis = mFloater.mScreenHeight - y - mFloaterSize;

        xZone = true;
        ValueAnimator anim;
        // Every comparison is strict, so a tie for smallest fails all four tests and falls through
        // to the final branch.
        if (x < y && x < rightDis && x < bottomDis) {
            anim = ValueAnimator.ofInt(x, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        } else if (rightDis < x && rightDis < y && rightDis < bottomDis) {
            //回到右边边界
            anim = ValueAnimator.ofInt(x, mFloater.mScreenWidth - mFloaterSize);
            halfHideAnim = ValueAnimator.ofInt(0, mHalfWidth);
        } else if (y < x && y < rightDis && y < bottomDis) {
            //回到上边边界
            xZone = false;
            anim = ValueAnimator.ofInt(y, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        } else if (bottomDis < x && bottomDis < rightDis && bottomDis < y) {
            //回到下边边界
            xZone = false;
            anim = ValueAnimator.ofInt(y, mFloater.mScreenHeight - mFloaterSize);
            halfHideAnim = ValueAnimator.ofInt(0, mHalfWidth);
        } else {
            // On a tie, such as x equal to y with both nearest, the button goes to the left edge.
            anim = ValueAnimator.ofInt(x, 0);
            halfHideAnim = ValueAnimator.ofInt(0, -mHalfWidth);
        }
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int x = (int) valueAnimator.getAnimatedValue();
                if (xZone) {
                    mLayoutParams.x = x;
                } else {
                    mLayoutParams.y = x;
                }
                if (windowManager != null) {
                    windowManager.updateViewLayout(FloaterView.this, mLayoutParams);
                }
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The position is stored only when the snap finishes, so the next
                // createFloaterLayoutParams reopens the button at this resting spot.
                SpUtil.setFloatingX(mLayoutParams.x);
                SpUtil.setFloatingY(mLayoutParams.y);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Kept so a touch during the 200 ms snap can cancel it.
        snapAnim = anim;
        anim.start();


        // Starts together with the snap but waits 1500 ms. It then shifts the content by
        // mHalfWidth toward the chosen edge: negative for left or top, positive for right or
        // bottom.
        halfHideAnim.setDuration(150);
        halfHideAnim.setStartDelay(1500);
        halfHideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int x = (int) valueAnimator.getAnimatedValue();
                if (xZone) {
                    relativeLayout.setTranslationX(x);
                } else {
                    relativeLayout.setTranslationY(x);
                }
            }
        });
        halfHideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setAlpha(0.3f);
            }
        });
        halfHideAnim.start();
    }

    /**
     * The auto-hide animator is only built here. Later touches replace it through onDown and
     * onTouchUp.
     */
    void attachToWindow(WindowManager window) {

        if (!attached) {
            windowManager = window;
            window.addView(this, mLayoutParams);
            attached = true;
            autoHalfHide();
        }
    }

    void detachFromWindow(WindowManager window) {
        if (attached) {
            window.removeView(this);
            attached = false;
        }
        // Cleared even if the view was not attached, so a later snap or move that fires skips
        // updateViewLayout.
        windowManager = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                onDown();
                mDownTimestamp = System.currentTimeMillis();
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                startX = mLayoutParams.x;
                startY = mLayoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, moved stays true for the rest of the gesture, even if the finger comes
                // back within the slop.
                if (Math.abs(event.getRawX() - mDownX) >= touchSlop || Math.abs(event.getRawY() - mDownY) >= touchSlop) {
                    moved = true;
                }
                // The new position is the start position plus the raw finger delta. For example, a
                // start of (0, 500) with a drag from (30, 520) to (130, 600) gives (100, 580).
                onMove((int) (event.getRawX() - mDownX + startX), (int) (event.getRawY() - mDownY + startY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The snap runs for taps and drags alike. A release that moved past touchSlop, or a
                // cancelled gesture, returns here without opening the dialog.
                onTouchUp();
                if (moved || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                // Only a release that stayed inside touchSlop reaches this point.
                GameHelper.getInstance().dialogClick();
                break;
        }
        // Passing the event on keeps the standard click handling that setClickable enabled.
        return super.onTouchEvent(event);
    }

}
