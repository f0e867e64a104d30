/*
 * Turns each touch event into engine input. MotionProcessor normalizes the event, and the result
 * goes through JniHelper either as one pointer's fields or, when there are several pointers, as a
 * packed float array.
 */
package com.mivino.hulua.Surface;

import android.view.MotionEvent;

import com.mivino.hulua.JniHelper;

public class HuluaInterceptor implements Intercepted.Interceptor {

    private MotionProcessor motionProcessor = new MotionProcessor();

    @Override
    public void intercept(MotionEvent event, int width, int height) {
        MotionProcessResult result = motionProcessor.process(event);
        // A null event and unmapped actions both produce no active pointers, so nothing is sent.
        if (result == null ||
                !result.hasActivePointers()) {
            return;
        }
        if (1 == result.pointerCount) {
            MotionData motionData = result.points.get(0);
            JniHelper.sendTouchEvent(width, height, result.phase, motionData.pointerId, motionData.posX, motionData.posY);
        } else {
            JniHelper.sendTouchEventArray(width, height, result.phase, result.pointerCount, result.packedValues);
        }
    }
}
