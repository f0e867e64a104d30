/*
 * Reusable result of translating a touch event: an action code plus up to ten pointers. Each
 * pointer is kept both as a MotionData object and as an id, x, y triplet in a flat float array.
 * MotionProcessor overwrites the same instance for every event, so a caller that keeps values must
 * copy them before the next event.
 */
package com.peltelor.live2dlite.features.home.wallpaper.toucher;

import java.util.ArrayList;
import java.util.List;

public class MotionProcessResult {
    // 每个坐标的成员个数.
    public static final int POINT_MEMBER_NUM = 3;
    // 最大手指（坐标）个数.
    public static final int MAX_POINTER_NUM = 10;

    /**
     * Motion Action Type.
     */
    // 未知.
    public static final int ACTION_INVALID = -1;
    // 开始.
    public static final int ACTION_BEGIN = 16;
    // 移动.
    public static final int ACTION_MOVE = 17;
    // 结束.
    public static final int ACTION_END = 18;
    // 取消.
    public static final int ACTION_CANCEL = 19;

    // 有效坐标个数.
    public int pointerNum = 0;
    // 原始动作类型.
    public int rawActionType = ACTION_INVALID;
    // 最终动作类型.
    public int actionType = ACTION_INVALID;
    // 中间坐标.
    public List<MotionData> decomposedMotions = new ArrayList<MotionData>(MAX_POINTER_NUM);

    /**
     * Pointer i occupies indices 3i to 3i+2; for example, pointer 2 is at 6, 7 and 8. Ids are
     * stored as floats, and the array holds 30 values.
     */
    public float[] pointInfoArray = new float[MAX_POINTER_NUM * POINT_MEMBER_NUM];

    public MotionProcessResult() {
        // Ten slots are preallocated, so get(i) stays in range for any i below MAX_POINTER_NUM and
        // no objects are created per event.
        for (int i = 0; i < MAX_POINTER_NUM; ++i) {
            decomposedMotions.add(new MotionData());
        }
        pointerNum = 0;
        actionType = ACTION_INVALID;
        rawActionType = ACTION_INVALID;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n====POINTS=====\n");
        // Only the first pointerNum slots are printed, because later slots can still hold data
        // from an earlier event.
        for (int i = 0; i < pointerNum; i++) {
            MotionData data = decomposedMotions.get(i);
            builder.append(rawActionType).append("->").append(actionType)
                    .append("->").append("[")
                    .append(data.id).append(",")
                    .append(data.x).append(",")
                    .append(data.y).append("]");
        }
        builder.append("\n================\n");
        return builder.toString();
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears only the count and the final action; rawActionType and slot contents stay, and
        // isValid then returns false.
        pointerNum = 0;
        actionType = ACTION_INVALID;
    }

    /**
     * Valid needs at least one pointer and a final action other than ACTION_INVALID, which rules
     * out a reset result.
     */
    public boolean isValid() {
        if (pointerNum <= 0) {
            return false;
        }
        if (ACTION_INVALID == actionType) {
            return false;
        }
        return true;
    }
}
