/*
 * TextureView counterpart of the surface view: each touch event dispatched to it is also given to
 * an Interceptor when one is set, together with the view's current width and height.
 */
package com.mivino.hulua.Surface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

public class HuluaTextureView extends TextureView implements Intercepted {
    public Interceptor mInterceptor;

    public HuluaTextureView(Context context) {
        super(context);
    }

    public HuluaTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuluaTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setInterceptor(Interceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event goes through the view first. The interceptor then sees the same event whatever
        // the returned value, and that value is passed back as is.
        boolean result = super.dispatchTouchEvent(ev);

        if (null != mInterceptor) {
            mInterceptor.intercept(ev, getWidth(), getHeight());
        }

        return result;
    }
}
