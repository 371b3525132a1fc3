/*
 * VideoAdapter sends each row's tap and long press here with the position.
 */
package app.listeners;

import android.view.View;

public interface FavouriteClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
