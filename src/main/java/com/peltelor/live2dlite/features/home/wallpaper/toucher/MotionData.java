/*
 * Mutable holder for one pointer's id and coordinates, where id -1 means the slot has never been
 * written.
 */
package com.peltelor.live2dlite.features.home.wallpaper.toucher;

public class MotionData {
    public float x = 0;
    public float y = 0;
    public int id = -1;
    MotionData() {
    }
}
