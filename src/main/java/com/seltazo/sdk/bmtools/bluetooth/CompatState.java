/*
 * Holds an active flag plus count and index; reset, which the constructor also runs, clears all
 * three.
 */
package com.seltazo.sdk.bmtools.bluetooth;

public class CompatState {
    public boolean active = false;
    public int count;
    public int index;

    public CompatState() {
        reset();
    }

    public void reset() {
        this.active = false;
        this.count = 0;
        this.index = 0;
    }
}
