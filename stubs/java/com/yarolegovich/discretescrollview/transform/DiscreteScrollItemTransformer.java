// Stand-in for discrete-scrollview's item transformer (com.yarolegovich.discretescrollview), written for this project.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: the item's distance from the centre in item sizes, from -1 to 1. */
    void transformItem(View item, float position);
}
