/*
 * Builds CustomRecyclerView straight from attribute sets and checks which layout manager its
 * list_type, list_orientation and gird_span attributes produce. It also checks that setEmptyView
 * swaps visibility between the empty view and the list as the adapter's count moves between zero
 * and more. It runs on a plain Application so only the view under test is involved.
 */
package photo.video.maker.music.slideshow.themes.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import photo.video.maker.music.slideshow.themes.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // library parts: no app start-up
public class CustomRecyclerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Type and orientation are passed as attribute strings with the span fixed at 4; in the cases
     * checked below, type "1" gives a grid, "2" a staggered grid, orientation "1" horizontal and
     * "0" vertical.
     */
    private CustomRecyclerView list(String type, String orientation) {
        return new CustomRecyclerView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.list_type, type).addAttribute(R.attr.list_orientation, orientation)
                .addAttribute(R.attr.gird_span, "4").build());
    }

    /**
     * Minimal adapter whose count follows the items list; the views are blank because only the
     * count matters.
     */
    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

        public int getItemCount() { return items.size(); }
    }

    @Test
    public void buildsTheLayoutManagerItsAttributesName() {
        GridLayoutManager grid = (GridLayoutManager) list("1", "1").getLayoutManager();
        assertEquals(4, grid.getSpanCount());
        assertEquals(RecyclerView.HORIZONTAL, grid.getOrientation());
        StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) list("2", "0").getLayoutManager();
        assertEquals(4, staggered.getSpanCount());
        assertEquals(RecyclerView.VERTICAL, staggered.getOrientation());
        // Without attributes: vertical linear list.
        RecyclerView.LayoutManager plain = new CustomRecyclerView(context, null).getLayoutManager();
        assertSame(LinearLayoutManager.class, plain.getClass());
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) plain).getOrientation());
    }

    @Test
    public void showsTheEmptyViewWhileTheAdapterIsEmpty() {
        CustomRecyclerView list = list("0", "0");
        View empty = new View(context);
        Items adapter = new Items();
        // Right after setAdapter with zero items, the empty view must be visible and the list
        // gone.
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        adapter.items.add("a");
        // A single insert notification must be enough to swap the two back, so the list has to
        // follow the adapter's change events.
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
