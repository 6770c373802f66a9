/*
 * Draws GLES 2.0 frames through a TestRenderer and turns touch input into pan, pinch-zoom and tap
 * actions on that renderer. Rendering runs in when-dirty mode, so each change to scale,
 * translation or capture is followed by requestRender(). Touch handling is a small state machine:
 * the first finger sets DRAG, a second finger sets ZOOM and feeds the ScaleGestureDetector, and
 * lifting a finger while others remain sets NONE. Zoom carries from one pinch to the next through
 * backScale.
 */
package com.dalvevel.tony.smarthouse.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalvevel.tony.smarthouse.util.LogUtil;

public class TestGLSurfaceView extends GLSurfaceView {

    /**
     * Null between stopRendering() and the next getSurfaceTexture(); attachedRenderer keeps the
     * instance given to setRenderer().
     */
    public TestRenderer renderer;
    private TestRenderer attachedRenderer;
    public boolean bePlaying;

    private float mLastX;
    private float mLastY;
    private int pointerCount;

    /**
     * Values for state: NONE ignores moves, DRAG pans, ZOOM forwards events to the scale detector.
     */
    private int NONE = 0;
    private int DRAG = 1;
    private int ZOOM = 2;

    // 当前状态
    private int state = NONE;

    private float preScale = 0.00001f; //上一次的缩放比例
    private float minScale = 1f; //最小缩放比例
    private float maxScale = 4f; //最大缩放比例
    /**
     * lastScale is the zoom when the current pinch began; backScale is the zoom last applied, kept
     * across pinches.
     */
    private float lastScale = 0;
    private float backScale = 0;
    ScaleGestureDetector scaleGestureDetector = null;
    private long lastClickTime = 0;// 处理滑动与点击冲突

    private View.OnClickListener clickListener = null;
    /**
     * Pinch pivot in view coordinates, set when a second finger goes down.
     */
    float centerx = 0, centery = 0;

    public TestGLSurfaceView(Context context) {
        this(context, null);
    }

    public TestGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Field initializers run before the constructor body, so the value read there is kept; it is
     * used only in log output.
     */
    private int scaledTouchSlop = 0;

    private void init() {
        setEGLContextClientVersion(2);
        renderer = new TestRenderer(getContext());
        attachedRenderer = renderer;
        setRenderer(renderer);
        // Frames are drawn only when requestRender() is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        bePlaying = false;
    }

    public SurfaceTexture getSurfaceTexture() {
        // If stopRendering() cleared it, take back the renderer that setRenderer() attached; a view
        // takes only one, and its released texture is made anew below.
        if (renderer == null) {
            renderer = attachedRenderer;
        }
        return renderer.createSurfaceTexture();
    }

    /**
     * After this, calls that use renderer without a null check must not be made until
     * getSurfaceTexture() takes it back.
     */
    public void stopRendering() {
        renderer.release();
        renderer = null;
    }

    public void setBePlaying(boolean bePlay) {
        bePlaying = bePlay;
        renderer.setBePlaying(bePlaying);
    }

    public void setVideoSize(int w, int h) {
        if (renderer != null) {
            renderer.setVideoSize(w, h);
        }
    }

    public void setCapture(String fileName, boolean thumb, int size) {
        LogUtil.e("capturePicStoreSD setCapture TestGL");
        renderer.setCapture(fileName, thumb, size);
    }

    public void capture(String picname, boolean thumb) {
        if (renderer != null) {
            renderer.capture(picname, thumb);
            // Without this request, when-dirty mode would draw no new frame after the capture is
            // set.
            requestRender();
        }
    }

    public void setOnCaptureListener(TestRenderer.ScreenCaptureListener l) {
        // A null listener is ignored, so setListener() is not called and whatever the renderer
        // already holds stays in place.
        if (l != null) {
            renderer.setListener(l);
        }
    }

