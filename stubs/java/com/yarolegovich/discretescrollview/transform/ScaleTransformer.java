// Stand-in for discrete-scrollview's ScaleTransformer (com.yarolegovich.discretescrollview), written for this project.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** Full size at the centre, shrinking linearly to minScale one item away. */
public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private float minScale = 0.8f;

    @Override
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - minScale) * Math.abs(position);
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
