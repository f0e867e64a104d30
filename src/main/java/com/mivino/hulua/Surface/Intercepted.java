/*
 * Contract for views that forward touch events and their size to a pluggable Interceptor.
 */
package com.mivino.hulua.Surface;

import android.view.MotionEvent;

public interface Intercepted {
    interface Interceptor {
        void intercept(MotionEvent motionEvent, int width, int height);
    }

    void setInterceptor(Interceptor interceptor);
}
