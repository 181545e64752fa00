/*
 * RecyclerView holder that only wraps the given item view and adds no behavior of its own.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View view) {
        super(view);
    }
}
