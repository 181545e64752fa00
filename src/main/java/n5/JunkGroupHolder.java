/*
 * Holds the views of a junk category header, found by id once when the holder is made. It extends
 * SelectableViewHolder, while child rows extend ItemViewHolder, so the list can treat headers and
 * children differently.
 */
package n5;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.SelectableViewHolder;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * Header row of a junk category: icon, title, selected and total size, check box and expand arrow.
 */
public class JunkGroupHolder extends SelectableViewHolder {
    public final View groupLayout;
    public final ImageView groupIcon;
    public final TextView titleText;
    /**
     * Two size texts: what is selected for cleaning in the group and the group's full size.
     */
    public final TextView selectedSizeText;
    public final TextView totalSizeText;
    public final View checkLayout;
    public final ImageView checkIcon;
    /**
     * The arrow's image shows whether the group is expanded.
     */
    public final ImageView expandIcon;
    public final View bottomSpace;

    public JunkGroupHolder(View itemView) {
        super(itemView);
        groupLayout = itemView.findViewById(R.id.layout_group);
        groupIcon = itemView.findViewById(R.id.img_group_icon);
        titleText = itemView.findViewById(R.id.tv_group_title);
        selectedSizeText = itemView.findViewById(R.id.tv_selected_size);
        totalSizeText = itemView.findViewById(R.id.tv_total_size);
        checkLayout = itemView.findViewById(R.id.layout_check);
        checkIcon = itemView.findViewById(R.id.img_check);
        expandIcon = itemView.findViewById(R.id.img_expand);
        bottomSpace = itemView.findViewById(R.id.view_bottom_space);
    }
}
