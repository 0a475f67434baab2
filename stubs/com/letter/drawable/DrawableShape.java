// Stand-in for the letter-avatar library's shapes (no registry serves it here).
package com.letter.drawable;

public enum DrawableShape {
    RECT(0);

    private final int value;

    DrawableShape(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