    public void setOnclickListenerInterface(OnClickListener listener) {
        clickListener = listener;
    }
    public void resetStatus() {
        renderer.setScale(1);
        // onScaleBegin() copies backScale, so without this the next pinch would start from the old
        // zoom.
        backScale = 1;
        renderer.setTrans(0, 0);
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Setting DRAG here lets the switch below handle the same event and seed mLastX/mLastY.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.i("onTouch: action down");
            state = DRAG;
            lastClickTime = System.currentTimeMillis();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            LogUtil.i("onTouch: pointer down : " + event.getX(0) + ", event.getY(): " + event.getY(0) + ", y:" + event.getX(1) + " X:" + event.getY(1));
            state = ZOOM;

            float one_x = event.getX(0);
            float two_x = event.getX(1);
            float one_y = event.getY(0);
            float two_y = event.getY(1);
            // Midpoint of the two pointers, e.g. x0=100 and x1=300 give offset 100 and centerx
            // 200.
            float offset_x = Math.abs(one_x - two_x) / 2;
            float offset_y = Math.abs(one_y - two_y) / 2;
            if (one_x < two_x) {
                centerx = one_x + offset_x;
            } else {
                centerx = two_x + offset_x;
            }
            if (one_y < two_y) {
                centery = one_y + offset_y;
            } else {
                centery = two_y + offset_y;
            }
        }

        // state stays NONE until the next ACTION_DOWN, so the finger still down neither pans nor
        // counts as a tap.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            LogUtil.i("TAG", "onTouch: pointer up");
            state = NONE;
            renderer.scaleOver();
        }
        LogUtil.i("onTouch: state = " + state);
        if (state == ZOOM) {
            scaleGestureDetector.onTouchEvent(event);
        } else if (state == DRAG) {
            // Raw screen coordinates, so the drag delta does not depend on where the view sits.
            float x = event.getRawX();
            float y = event.getRawY();
            LogUtil.d("onTouch: action" + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    LogUtil.i("ACTION_MOVE");
                    float dx = x - mLastX;
                    // Negated because screen y grows downward.
                    float dy = -(y - mLastY);

                    // Passes only the movement since the previous event.
                    renderer.setTrans(dx, dy);
                    requestRender();
                    LogUtil.i("onTouch: dx dy =" + dx + " " + dy + ", scaledTouchSlop: " + scaledTouchSlop);
                    LogUtil.i("onTouch: width height = " + getWidth() + " " + getHeight());
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    LogUtil.i("onTouch: action cancel");
                    long curTime = System.currentTimeMillis();
                    LogUtil.i("TAG", "onTouch: pointer up : curTime: " + curTime + ", lastClickTime: " + lastClickTime);
                    // A tap is judged by time alone: down at t and up at t+80 ms clicks, t+150 ms
                    // does not, however far the finger moved.
                    if (curTime - lastClickTime < 100 && clickListener != null) {
                        clickListener.onClick(this);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                    break;
                default:
                    break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        float currentSpan, initialSpan;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            currentSpan = detector.getCurrentSpan();
            LogUtil.i("zg on scale: current init" + currentSpan + " " + initialSpan);
            // Every 60 px of span change adds 1 to the zoom, e.g. lastScale 1, initialSpan 200,
            // currentSpan 320 gives 120/60 + 1 = 3.
            float currentScale = ((currentSpan - initialSpan) / 60) + lastScale;
            // A zero or negative result is skipped; a result between 0 and 1 is clamped up to
            // minScale below.
            if (currentScale <= 0) {
                return false;
            }
            LogUtil.i("onScale: current scale and pre scale = " + currentScale + " " + preScale);
            if (currentScale < minScale) {
                currentScale = minScale;
            } else if (currentScale > maxScale) {
                currentScale = maxScale;
            }
            backScale = currentScale;
            renderer.setScale(currentScale,centerx,centery);
            requestRender();

            preScale = currentScale;
            // Returning false tells the detector the event was not handled; the zoom is worked out
            // from initialSpan, not from the detector's previous span.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            initialSpan = detector.getCurrentSpan();
            // A new pinch continues from the zoom the last one left.
            lastScale = backScale;
            System.out.println("zg scale: " + initialSpan + ", backScale: " + backScale);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }
}
