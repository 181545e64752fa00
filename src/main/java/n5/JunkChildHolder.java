/*
 * Holds the views of one junk row, found by id once when the holder is made. The row can show
 * either an app icon or a file thumbnail with a play overlay, or a type label where there is no
 * icon; the bind decides which are visible.
 */
package n5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ItemViewHolder;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * One junk row: icon or thumbnail (with a play overlay for videos), a type label for files
 * without an icon, name, size and check box.
 */
public class JunkChildHolder extends ItemViewHolder {
    public final View rootLayout;
    public final ImageView iconImage;
    /**
     * A thumbnail and its overlay sit in their own views, apart from the icon.
     */
    public final ImageView thumbnailImage;
    public final ImageView mediaOverlay;
    public final TextView fileTypeText;
    public final TextView nameText;
    public final TextView sizeText;
    /**
     * The check layout is the tap area and checkImage shows the state inside it.
     */
    public final View checkLayout;
    public final ImageView checkImage;
    public final View bottomSpace;

    public JunkChildHolder(View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.layout_item);
        iconImage = itemView.findViewById(R.id.img_icon);
        thumbnailImage = itemView.findViewById(R.id.img_thumbnail);
        mediaOverlay = itemView.findViewById(R.id.img_play);
        fileTypeText = itemView.findViewById(R.id.tv_file_type);
        nameText = itemView.findViewById(R.id.tv_name);
        sizeText = itemView.findViewById(R.id.tv_size);
        checkLayout = itemView.findViewById(R.id.layout_check);
        checkImage = itemView.findViewById(R.id.img_check);
        bottomSpace = itemView.findViewById(R.id.view_bottom_space);
    }
}
