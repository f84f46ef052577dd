/*
 * Holds mutable public layout state: active, paused, locked and selection indices, two Bounds
 * boxes and a scroll span. The reset method puts all of it back to defaults. Callers read and
 * write the fields directly, and nothing here keeps them consistent with each other.
 */
package com.seltazo.sdk.bmtools.bluetooth;

public class LayoutState {

    public boolean isActive;

    public int activeIndex;

    public boolean isPaused;

    public int pauseIndex;

    public boolean isLocked;

    public int lockIndex;

    public boolean isVisible;

    /**
     * Bounds is an inner class, so each instance is tied to an enclosing LayoutState; its reset
     * method zeroes all seven fields.
     */
    public class Bounds {

        public int left;

        public int top;

        public int right;

        public int bottom;

        public int margin;

        public int width;

        public int height;

        public void reset() {
            left = 0;
            top = 0;
            right = 0;
            bottom = 0;
            margin = 0;
            width = 0;
            height = 0;
        }
    }

    public Bounds bounds;

    public boolean isFocused;

    public Bounds focusBounds;

    public boolean isScrolling;

    public int startX;

    public int startY;

    public int endX;

    public int endY;

    public int anchorIndex;

    public int lastIndex;

    public boolean isDirty;

    public int selectedIndex;

    public LayoutState() {
        // Both Bounds objects must exist before reset runs, since reset calls their reset methods.
        bounds = new Bounds();
        focusBounds = new Bounds();

        reset();
    }

    public void reset() {
        // reset active
        isActive = false;
        activeIndex = 0;

        // reset pause
        isPaused = false;
        pauseIndex = 0;

        // reset lock
        isLocked = false;
        lockIndex = 0;

        // reset visible
        isVisible = false;

        // reset bounds
        bounds.reset();

        // reset focused
        isFocused = false;

        // reset focused bounds
        focusBounds.reset();

        // reset scroll
        isScrolling = false;
        // Scroll coordinates and the anchor, last and selected indices use -1 as their cleared
        // value, unlike the active, pause and lock indices, which reset to 0.
        startY = startX = -1;
        endX = endY = -1;

        // reset
        anchorIndex = lastIndex = -1;
        isDirty = false;

        // reset
        anchorIndex = lastIndex = -1;
        isDirty = false;

        // reset
        selectedIndex = -1;
        selectedIndex = -1;
    }
}
