package viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ItemViewHolder;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * One app row: icon, name, size and version, and a check area whose icon shows the row state.
 * Layouts without a size or version line leave those fields null.
 */
public class ChildViewHolder extends ItemViewHolder {
    public final View itemLayout;
    public final ImageView icon;
    public final TextView name;
    public final TextView size;
    public final TextView version;
    public final View checkArea;
    public final ImageView checkIcon;
    public final View bottomSpace;

    /**
     * layout_item, img_icon, tv_name, tv_size, layout_check, img_check and view_bottom_space are
     * the ids JunkChildHolder uses too.
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
        itemLayout = itemView.findViewById(R.id.layout_item);
        icon = itemView.findViewById(R.id.img_icon);
        name = itemView.findViewById(R.id.tv_name);
        size = itemView.findViewById(R.id.tv_size);
        version = itemView.findViewById(R.id.tv_version);
        checkArea = itemView.findViewById(R.id.layout_check);
        checkIcon = itemView.findViewById(R.id.img_check);
        bottomSpace = itemView.findViewById(R.id.view_bottom_space);
    }
}
