package com.elnotra.entity;

/**
 * Where a floating view was left on the screen: its top-left corner in pixels. VariableManager
 * keeps it as JSON (saveFloatViewLayout / getFloatViewLayout).
 */
public class FloatLayout {

    private int x;
    private int y;

    public FloatLayout() {
    }

    public FloatLayout(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
