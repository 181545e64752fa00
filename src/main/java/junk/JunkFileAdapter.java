/*
 * Lists the paths of one junk entry as a RecyclerView, one TextView row for each string in the
 * list passed in. The adapter reads that list at each bind and count and keeps no copy, so changes
 * to it show up after the adapter is notified.
 */
package junk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.util.ArrayList;

/**
 * The paths of one junk entry, one per row, in its detail dialog.
 */
public class JunkFileAdapter extends RecyclerView.Adapter<JunkFileAdapter.PathViewHolder> {
    private final ArrayList<String> paths;
    private final FontManager fontManager;

    public JunkFileAdapter(Activity activity, ArrayList<String> paths) {
        this.paths = paths;
        // A single FontManager is made for the adapter and used for every row.
        this.fontManager = new FontManager(activity);
    }

    @NonNull
    @Override
    public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, as it requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk_file_path, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PathViewHolder holder, int position) {
        // The font is set again at each bind because holders are reused for other positions.
        fontManager.applyProductSansRegular(holder.path);
        holder.path.setText(paths.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list rather than an exception.
        return paths == null ? 0 : paths.size();
    }

    static class PathViewHolder extends RecyclerView.ViewHolder {
        final TextView path;

        PathViewHolder(View itemView) {
            super(itemView);
            path = itemView.findViewById(R.id.tv_file_path);
        }
    }
}
