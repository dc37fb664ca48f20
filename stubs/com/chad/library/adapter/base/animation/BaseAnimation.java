// Stand-in for BRVAH 3 (com.github.CymChad:BaseRecyclerViewAdapterHelper) BaseAnimation: animators for an appearing item.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] animators(View view);
}
