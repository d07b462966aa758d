/*
 * Supplies a Glide view-property animator that makes a loaded image pop into place by growing from
 * a point to full size and briefly overshooting before it settles.
 */
package com.torvifen.norlarel.components;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;

public class ImageAnimators {


    public static ViewPropertyAnimation.Animator getImageOvershoot(){
        ViewPropertyAnimation.Animator animationObject = new ViewPropertyAnimation.Animator() {

            @Override
            public void animate(View view) {
                // Scale is zeroed first so the view starts collapsed, not at full size, until the
                // animators take over.
                view.setScaleX(0f);
                view.setScaleY(0f);

                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                // Each axis gets its own 500 ms animator, and starting both back to back keeps
                // them in step so the image grows evenly.
                scaleXAnimator.setDuration(500).setInterpolator(new OvershootInterpolator());
                scaleYAnimator.setDuration(500).setInterpolator(new OvershootInterpolator());

                scaleXAnimator.start();
                scaleYAnimator.start();
            }
        };
         return animationObject;
    }
}
