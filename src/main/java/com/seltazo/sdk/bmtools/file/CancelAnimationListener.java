/*
 * Cancels the given animation as soon as it starts, leaving the view untouched.
 */
package com.seltazo.sdk.bmtools.file;

import android.view.View;
import android.view.animation.Animation;

class CancelAnimationListener
  implements AnimationHelper.AnimationTask.ViewAnimationListener
{
  @Override
  public void onAnimationStart(View view, Animation animation)
  {
    animation.cancel();
  }
}
