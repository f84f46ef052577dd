/*
 * Detaches the animation from its view when it starts; a null view is skipped.
 */
package com.seltazo.sdk.bmtools.file;

import android.view.View;
import android.view.animation.Animation;

class ClearAnimationListener
  implements AnimationHelper.AnimationTask.ViewAnimationListener
{
  @Override
  public void onAnimationStart(View view, Animation animation)
  {
    if (view != null) {
      view.setAnimation(null);
    }
  }
}
