// Stand-in for discrete-scrollview's DiscreteScrollView (com.yarolegovich.discretescrollview), written for
// this project: a RecyclerView carousel that snaps an item to the centre and reports the centred item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int transitionMillis = 150;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        // Each snap takes the item transition time.
        new LinearSnapHelper() {
            // Here one fling can carry the carousel past several items before it snaps, because a
            // LinearSnapHelper picks the snap target; the library's DiscreteScrollView moves one
            // item per fling unless slide on fling is turned on.
            @Override
            protected SmoothScroller createScroller(LayoutManager manager) {
                return new LinearSmoothScroller(getContext()) {
                    @Override
                    protected void onTargetFound(View target, State state, Action action) {
                        int[] distance = calculateDistanceToFinalSnap(manager, target);
                        action.update(distance[0], distance[1], transitionMillis, new DecelerateInterpolator());
                    }
                };
            }
        }.attachToRecyclerView(this);
    }

    /** The carousel is horizontal, the one orientation there is. */
    public void setOrientation(DSVOrientation orientation) {
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View first = getChildAt(0);
        // Padding of half the free space lets the first and the last item reach the centre.
        int pad = first == null ? 0 : Math.max(0, (int) (centre() - size(first) / 2));
        if (first != null && pad != getPaddingLeft()) {
            // A layout request made during layout is dropped, so lay out again here.
            setPadding(pad, 0, pad, 0);
            layoutManager.scrollToPositionWithOffset(Math.max(currentPosition, 0), 0);
            super.onLayout(changed, l, t, r, b);
        }
        applyTransformer();
        if (currentPosition == NO_POSITION) {
            reportCentredItem();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            reportCentredItem();
        }
    }

    private float size(View view) {
        return view.getWidth();
    }

    private float centre() {
        return size(this) / 2;
    }

    private float distanceFromCentre(View child) {
        float middle = (child.getLeft() + child.getRight()) / 2f;
        return size(child) == 0 ? 0 : (middle - centre()) / size(child);
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, distanceFromCentre(child))));
        }
    }

    @SuppressWarnings("unchecked")
    private void reportCentredItem() {
        View centred = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (centred == null || Math.abs(distanceFromCentre(child)) < Math.abs(distanceFromCentre(centred))) {
                centred = child;
            }
        }
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(centred);
        for (OnItemChangedListener listener : listeners) {
            listener.onCurrentItemChanged(holder, position);
        }
    }
}
