/*
 * Draws a draggable icon in its own application window through WindowManager and slides it to the
 * nearest screen edge when released. show() adds the window at a given position and sets its
 * opacity, and hide() removes it. Each touch cancels pending handler messages and restores full
 * opacity. A drag moves the window by updating the shared LayoutParams. On release, onTouchUp()
 * animates the ball to an edge, saves the position through SpUtil, and then tucks half of it
 * off-screen with a view translation. A click reaches the listener only while isSide is false;
 * toSide() sets that flag and a drag inside the screen clears it.
 */
package com.cydator.sdk.gamehelper.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.cydator.sdk.gamehelper.SpUtil;

public class SuspensionBall extends View {
    /**
     * Message codes: alphaHandler dims the view to 0.3 for ALPHA and restores full opacity for
     * NoALPHA, while sideHandler acts on TO_SIDE.
     */
    private static final int ALPHA = -1;
    /**
     * Delay in milliseconds before a queued dim or edge message is handled.
     */
    private static final long HIDETIME = 3000;
    private static final int NoALPHA = -2;
    private static final int TO_SIDE = 2;
    private Paint ballPaint;
    private Bitmap bitmap;
    private ValueAnimator halfHideAnim;
    private Context mContext;
    /**
     * Filled by computeScreenSize() from the default display and read by onTouchUp(); these are
     * kept apart from screenWidth and screenHeight, which come from Util.
     */
    int mScreenHeight;
    int mScreenWidth;
    private int paramX;
    private Rect rect;
    public int screenHeight;
    public int screenWidth;
    /**
     * Raw coordinates of the last handled touch point; each move applies the delta from here and
     * then moves this point forward.
     */
    float startX;
    float startY;
    private WindowManager.LayoutParams suspensionBallParams;
    float tempX;
    float tempY;
    private WindowManager windowManager;
    /**
     * On TO_SIDE it parks the ball at the side, but only while the window is attached, because
     * hide() sets windowManager to null.
     */
    Handler sideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_SIDE:
                    if (!(SuspensionBall.this.windowManager == null || SuspensionBall.this.suspensionBallParams == null)) {
                        SuspensionBall.this.cancelTimer();
                        SuspensionBall.this.toSide();
                        break;
                    }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Any message ends with invalidate(), so the new opacity is redrawn.
     */
    Handler alphaHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NoALPHA:
                    SuspensionBall.this.setAlpha(1.0f);
                    break;
                case ALPHA:
                    SuspensionBall.this.setAlpha(0.3f);
                    break;
            }
            SuspensionBall.this.invalidate();
        }
    };
    /**
     * These defaults of 150 are replaced by 40dp in init().
     */
    public int height = 150;
    /**
     * Stays true until show() succeeds in adding the window.
     */
    private boolean isHide = true;
    private boolean isLeft = true;
    private boolean isSide = false;
    private OnSuspensionBallClickListener onSuspensionBallClickListener = null;
    public int width = 150;
    /**
     * True when the snap moves x and false when it moves y; both animators read it, so the tuck
     * uses the same axis as the snap.
     */
    private boolean xZone = false;
    /**
     * Ball size and half of it in pixels, used for edge distances and the half-hide offset in
     * onTouchUp().
     */
    private int mFloaterSize = DensityUtil.dip2px(40.0f);
    private int mHalfWidth = DensityUtil.dip2px(20.0f);

    public SuspensionBall(Context context) {
        super(context);
        init(context);
    }

    /**
     * Removes pending TO_SIDE messages from both handlers and pending ALPHA from alphaHandler;
     * queued NoALPHA messages are kept.
     */
    private void cancelTimer() {
        if (this.sideHandler != null && this.sideHandler.hasMessages(TO_SIDE)) {
            this.sideHandler.removeMessages(TO_SIDE);
        }
        if (this.alphaHandler != null && this.alphaHandler.hasMessages(TO_SIDE)) {
            this.alphaHandler.removeMessages(TO_SIDE);
        }
        if (this.alphaHandler != null && this.alphaHandler.hasMessages(ALPHA)) {
            this.alphaHandler.removeMessages(ALPHA);
        }
    }

    /**
     * Posts NoALPHA with no delay, so the view returns to full opacity on the next loop pass.
     */
    private void cancelViewAlpha() {
        this.alphaHandler.sendEmptyMessage(NoALPHA);
    }

    private void setTimer() {
        this.sideHandler.sendEmptyMessageDelayed(TO_SIDE, HIDETIME);
    }

    private void setViewAlpha() {
        this.alphaHandler.sendEmptyMessageDelayed(ALPHA, HIDETIME);
    }

    /**
     * Setting windowManager to null makes show() fetch it again and makes the animator and
     * sideHandler skip layout updates. If removal throws, the exception is printed and isHide and
     * windowManager keep their old values.
     */
    public void hide() {
        cancelTimer();
        try {
            if (this.windowManager != null) {
                this.windowManager.removeViewImmediate(this);
                this.isHide = true;
                this.windowManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The LayoutParams are built only once, with top-start gravity so x and y are offsets from the
     * top-left corner. The start position comes from SpUtil, and the icon is found by resource
     * name and scaled to width by height.
     */
    public void init(Context context) {
        this.mContext = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = Util.screenWidth();
        this.screenHeight = Util.screenHeight();
        this.width = DensityUtil.dip2px(40.0f);
        this.height = DensityUtil.dip2px(40.0f);
        if (this.suspensionBallParams == null) {
            this.suspensionBallParams = new WindowManager.LayoutParams();
            this.suspensionBallParams.width = this.width;
            this.suspensionBallParams.height = this.height;
            this.suspensionBallParams.gravity = Gravity.TOP | Gravity.START;
            this.suspensionBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // FLAG_NOT_FOCUSABLE leaves key focus with the window below, and the layout flags let
            // x go negative or past the right edge, which toSide() needs.
            this.suspensionBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            this.suspensionBallParams.format = PixelFormat.RGBA_8888;
            this.suspensionBallParams.x = SpUtil.getFloatingX();
            this.suspensionBallParams.y = SpUtil.getFloatingY();
        }
        this.ballPaint = new Paint();
        this.bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), Util.getIdByName(this.mContext, "drawable", "gamehelper_icon_window_status_logo")), this.width, this.height, true);
        // One rect covering the whole bitmap serves as both source and destination in onDraw(), so
        // the icon is drawn 1:1 at the view origin.
        this.rect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored while toSide() has the ball parked at an edge.
                if (!SuspensionBall.this.isSide && SuspensionBall.this.onSuspensionBallClickListener != null) {
                    SuspensionBall.this.onSuspensionBallClickListener.onSuspensionBallClick(SuspensionBall.this.mContext);
                }
            }
        });
    }

    public boolean isHide() {
        return this.isHide;
    }

    /**
     * Rereads the screen size and clamps the position into the new bounds. For example, on a
     * 1080-wide screen with a 120-pixel ball, x=1500 becomes 960.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        this.screenWidth = Util.screenWidth();
        this.screenHeight = Util.screenHeight();
        if (this.suspensionBallParams.x < 0) {
            this.suspensionBallParams.x = 0;
        } else if (this.suspensionBallParams.x > this.screenWidth - this.width) {
            this.suspensionBallParams.x = this.screenWidth - this.width;
        }
        if (this.suspensionBallParams.y < 0) {
            this.suspensionBallParams.y = 0;
        } else if (this.suspensionBallParams.y > this.screenHeight - this.width) {
            this.suspensionBallParams.y = this.screenHeight - this.height;
        }
        this.windowManager.updateViewLayout(this, this.suspensionBallParams);
        super.onConfigurationChanged(newConfig);
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.rect, this.rect, this.ballPaint);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the view is always exactly width by height.
        setMeasuredDimension(this.width, this.height);
    }

    // Snaps the ball to the nearest screen edge, then slides half of it off-screen.
    private void onTouchUp() {
        ValueAnimator valueAnimation;
        int x = this.suspensionBallParams.x;
        int y = this.suspensionBallParams.y;
        // Gaps between the ball's far side and the right or bottom edge. Together with x and y,
        // they give the distance to each of the four edges.
        int rightDistance = (this.mScreenWidth - x) - this.mFloaterSize;
        int bottomDistance = (this.mScreenHeight - y) - this.mFloaterSize;
        this.xZone = true;
        // The smallest of the four gaps picks the edge, and ties fall to the last branch, which
        // snaps left. Example: a 1080x1920 screen with a 120-pixel ball at x=900, y=600 gives
        // right=60 and bottom=1200, so x animates to 960 and the tuck goes to +mHalfWidth.
        if (x < y && x < rightDistance && x < bottomDistance) {
            valueAnimation = ValueAnimator.ofInt(x, 0);
            this.halfHideAnim = ValueAnimator.ofInt(0, -this.mHalfWidth);
        } else if (rightDistance < x && rightDistance < y && rightDistance < bottomDistance) {
            valueAnimation = ValueAnimator.ofInt(x, this.mScreenWidth - this.mFloaterSize);
            this.halfHideAnim = ValueAnimator.ofInt(0, this.mHalfWidth);
        } else if (y < x && y < rightDistance && y < bottomDistance) {
            // A top or bottom snap moves y, so both animators switch to the vertical axis.
            this.xZone = false;
            valueAnimation = ValueAnimator.ofInt(y, 0);
            this.halfHideAnim = ValueAnimator.ofInt(0, -this.mHalfWidth);
        } else if (bottomDistance < x && bottomDistance < rightDistance && bottomDistance < y) {
            this.xZone = false;
            valueAnimation = ValueAnimator.ofInt(y, this.mScreenHeight - this.mFloaterSize);
            this.halfHideAnim = ValueAnimator.ofInt(0, this.mHalfWidth);
        } else {
            valueAnimation = ValueAnimator.ofInt(x, 0);
            this.halfHideAnim = ValueAnimator.ofInt(0, -this.mHalfWidth);
        }
        // A 200 ms eased snap; each frame writes the value into the params and updates the layout,
        // but only if the window is still attached.
        valueAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimation.setDuration(200L);
        valueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (SuspensionBall.this.xZone) {
                    SuspensionBall.this.suspensionBallParams.x = value;
                } else {
                    SuspensionBall.this.suspensionBallParams.y = value;
                }
                if (SuspensionBall.this.windowManager != null) {
                    SuspensionBall.this.windowManager.updateViewLayout(SuspensionBall.this, SuspensionBall.this.suspensionBallParams);
                }
            }
        });
        valueAnimation.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                // Saves the final coordinates so the next ball built by init() starts there.
                SpUtil.setFloatingX(SuspensionBall.this.suspensionBallParams.x);
                SpUtil.setFloatingY(SuspensionBall.this.suspensionBallParams.y);
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationStart(Animator arg0) {
            }
        });
        valueAnimation.start();
        // After 1500 ms it shifts the view by half its size over 150 ms. This uses translation
        // only, so the saved window position stays fully on-screen.
        this.halfHideAnim.setDuration(150L);
        this.halfHideAnim.setStartDelay(1500);
        this.halfHideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (SuspensionBall.this.xZone) {
                    SuspensionBall.this.setTranslationX(value);
                } else {
                    SuspensionBall.this.setTranslationY(value);
                }
            }
        });
        this.halfHideAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
            }
        });
        this.halfHideAnim.start();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every event cancels pending edge and dim messages and restores opacity before it is
        // handled.
        cancelTimer();
        cancelViewAlpha();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a pending half hide and brings the ball fully back.
                if (this.halfHideAnim != null) {
                    // The translation reset undoes a tuck that has already finished.
                    this.halfHideAnim.cancel();
                }
                setTranslationX(0.0f);
                setTranslationY(0.0f);
                this.startX = event.getRawX();
                this.startY = event.getRawY();
                this.tempX = event.getRawX();
                this.tempY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.windowManager != null) {
                    // The delta since the last handled point; the on-screen location decides the
                    // clamping.
                    float dx = event.getRawX() - this.startX;
                    float dy = event.getRawY() - this.startY;
                    int[] loc = new int[2];
                    getLocationOnScreen(loc);
                    int x = loc[0];
                    int y = loc[1];
                    // Moves whose raw x falls outside (0, screenWidth) are ignored and startX is
                    // not advanced, so the next move inside the range applies the whole built-up
                    // delta.
                    if (event.getRawX() > 0.0f && event.getRawX() < ((float) this.screenWidth)) {
                        this.isSide = false;
                        // Clamping checks the location before this move's delta is added. If the
                        // ball is already past an edge, it is pinned there and this delta is
                        // dropped; for example, x=-5 gives params.x=0.
                        if (x < 0) {
                            this.suspensionBallParams.x = 0;
                        } else if (x > this.screenWidth - this.width) {
                            this.suspensionBallParams.x = this.screenWidth - this.width;
                        } else {
                            this.suspensionBallParams.x = (int) (((float) this.suspensionBallParams.x) + dx);
                        }
                        if (y < 0) {
                            this.suspensionBallParams.y = 0;
                        } else if (y > this.screenHeight - this.width) {
                            this.suspensionBallParams.y = this.screenHeight - this.height;
                        } else {
                            this.suspensionBallParams.y = (int) (((float) this.suspensionBallParams.y) + dy);
                        }
                        this.windowManager.updateViewLayout(this, this.suspensionBallParams);
                        this.startX = event.getRawX();
                        this.startY = event.getRawY();
                        break;
                    }
                }
                break;
        }
        // Returning the superclass result keeps the standard click detection that triggers the
        // OnClickListener.
        return super.onTouchEvent(event);
    }

    public void setOnSuspensionBallClickListener(OnSuspensionBallClickListener listener) {
        this.onSuspensionBallClickListener = listener;
    }

    /**
     * Fills the sizes onTouchUp() uses. Needs windowManager, which show() fetches again after hide().
     */
    private void computeScreenSize() {
        Point outSize = new Point();
        this.windowManager.getDefaultDisplay().getSize(outSize);
        this.mScreenWidth = outSize.x;
        this.mScreenHeight = outSize.y;
    }

    public void show(int x, int y) {
        // The opacity stays 1.0 when the window is not added; the delayed dim is scheduled in
        // either case.
        float f = 1.0f;
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        computeScreenSize();
        // mContext must be an Activity for this cast; nothing is added while it is finishing.
        if (!((Activity) this.mContext).isFinishing() && this.windowManager != null && this.suspensionBallParams != null) {
            this.suspensionBallParams.x = x;
            this.suspensionBallParams.y = y;
            this.windowManager.addView(this, this.suspensionBallParams);
            this.isHide = false;
            // With SpUtil.isAlpha() false, the ball appears at 0.3 opacity right away.
            if (!SpUtil.isAlpha()) {
                f = 0.3f;
            }
        }
        setAlpha(f);
        setViewAlpha();
    }

    public void toSide() {
        // Parks half the ball beyond the left or right edge. For example, width 120 gives x=-60 on
        // the left, or screenWidth-60 on the right.
        if (!((Activity) this.mContext).isFinishing()) {
            if (this.isLeft) {
                this.paramX = -(this.width / 2);
                this.suspensionBallParams.x = this.paramX;
                this.windowManager.updateViewLayout(this, this.suspensionBallParams);
            } else {
                this.paramX = this.screenWidth - (this.width / 2);
                this.suspensionBallParams.x = this.paramX;
                this.windowManager.updateViewLayout(this, this.suspensionBallParams);
            }
            this.isSide = true;
        }
    }
}
