/*
 * Turns each flat RecyclerView position into a group or child position through items, then sends
 * creation and binding to the group or child hooks of subclasses. Only view type 2 is treated as a
 * group and 1 as a child. Group holders get this adapter as their selection listener, so a tap on
 * a group reaches onItemClick in ExpandableAdapter and toggles the group.
 */
package expandable.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemViewHolder;
import adapter.SelectableViewHolder;

import java.util.List;

import widget.expandable.ExpandableItem;
import widget.expandable.ExpandableListPosition;

public abstract class BaseExpandableAdapter<GVH extends SelectableViewHolder, CVH extends ItemViewHolder>
        extends ExpandableAdapter<GVH, CVH>
{
    public BaseExpandableAdapter(List<? extends ExpandableItem> items)
    {
        super(items);
    }

    @Override
    public int getItemViewType(int pos)
    {
        ExpandableListPosition position = items.getExpandablePosition(pos);
        ExpandableItem item = items.getGroup(position);
        // view type 1 is a child row, 2 is a group row
        switch (position.type)
        {
            case 1:
                // By default both hooks return super.getItemViewType, which is position.type, so
                // children give 1 and groups give 2.
                return getChildViewType(pos, item, position.childPos);
            case 2:
                return getGroupViewType(pos, item);
            default:
                return position.type;
        }
    }

    /**
     * If an override returns a value other than 1, onCreateViewHolder throws, unless
     * isChildViewType is overridden as well.
     */
    public int getChildViewType(int pos, ExpandableItem item, int childPos)
    {
        return super.getItemViewType(pos);
    }

    public int getGroupViewType(int pos, ExpandableItem item)
    {
        return super.getItemViewType(pos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        ExpandableListPosition position = items.getExpandablePosition(pos);
        ExpandableItem item = items.getGroup(position);

        // getItemViewType is called again instead of reading position.type, so a subclass's own
        // view types decide the branch.
        if(isGroupViewType(getItemViewType(pos)))
        {
            bindGroupViewHolder((GVH) holder, pos, item);
        }
        else if(isChildViewType(getItemViewType(pos)))
        {
            bindChildViewHolder((CVH) holder, pos, item, position.childPos);
        }
    }

    public boolean isGroupViewType(int viewType)
    {
        return viewType == 2;
    }

    public boolean isChildViewType(int viewType)
    {
        return viewType == 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(isGroupViewType(viewType))
        {
            GVH holder = this.createGroupViewHolder(parent, viewType);
            // Only group holders get the listener. Taps on child rows must be handled by the
            // subclass.
            holder.setListener(this);
            return holder;
        }
        else if(isChildViewType(viewType))
        {
            return this.createChildViewHolder(parent, viewType);
        }
        else
        {
            // Any view type that neither check accepts ends here, including custom types from the
            // hooks.
            throw new IllegalArgumentException("viewType is not valid");
        }
    }
}
