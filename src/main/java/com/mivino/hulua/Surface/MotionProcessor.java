/*
 * Maps Android MotionEvents onto the engine's four touch phases, filling one MotionProcessResult
 * that it owns and returns on every call. Down and pointer-down become BEGIN, and up and
 * pointer-up become END; each of these reports only the pointer the action concerns. Move and
 * cancel report every pointer, capped at 10. Any other action resets the result so it carries no
 * active pointers. Because the same result object comes back each time, a caller must use it
 * before the next process call overwrites it.
 */
package com.mivino.hulua.Surface;

import android.view.MotionEvent;

class MotionProcessor {
    /**
     * Shared across calls and never replaced after construction.
     */
    private MotionProcessResult result;

    public MotionProcessor() {
        result = new MotionProcessResult();
    }

    MotionProcessResult process(MotionEvent event) {
        if (null == event) {
            // Only a null event returns null; every other input returns the shared result.
            return null;
        }
        // getActionMasked strips the pointer index bits, so a second finger's down reads as
        // ACTION_POINTER_DOWN.
        result.rawAction = event.getActionMasked();
        int index = 0;
        switch (result.rawAction) {
            case MotionEvent.ACTION_DOWN:
                result.pointerCount = 1;
                result.phase = MotionProcessResult.ACTION_BEGIN;
                MotionData descendPointer = result.points.get(0);
                index = event.getActionIndex();
                descendPointer.pointerId = event.getPointerId(index);
                // For ACTION_DOWN the only pointer is at index 0, so getX and getY without an
                // index read the same pointer as the action index.
                descendPointer.posX = event.getX();
                descendPointer.posY = event.getY();
                result.packedValues[0] = descendPointer.pointerId;
                result.packedValues[1] = descendPointer.posX;
                result.packedValues[2] = descendPointer.posY;
                break;


            case MotionEvent.ACTION_MOVE:
                // Clamped so the loop never runs past the 10 prepared MotionData entries or the
                // 30-value array; with 12 fingers down, only the first 10 by index are sent.
                result.pointerCount =
                        (event.getPointerCount() > MotionProcessResult.MAX_POINTERS) ? MotionProcessResult.MAX_POINTERS
                                : event.getPointerCount();
                result.phase = MotionProcessResult.ACTION_MOVE;
                // index is the pointer's position within the event, not its id; the id is read for
                // each index and stored with it.
                for (index = 0; index < result.pointerCount; index++) {
                    MotionData moveData = result.points.get(index);
                    moveData.pointerId = event.getPointerId(index);
                    moveData.posX = event.getX(index);
                    moveData.posY = event.getY(index);
                    // Pointer index i fills slots 3i to 3i+2; for example, index 1 writes slots 3,
                    // 4 and 5.
                    result.packedValues[index * MotionProcessResult.VALUES_PER_POINT] = moveData.pointerId;
                    result.packedValues[index * MotionProcessResult.VALUES_PER_POINT + 1] = moveData.posX;
                    result.packedValues[index * MotionProcessResult.VALUES_PER_POINT + 2] = moveData.posY;
                }
                break;
            case MotionEvent.ACTION_UP:
                result.pointerCount = 1;
                result.phase = MotionProcessResult.ACTION_END;
                MotionData ascendMotionData = result.points.get(0);
                index = event.getActionIndex();
                ascendMotionData.pointerId = event.getPointerId(index);
                ascendMotionData.posX = event.getX(index);
                ascendMotionData.posY = event.getY(index);
                result.packedValues[0] = ascendMotionData.pointerId;
                result.packedValues[1] = ascendMotionData.posX;
                result.packedValues[2] = ascendMotionData.posY;
                break;
            case MotionEvent.ACTION_CANCEL:
                result.pointerCount =
                        (event.getPointerCount() > MotionProcessResult.MAX_POINTERS) ? MotionProcessResult.MAX_POINTERS
                                : event.getPointerCount();
                // Cancel reports every pointer, with the same cap and layout as move.
                result.phase = MotionProcessResult.ACTION_CANCEL;
                for (index = 0; index < result.pointerCount; index++) {
                    MotionData cancelMotionData = result.points.get(index);
                    cancelMotionData.pointerId = event.getPointerId(index);
                    cancelMotionData.posX = event.getX(index);
                    cancelMotionData.posY = event.getY(index);
                    result.packedValues[index * MotionProcessResult.VALUES_PER_POINT] =
                            cancelMotionData.pointerId;
                    result.packedValues[index * MotionProcessResult.VALUES_PER_POINT + 1] =
                            cancelMotionData.posX;
                    result.packedValues[index * MotionProcessResult.VALUES_PER_POINT + 2] =
                            cancelMotionData.posY;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the pointer that went down is reported, found through getActionIndex, even
                // when several fingers are on screen.
                result.pointerCount = 1;
                result.phase = MotionProcessResult.ACTION_BEGIN;
                MotionData pointDescendMotionData = result.points.get(0);
                index = event.getActionIndex();
                pointDescendMotionData.pointerId = event.getPointerId(index);
                pointDescendMotionData.posX = event.getX(index);
                pointDescendMotionData.posY = event.getY(index);
                result.packedValues[0] = pointDescendMotionData.pointerId;
                result.packedValues[1] = pointDescendMotionData.posX;
                result.packedValues[2] = pointDescendMotionData.posY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // As with pointer down, only the lifted pointer is reported, here as END; the
                // remaining pointers appear again in the next move event.
                result.pointerCount = 1;
                result.phase = MotionProcessResult.ACTION_END;
                MotionData ascendPointData = result.points.get(0);
                index = event.getActionIndex();
                ascendPointData.pointerId = event.getPointerId(index);
                ascendPointData.posX = event.getX(index);
                ascendPointData.posY = event.getY(index);
                result.packedValues[0] = ascendPointData.pointerId;
                result.packedValues[1] = ascendPointData.posX;
                result.packedValues[2] = ascendPointData.posY;
                break;
            default:
                // Other actions, such as ACTION_OUTSIDE, land here. reset leaves pointerCount at 0
                // and phase at NONE, so HuluaInterceptor sends nothing.
                result.reset();
                break;
        }

        return result;
    }
}
