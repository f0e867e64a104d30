/*
 * Reusable holder for one processed touch event: phase, raw action, pointer count, and the
 * pointers both as objects and as a flat float array. The constructor sizes the list and array for
 * 10 pointers once, and they are overwritten in place, so only the first pointerCount entries are
 * current.
 */
package com.mivino.hulua.Surface;

import java.util.ArrayList;
import java.util.List;

class MotionProcessResult {

    public static final int NONE = -1;//means no phase

    /**
     * Phase codes handed to the native side; the raw Android action code is kept separately in
     * rawAction.
     */
    public static final int ACTION_BEGIN = 16;
    public static final int ACTION_MOVE = 17;
    public static final int ACTION_END = 18;
    public static final int ACTION_CANCEL = 19;

    public static final int MAX_POINTERS = 10;
    public static final int VALUES_PER_POINT = 3;

    int phase;
    int rawAction;
    int pointerCount;
    public List<MotionData> points;
    public float[] packedValues;

    public MotionProcessResult() {
        pointerCount = 0;
        points = new ArrayList<>(MAX_POINTERS);
        phase = NONE;
        rawAction = NONE;
        // The layout is [id0, x0, y0, id1, x1, y1, ...], so pointer 2 starts at index 6; ids are
        // stored as floats.
        packedValues =
                new float[MAX_POINTERS * VALUES_PER_POINT];// pointerId, posX, posY - 3 values per point
        for (int i = 0; i < MAX_POINTERS; i++) {
            points.add(new MotionData());
        }
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("====POINTS=====");
        builder.append("\n");
        for (int index = 0; index < pointerCount; index++) {
            MotionData motionData = points.get(index);
            builder.append(rawAction);
            builder.append("->");
            builder.append(phase);
            builder.append("->");
            builder.append("[");
            builder.append(motionData.pointerId);
            builder.append(",");
            builder.append(motionData.posX);
            builder.append(",");
            builder.append(motionData.posY);
            builder.append("]");
        }
        builder.append("\n");
        builder.append("================");
        builder.append("\n");
        return builder.toString();
    }

    public void reset() {
        // rawAction and stored pointer data are left as they are; a zero count and a NONE phase
        // are enough to make hasActivePointers false.
        pointerCount = 0;
        phase = NONE;
    }

    public boolean hasActivePointers() {
        // NONE is the phase for unmapped actions.
        return pointerCount > 0 && NONE != phase;
    }
}
