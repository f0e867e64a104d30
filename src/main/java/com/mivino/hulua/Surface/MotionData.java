/*
 * One pointer's id and position; -1 marks an id that has not been filled in.
 */
package com.mivino.hulua.Surface;

class MotionData {
    float posX = 0;
    float posY = 0;
    int pointerId = -1;
}
