/*
 * Fills item_file_list rows from the screen's own FileItem list and sends check-box and row taps
 * back to ActivityFileManage. The adapter never changes the list or its items itself. Each row
 * shows the checked state stored in item.checked at bind time. The thumbnail is picked per file in
 * a fixed order of sources.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.dialog.AppUtils;
import app.dialog.FontManager;
import app.dialog.SizeFormatter;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.filemanage.ActivityFileManage;

import java.util.ArrayList;

import model.FileItem;

/**
 * File rows of one file-manager category (type 0 images, 1 videos, 2 audio, 3 documents, 4 big
 * files). Tapping the check box reports the new state to the screen, which keeps the selected
 * count and size; tapping the row opens the file's details for its category.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    /**
     * Receives check changes and detail requests, and is the context Glide loads thumbnails
     * against.
     */
    private final ActivityFileManage activity;
    private final ArrayList<FileItem> files;
    /**
     * Category number, passed unchanged to openFileDetail so the details match the list being
     * shown.
     */
    private final int type;
    private final FontManager fontManager;

    public FileListAdapter(ActivityFileManage activity, ArrayList<FileItem> files, int type) {
        this.activity = activity;
        this.files = files;
        this.type = type;
        // One FontManager for the adapter's lifetime, reused on every bind.
        this.fontManager = new FontManager(activity);
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // The holder may be recycled, so every view in the row is set here, including the icon in
        // all four branches.
        FileItem item = files.get(position);
        fontManager.applyProductSansRegular(holder.name);
        fontManager.applyProductSansBold(holder.size);
        holder.name.setText(item.name);
        holder.size.setText(SizeFormatter.formatSizeWithUnit(item.size));
        holder.date.setText(AppUtils.formatDate(item.lastModified));

        // Thumbnail priority: a drawable already on the item, then the file itself for images and
        // videos, then album art, then a generic icon for the file type.
        if (item.icon != null) {
            holder.icon.setImageDrawable(item.icon);
        } else if (AppUtils.isImageFile(item.path) || AppUtils.isVideoFile(item.path)) {
            // Glide decodes the file at the path into the icon view, cropped to fill it.
            Glide.with(activity).load(item.path).centerCrop().into(holder.icon);
        } else if (item.albumArtUri != null) {
            Glide.with(activity).load(item.albumArtUri).centerCrop().into(holder.icon);
        } else {
            int iconRes = AppUtils.getFileIconResId(item.path);
            // A type with no known icon (resource id 0) falls back to the draft-file drawable.
            holder.icon.setImageResource(iconRes != 0 ? iconRes : R.drawable.ic_junk_file_draft);
        }

        holder.checkIcon.setImageResource(item.checked ? R.drawable.ic_checked : R.drawable.ic_uncheck);
        holder.checkArea.setOnClickListener(v -> {
            // The position is read when tapped, not captured at bind, because a recycled holder
            // may now show a different row.
            int pos = holder.getAdapterPosition();
            activity.onItemCheckChanged(pos, !files.get(pos).checked);
            // Rebinds only this row so its check icon shows whatever checked state the screen has
            // now stored.
            notifyItemChanged(pos);
        });
        holder.itemView.setOnClickListener(v -> activity.openFileDetail(files.get(holder.getAdapterPosition()), type));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Looks up the row's views once so binds do not search the layout again.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final TextView date;
        final View checkArea;
        final ImageView checkIcon;

        FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            name = itemView.findViewById(R.id.tv_name);
            size = itemView.findViewById(R.id.tv_size);
            date = itemView.findViewById(R.id.tv_date);
            checkArea = itemView.findViewById(R.id.layout_check);
            checkIcon = itemView.findViewById(R.id.img_check);
        }
    }
}
