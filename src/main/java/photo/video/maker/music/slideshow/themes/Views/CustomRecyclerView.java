/*
 * A RecyclerView that picks its layout manager from XML attributes and trades visibility with a
 * separate empty-state view when its adapter has no items. The constructor reads the attributes
 * once. setAdapter moves a shared data observer from the old adapter to the new one, and both that
 * observer and setEmptyView lead into updateEmptyVisibility. As a result, nothing changes until
 * both an empty view and an adapter have been set.
 */
package photo.video.maker.music.slideshow.themes.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import photo.video.maker.music.slideshow.themes.R;

public class CustomRecyclerView extends RecyclerView {

  /**
   * applyAttributes reads these by position: 0 is the span, 1 the orientation and 2 the list type.
   * Reordering this array would mix them up.
   */
  public static final int[] styleAttrs = {R.attr.gird_span, R.attr.list_orientation, R.attr.list_type};

  /**
   * The empty-state fields below are filled by setEmptyConfig; updateEmptyVisibility does not read
   * them.
   */
  public String emptyTitle;
  public String emptySubtitle;
  public String emptyButtonText;
  public int emptyIcon;
  public boolean emptyEnabled;
  public OnClickListener emptyClickListener;
  public View emptyView;
  public View fallbackView;
  public Context context;

  public CustomRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
   this.context = context;
   applyAttributes(context, attrs);
  }

  /**
   * Only the callbacks that can change the item count are overridden. Range changes and moves keep
   * the count, so they need no visibility update.
   */
  public AdapterDataObserver dataObserver = new AdapterDataObserver() {
    @Override
    public void onChanged() {
      updateEmptyVisibility();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      updateEmptyVisibility();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      updateEmptyVisibility();
    }
  };

  @SuppressLint("WrongConstant")
  public void updateEmptyVisibility() {
    if (emptyView != null && getAdapter() != null) {
      boolean isEmpty = getAdapter().getItemCount() == 0;
      emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

      if (fallbackView != null) {
        fallbackView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
      }

      setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Defaults are orientation 0 (vertical), type 0 (linear) and span 3. Any orientation other than
   * 1 means vertical, and an unknown type falls back to linear. Example: list_type 1 with no span
   * set gives a vertical grid with 3 columns. The layout editor preview gets no layout manager,
   * and the TypedArray is recycled in both cases.
   */
  public final void applyAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs);
    int listOrientation = ta.getInt(1, 0);
    int listType = ta.getInt(2, 0);
    int span = ta.getInt(0, 3);

    if (!isInEditMode()) {
      int orientation = (listOrientation == 1) ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL;

      LayoutManager layoutManager = null;
      switch (listType) {
        case 0:
          layoutManager = new LinearLayoutManager(context, orientation, false);
          break;
        case 1:
          layoutManager = new GridLayoutManager(context, span, orientation, false);
          break;
        case 2:
          layoutManager = new StaggeredGridLayoutManager(span, orientation);
          break;
        default:
          layoutManager = new LinearLayoutManager(context, orientation, false);
          break;
      }

      setLayoutManager(layoutManager);
    }
    ta.recycle();
  }

  @SuppressLint("WrongConstant")
  public void setEmptyConfig(String title, String subtitle, String buttonText, int icon, boolean enable, OnClickListener clickListener) {
    this.emptyTitle = title;
    this.emptySubtitle = subtitle;
    this.emptyButtonText = buttonText;
    this.emptyIcon = icon;
    this.emptyEnabled = enable;
    this.emptyClickListener = clickListener;
  }

  /**
   * Shorthand for setEmptyConfig with an empty subtitle and button text, icon 0 and no click
   * listener.
   */
  public void setEmptyMessage(String title,boolean enable){
    setEmptyConfig(title,"","",0,enable,null);
  }

  @Override
  public void setAdapter(Adapter adapter) {
    Adapter oldAdapter = getAdapter();
    if (oldAdapter != null) {
      oldAdapter.unregisterAdapterDataObserver(dataObserver);
    }

    super.setAdapter(adapter);

    if (adapter != null) {
      adapter.registerAdapterDataObserver(dataObserver);
    }

    updateEmptyVisibility();
  }

  public void setEmptyData(boolean visibility) {
    this.setEmptyConfig("","","",0 ,visibility,null);
  }


  /**
   * Applies the current adapter's count to the new empty view immediately.
   */
  public void setEmptyView(View layout) {
    this.emptyView = layout;
    updateEmptyVisibility();
  }


}
