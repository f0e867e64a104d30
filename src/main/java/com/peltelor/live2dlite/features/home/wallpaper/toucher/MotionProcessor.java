/*
 * Converts Android MotionEvents into a single reused MotionProcessResult. Down and pointer-down
 * become ACTION_BEGIN, and up and pointer-up become ACTION_END, each with only the acting pointer
 * in slot 0. Move and cancel report every pointer, capped at ten. Any other action resets the
 * result, so isValid fails. Each call returns the same object, which the next call overwrites.
 */
package com.peltelor.live2dlite.features.home.wallpaper.toucher;

import android.view.MotionEvent;

/**
 * 处理Android触摸屏操作数据流.
 */

public class MotionProcessor {
    private MotionProcessResult mProcessResult = new MotionProcessResult();

    /**
     * A null event returns null instead of the shared result, so callers must check for both null
     * and isValid.
     */
    public MotionProcessResult process(MotionEvent event) {
        if (null == event) {
            return null;
        }

        // getActionMasked strips the pointer index bits, so a pointer-down matches its case
        // whichever finger triggered it.
        mProcessResult.rawActionType = event.getActionMasked();
        switch (mProcessResult.rawActionType) {
            case MotionEvent.ACTION_DOWN: {
                mProcessResult.pointerNum = 1;
                mProcessResult.actionType = MotionProcessResult.ACTION_BEGIN;
                MotionData data = mProcessResult.decomposedMotions.get(0);
                int index = event.getActionIndex();
                data.id = event.getPointerId(index);
                // For ACTION_DOWN the action index is always 0, so the no-argument getX and getY
                // read the same pointer whose id was taken.
                data.x = event.getX();
                data.y = event.getY();
                mProcessResult.pointInfoArray[0] = data.id;
                mProcessResult.pointInfoArray[1] = data.x;
                mProcessResult.pointInfoArray[2] = data.y;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Only the finger that went down is reported; pointers already on screen are not
                // included here.
                mProcessResult.pointerNum = 1;
                mProcessResult.actionType = MotionProcessResult.ACTION_BEGIN;
                MotionData data = mProcessResult.decomposedMotions.get(0);
                int index = event.getActionIndex();
                data.id = event.getPointerId(index);
                data.x = event.getX(index);
                data.y = event.getY(index);
                mProcessResult.pointInfoArray[0] = data.id;
                mProcessResult.pointInfoArray[1] = data.x;
                mProcessResult.pointInfoArray[2] = data.y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                mProcessResult.pointerNum = 1;
                // ACTION_UP is the last finger leaving, and it is reported the same way as a
                // pointer-up.
                mProcessResult.actionType = MotionProcessResult.ACTION_END;
                MotionData data = mProcessResult.decomposedMotions.get(0);
                int index = event.getActionIndex();
                data.id = event.getPointerId(index);
                data.x = event.getX(index);
                data.y = event.getY(index);
                mProcessResult.pointInfoArray[0] = data.id;
                mProcessResult.pointInfoArray[1] = data.x;
                mProcessResult.pointInfoArray[2] = data.y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                mProcessResult.pointerNum = 1;
                mProcessResult.actionType = MotionProcessResult.ACTION_END;
                MotionData data = mProcessResult.decomposedMotions.get(0);
                int index = event.getActionIndex();
                data.id = event.getPointerId(index);
                data.x = event.getX(index);
                data.y = event.getY(index);
                mProcessResult.pointInfoArray[0] = data.id;
                mProcessResult.pointInfoArray[1] = data.x;
                mProcessResult.pointInfoArray[2] = data.y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The count is capped; for example, 12 pointers give pointerNum 10, and the last
                // two are dropped.
                mProcessResult.pointerNum = (event.getPointerCount() > MotionProcessResult.MAX_POINTER_NUM)
                        ? MotionProcessResult.MAX_POINTER_NUM
                        : event.getPointerCount();
                mProcessResult.actionType = MotionProcessResult.ACTION_MOVE;
                for (int i = 0; i < mProcessResult.pointerNum; i++) {
                    MotionData data = mProcessResult.decomposedMotions.get(i);
                    // The loop walks pointer indices, which can differ from ids. For example,
                    // after the finger with id 0 lifts, the remaining finger has index 0 but id 1.
                    data.id = event.getPointerId(i);
                    data.x = event.getX(i);
                    data.y = event.getY(i);
                    // For example, i equal to 1 writes the id, x and y to positions 3, 4 and 5 of
                    // pointInfoArray.
                    mProcessResult.pointInfoArray[3 * i] = data.id;
                    mProcessResult.pointInfoArray[3 * i + 1] = data.x;
                    mProcessResult.pointInfoArray[3 * i + 2] = data.y;
                }
                return mProcessResult;
            }
            case MotionEvent.ACTION_CANCEL: {
                mProcessResult.pointerNum = (event.getPointerCount() > MotionProcessResult.MAX_POINTER_NUM)
                        ? MotionProcessResult.MAX_POINTER_NUM
                        : event.getPointerCount();
                // Cancel carries every current pointer, so a consumer can end all touches that are
                // in progress.
                mProcessResult.actionType = MotionProcessResult.ACTION_CANCEL;
                for (int i = 0; i < mProcessResult.pointerNum; i++) {
                    MotionData data = mProcessResult.decomposedMotions.get(i);
                    data.id = event.getPointerId(i);
                    data.x = event.getX(i);
                    data.y = event.getY(i);
                    mProcessResult.pointInfoArray[3 * i] = data.id;
                    mProcessResult.pointInfoArray[3 * i + 1] = data.x;
                    mProcessResult.pointInfoArray[3 * i + 2] = data.y;
                }
                return mProcessResult;
            }
            default:
                // Unhandled actions set pointerNum to 0 and the action to ACTION_INVALID, while
                // rawActionType still records the masked action that came in.
                mProcessResult.reset();
                break;
        }
        return mProcessResult;
    }

}
