/*
 * Only nests the ViewAnimationListener type, whose single callback receives the view and the
 * animation that is starting.
 */
package com.seltazo.sdk.bmtools.file;

import android.view.View;
import android.view.animation.Animation;

/**
 * Holds the listener type that CancelAnimationListener and ClearAnimationListener implement.
 */
public class AnimationHelper {
    public static class AnimationTask {
        public interface ViewAnimationListener {
            void onAnimationStart(View view, Animation animation);
        }
    }
}
