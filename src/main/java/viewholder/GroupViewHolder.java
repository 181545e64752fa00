package viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.SelectableViewHolder;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * Header row of an app group: title, item count, expand arrow and the spacers that open or close
 * the card.
 */
public class GroupViewHolder extends SelectableViewHolder {
    public final View root;
    public final TextView title;
    public final TextView count;
    public final View topSpace;
    public final View bottomSpace;
    public final ImageView arrow;

    /**
     * A field is null when the inflated header lacks that id.
     */
    public GroupViewHolder(View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.layout_group);
        title = itemView.findViewById(R.id.tv_group_title);
        count = itemView.findViewById(R.id.tv_group_count);
        topSpace = itemView.findViewById(R.id.view_top_space);
        bottomSpace = itemView.findViewById(R.id.view_bottom_space);
        arrow = itemView.findViewById(R.id.img_expand);
    }
}
