/*
 * Row holder that listens for clicks on its own item view and asks the attached SelectionListener
 * whether the clicked position is now selected, then calls the matching hook that subclasses
 * override to update the row.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.SelectionListener;

public abstract class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SelectionListener listener;

    public SelectableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks do nothing and neither hook runs.
        if (listener != null) {
            if (listener.onItemClick(getAdapterPosition())) {
                onSelected();
            } else {
                onDeselected();
            }
        }
    }

    public void onSelected() {
        // Override this method to handle selection
    }

    public void onDeselected() {
        // Override this method to handle deselection
    }
}
