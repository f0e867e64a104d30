/*
 * SurfaceView that passes every touch event dispatched to it, with its current size, to an
 * optional Interceptor.
 */
package com.mivino.hulua.Surface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class HuluaSurfaceView extends SurfaceView implements Intercepted {

    public Interceptor interceptor;

    public HuluaSurfaceView(Context context) {
        super(context);
    }

    public HuluaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuluaSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Normal view dispatch runs first and its result is returned unchanged. The interceptor
        // can therefore only observe events, not consume them, and it is called whether or not the
        // view handled the event.
        boolean result = super.dispatchTouchEvent(ev);

        if (null != interceptor) {
            interceptor.intercept(ev, getWidth(), getHeight());
        }

        return result;
    }
}
