/*
 * Drives a two-level list of junk categories whose six groups sit at fixed positions 0 to 5, each
 * expanding into its JunkItem rows. Selection lives in three places that are kept in step: each
 * item's isSelected flag, a per-group checkbox flag in groupChecked, and a running selected size
 * per category in categorySizes. Child and group checkbox clicks change that state, then call
 * notifyDataSetChanged to redraw and updateTotalSize to send the sum of groups 1 to 5 to the
 * hosting ActivityAdvancedCleaning. Group 0 is display-only: its size is recomputed on every
 * header bind, and its clicks only reach the activity or a dialog. Callers report deletions
 * through onItemRemoved, which refreshes the stored sizes and the total.
 */
package app.junk.adapter;

import android.app.Activity;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;

import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;
import app.dialog.SizeFormatter;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;

import java.util.ArrayList;
import java.util.HashMap;

import widget.expandable.ExpandableItem;
import model.JunkGroup;
import model.JunkItem;
import n5.JunkChildHolder;
import n5.JunkGroupHolder;

import expandable.adapter.BaseExpandableAdapter;

/**
 * Nearly every choice is made by switching on the group position 0 to 5: titles, icons, click
 * handlers, default checked state and background shape. The group list must therefore keep that
 * order.
 */
public class JunkExpandableAdapter extends BaseExpandableAdapter<JunkGroupHolder, JunkChildHolder> {
    /**
     * Must hold at least six groups, because the constructor reads indexes 0 to 5 and throws
     * IndexOutOfBoundsException on a shorter list. Items are changed in place through isSelected,
     * and group totals through setTotalSize, so the caller sees these changes in its own list.
     */
    private final ArrayList<JunkGroup> groups;
    private final Activity activity;
    /**
     * Applies typefaces to the text views on each bind.
     */
    private final FontManager itemViewHelper;
    /**
     * Pixel size from the layout_img_width dimension. It is passed to Glide as both width and
     * height, so thumbnails are decoded as squares.
     */
    private final int imageSize;

    /**
     * Sum of the group 0 item sizes, rebuilt by computeSystemCacheSize on each group 0 header
     * bind. It is never stored in categorySizes and never counted by updateTotalSize.
     */
    private double systemCacheSize;
    /**
     * Full sizes of groups 1 to 5. onGroupCheckClick copies one of them into categorySizes when
     * that group is checked, and onItemRemoved overwrites all five with the caller's values.
     */
    private double appCacheSize;
    private double apkSize;
    private double adCacheSize;
    private double downloadSize;
    private double bigFileSize;

    /**
     * Keys must match the JunkGroup titles exactly, because bindGroupViewHolder looks this map
     * up by group.getTitle(). A title with no key here gives null, and unboxing it throws.
     */
    private final HashMap<String, Double> categorySizes;
    /**
     * Checkbox state per group position. No key is ever stored up front, so reads fall back to the
     * default each caller passes: true for groups 1 to 3 and false for groups 4 and 5. Those first
     * three therefore start checked and the last two unchecked.
     */
    private final SparseBooleanArray groupChecked;

    public JunkExpandableAdapter(Activity activity, ArrayList<JunkGroup> groups) {
        super(groups);
        this.groups = groups;
        this.activity = activity;

        this.itemViewHelper = new FontManager(activity);
        this.imageSize = activity.getResources().getDimensionPixelSize(R.dimen.layout_img_width);

        // Each size is taken once from the group's getTotalSize; later changes arrive only through
        // onItemRemoved.
        this.systemCacheSize = groups.get(0).getTotalSize();
        this.appCacheSize = groups.get(1).getTotalSize();
        this.apkSize = groups.get(2).getTotalSize();
        this.adCacheSize = groups.get(3).getTotalSize();
        this.downloadSize = groups.get(4).getTotalSize();
        this.bigFileSize = groups.get(5).getTotalSize();

        this.categorySizes = new HashMap<>();
        // These three categories start at their full group size, which matches their
        // checked-by-default state in groupChecked.
        this.categorySizes.put("App Cache", appCacheSize);
        this.categorySizes.put("APK", apkSize);
        this.categorySizes.put("Ad Cache", adCacheSize);

        // Download and Big File start at 0.0, which matches their unchecked default. Their full
        // sizes are still kept in downloadSize and bigFileSize, so checking the group later can
        // fill in the whole amount.
        this.categorySizes.put("Download", 0.0);
        this.categorySizes.put("Big File", 0.0);

        // The argument is only a capacity hint; the array starts empty.
        this.groupChecked = new SparseBooleanArray(groups.size());
        // Sends the first total to the activity at once, so the activity must already be an
        // ActivityAdvancedCleaning at construction. Example: if groups 1 to 3 total 10, 20 and 5,
        // the first total shown is 35.
        updateTotalSize();
    }

    /**
     * Group 0 items have no checkbox state. A click only reports the positions, which are read
     * from tags set in bindChildViewHolder, to the hosting activity.
     */
    private void onSystemCacheItemClick(View v) {
        // Both tags are boxed Integers set by bindChildViewHolder; toString then parseInt turns
        // them back into ints.
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());

        // The instanceof check makes the click a no-op under any other host activity.
        if (activity instanceof ActivityAdvancedCleaning)
            ((ActivityAdvancedCleaning) activity).updateTaskRange(groupPosition, childPosition);
    }

    /**
     * Flips one app-cache item and moves its size into or out of the App Cache running total.
     * Example: with a total of 30, unchecking an item of size 4 gives 26, and checking it again
     * gives 30.
     */
    private void toggleAppCacheItem(View v) {
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());

        JunkGroup junkGroup = this.groups.get(groupPosition);
        ArrayList<JunkItem> junkChildren = junkGroup.getItems();
        JunkItem junkItem = junkChildren.get(childPosition);
        // The flag is flipped before the branch, so the branch tests the new state.
        junkItem.isSelected = !junkItem.isSelected;

        if (junkItem.isSelected)
            this.categorySizes.put("App Cache", Double.valueOf(((Double) this.categorySizes.get("App Cache")).doubleValue() + junkItem.size));
        else {
            // Unchecking any one item clears the group checkbox. Checking items never sets it
            // again, even when every item ends up selected.
            groupChecked.put(groupPosition, false);
            this.categorySizes.put("App Cache", Double.valueOf(((Double) this.categorySizes.get("App Cache")).doubleValue() - junkItem.size));
        }

        // Triggers a rebind so the item's check icon and the header's selected size are redrawn
        // from the new state, before the new total is sent to the activity.
        notifyDataSetChanged();
        updateTotalSize();
    }

    /**
     * Same flow as toggleAppCacheItem, applied to the APK running total.
     */
    private void toggleApkItem(View v) {
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());

        JunkGroup junkGroup = this.groups.get(groupPosition);
        ArrayList<JunkItem> junkChildren = junkGroup.getItems();
        JunkItem junkItem = junkChildren.get(childPosition);
        junkItem.isSelected = !junkItem.isSelected;

        if (junkItem.isSelected)
            this.categorySizes.put("APK", Double.valueOf(((Double) this.categorySizes.get("APK")).doubleValue() + junkItem.size));
        else {
            groupChecked.put(groupPosition, false);
            this.categorySizes.put("APK", Double.valueOf(((Double) this.categorySizes.get("APK")).doubleValue() - junkItem.size));
        }

        notifyDataSetChanged();
        updateTotalSize();
    }

    /**
     * Same flow as toggleAppCacheItem, applied to the Ad Cache running total.
     */
    private void toggleAdCacheItem(View v) {
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());

        JunkGroup junkGroup = this.groups.get(groupPosition);
        ArrayList<JunkItem> junkChildren = junkGroup.getItems();
        JunkItem junkItem = junkChildren.get(childPosition);
        junkItem.isSelected = !junkItem.isSelected;

        if (junkItem.isSelected)
            this.categorySizes.put("Ad Cache", Double.valueOf(((Double) this.categorySizes.get("Ad Cache")).doubleValue() + junkItem.size));
        else {
            groupChecked.put(groupPosition, false);
            this.categorySizes.put("Ad Cache", Double.valueOf(((Double) this.categorySizes.get("Ad Cache")).doubleValue() - junkItem.size));
        }

        notifyDataSetChanged();
        updateTotalSize();
    }

    /**
     * Same flow, applied to the Download total. That total starts at 0.0 while the group starts
     * unchecked, so checking items one by one builds it up from zero.
     */
    private void toggleDownloadItem(View v) {
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());

        JunkGroup junkGroup = this.groups.get(groupPosition);
        ArrayList<JunkItem> junkChildren = junkGroup.getItems();
        JunkItem junkItem = junkChildren.get(childPosition);
        junkItem.isSelected = !junkItem.isSelected;

        if (junkItem.isSelected)
            this.categorySizes.put("Download", Double.valueOf(((Double) this.categorySizes.get("Download")).doubleValue() + junkItem.size));
        else {
            groupChecked.put(groupPosition, false);
            this.categorySizes.put("Download", Double.valueOf(((Double) this.categorySizes.get("Download")).doubleValue() - junkItem.size));
        }

        notifyDataSetChanged();
        updateTotalSize();
    }

    /**
     * Same flow, applied to the Big File total, which also starts at 0.0.
     */
    private void toggleBigFileItem(View v) {
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());

        JunkGroup junkGroup = this.groups.get(groupPosition);
        ArrayList<JunkItem> junkChildren = junkGroup.getItems();
        JunkItem junkItem = junkChildren.get(childPosition);
        junkItem.isSelected = !junkItem.isSelected;

        if (junkItem.isSelected)
            this.categorySizes.put("Big File", Double.valueOf(((Double) this.categorySizes.get("Big File")).doubleValue() + junkItem.size));
        else {
            groupChecked.put(groupPosition, false);
            this.categorySizes.put("Big File", Double.valueOf(((Double) this.categorySizes.get("Big File")).doubleValue() - junkItem.size));
        }

        notifyDataSetChanged();
        updateTotalSize();
    }

    /**
     * Wired to the whole row of every group, including group 0, and reports the row's group and
     * child positions to the activity. The check area of each row has its own listener.
     */
    private void onItemRowClick(View v) {
        int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
        int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());

        if (activity instanceof ActivityAdvancedCleaning)
            ((ActivityAdvancedCleaning) activity).updateTaskRange(groupPosition, childPosition);
    }

    // Group 0 opens a notice dialog; the other groups toggle all of their items at once.
    private void onGroupCheckClick(View v) {
        // The tag is the boxed Integer group position set in bindGroupViewHolder. Any other tag
        // type fails this cast.
        int groupIndex = (int) v.getTag();

        // Every case, including group 0 and the default, falls through to the redraw and the total
        // update after the switch.
        switch (groupIndex) {
            case 0:
                // Only shows a dialog; no selection state changes for group 0.
                new DialogManager(activity).showCacheNotice();
                break;

            case 1:
                // The default of true means the first click on an untouched group reads true,
                // stores false, and so unchecks it.
                groupChecked.put(groupIndex, !groupChecked.get(groupIndex, true));

                // Checking writes the full group size and unchecking writes 0.0. Both replace any
                // partial total built from single item clicks, rather than adding to it.
                if (groupChecked.get(groupIndex))
                    this.categorySizes.put("App Cache", Double.valueOf(this.appCacheSize));
                else {
                    this.categorySizes.put("App Cache", Double.valueOf(0.0));
                }

                // Every item takes the group's new state, so items, header and the size just
                // written agree.
                for (JunkItem junkItem : groups.get(groupIndex).getItems()) {
                    junkItem.isSelected = groupChecked.get(groupIndex);
                }
                break;


            case 2:
                groupChecked.put(groupIndex, !groupChecked.get(groupIndex, true));

                if (groupChecked.get(groupIndex))
                    this.categorySizes.put("APK", Double.valueOf(this.apkSize));
                else {
                    this.categorySizes.put("APK", Double.valueOf(0.0));
                }

                for (JunkItem junkItem : groups.get(groupIndex).getItems()) {
                    junkItem.isSelected = groupChecked.get(groupIndex);
                }
                break;


            case 3:
                groupChecked.put(groupIndex, !groupChecked.get(groupIndex, true));

                if (groupChecked.get(groupIndex))
                    this.categorySizes.put("Ad Cache", Double.valueOf(this.adCacheSize));
                else {
                    this.categorySizes.put("Ad Cache", Double.valueOf(0.0));
                }

                for (JunkItem junkItem : groups.get(groupIndex).getItems()) {
                    junkItem.isSelected = groupChecked.get(groupIndex);
                }
                break;


            case 4:
                // The default is false here, so the first click on the download group checks it
                // and sets its total to downloadSize.
                groupChecked.put(groupIndex, !groupChecked.get(groupIndex, false));

                if (groupChecked.get(groupIndex))
                    this.categorySizes.put("Download", Double.valueOf(this.downloadSize));
                else {
                    this.categorySizes.put("Download", Double.valueOf(0.0));
                }

                for (JunkItem junkItem : groups.get(groupIndex).getItems()) {
                    junkItem.isSelected = groupChecked.get(groupIndex);
                }
                break;


            case 5:
                // Same as group 4, with an unchecked default, applied to the large-file group.
                groupChecked.put(groupIndex, !groupChecked.get(groupIndex, false));

                if (groupChecked.get(groupIndex))
                    this.categorySizes.put("Big File", Double.valueOf(this.bigFileSize));
                else {
                    this.categorySizes.put("Big File", Double.valueOf(0.0));
                }

                for (JunkItem junkItem : groups.get(groupIndex).getItems()) {
                    junkItem.isSelected = groupChecked.get(groupIndex);
                }
                break;


            default:
                break;
        }
        // Redraws headers and rows, then sends the new sum to the activity.
        notifyDataSetChanged();
        updateTotalSize();
    }


    /**
     * Adds the five running totals for groups 1 to 5; group 0 is not part of the sum. Example: App
     * Cache 12.5, APK 0, Ad Cache 3, Download 0 and Big File 100 give 115.5. Unlike the click
     * handlers, the cast here is unguarded.
     */
    private void updateTotalSize() {
        double totalSize = this.categorySizes.get("App Cache") + this.categorySizes.get("APK") + this.categorySizes.get("Ad Cache") + this.categorySizes.get("Download") + this.categorySizes.get("Big File");
        ((ActivityAdvancedCleaning) activity).showScanningSize(totalSize);
    }

    /**
     * Maps a position to its localized header title.
     */
    private String getGroupTitle(int groupIndex) {
        switch (groupIndex) {
            case 0:
                return activity.getString(R.string.pc_system_cache);
            case 1:
                return activity.getString(R.string.visible_cache);
            case 2:
                return activity.getString(R.string.pc_obsolete_apk);
            case 3:
                return activity.getString(R.string.pc_ad_cache);
            case 4:
                return activity.getString(R.string.pc_downloaded_file);
            case 5:
                return activity.getString(R.string.new_large_file);
        }
        // Any position outside 0 to 5 gives null.
        return null;
    }

    /**
     * Resets the sum to zero and then adds up the current group 0 items, so each call reflects the
     * list as it is at bind time. An exception is printed and leaves whatever partial sum had been
     * reached.
     */
    private void computeSystemCacheSize() {
        try {
            this.systemCacheSize = 0.0;
            for (JunkItem junkItem : this.groups
                    .get(0)
                    .getItems())
                this.systemCacheSize += junkItem.size;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindChildViewHolder(final JunkChildHolder childHolder, final int gIndex, ExpandableItem group, final int cIndex) {
        // The position comes from searching the adapter's list for this group object, not from
        // gIndex. Every later branch uses this value.
        int groupPosition = this.getItems().indexOf(group);
        // Assumes every group is a JunkGroup; cIndex indexes into its item list.
        JunkItem junkItem = ((JunkGroup) group).getItems().get(cIndex);

        this.itemViewHelper.applyProductSansRegular(childHolder.sizeText);
        this.itemViewHelper.applyProductSansRegular(childHolder.nameText);
        this.itemViewHelper.applyRobotoCondensedBold(childHolder.fileTypeText);

        // Only the last child of group 5 gets the bottom background and spacer, closing the card
        // at the very end of the list.
        if (groupPosition == 5) {
            if (cIndex == ((JunkGroup) this.groups.get(5)).getItems().size() - 1) {
                childHolder.bottomSpace.setVisibility(View.VISIBLE);
                childHolder.rootLayout.setBackgroundResource(R.drawable.bg_item_bottom);
            } else {
                childHolder.bottomSpace.setVisibility(View.GONE);
                childHolder.rootLayout.setBackgroundResource(R.drawable.bg_item);
            }

        } else {
            // Reset explicitly because holders are recycled and may carry the bottom style from an
            // earlier bind.
            childHolder.bottomSpace.setVisibility(View.GONE);
            childHolder.rootLayout.setBackgroundResource(R.drawable.bg_item);
        }

        // Hidden by default; only the image and video branches of groups 4 and 5 show them again.
        // This keeps a recycled holder from showing a stale thumbnail.
        childHolder.thumbnailImage.setVisibility(View.GONE);
        childHolder.mediaOverlay.setVisibility(View.GONE);

        switch (groupPosition) {
            case 0:
                childHolder.nameText.setText(junkItem.label);
                childHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(junkItem.size));
                childHolder.nameText.setSelected(true);

                // An unkeyed label tag stored next to the keyed position tags below;
                // onSystemCacheItemClick reads only the keyed ones.
                childHolder.checkLayout.setTag(junkItem.label);

                childHolder.iconImage.setVisibility(View.VISIBLE);
                childHolder.fileTypeText.setVisibility(View.GONE);
                childHolder.checkLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.checkLayout.setTag(R.id.childPosition, cIndex);
                childHolder.rootLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.rootLayout.setTag(R.id.childPosition, cIndex);

                childHolder.checkImage.setTag(cIndex);
                // Group 0 rows show a delete icon instead of a checked state.
                childHolder.checkImage.setImageResource(R.drawable.ic_delete);
                // A click here only reports positions to the activity; it never touches selection.
                childHolder.checkLayout.setOnClickListener(v -> onSystemCacheItemClick(v));
                break;

            case 1:
                childHolder.nameText.setText(junkItem.label);
                childHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(junkItem.size));
                childHolder.nameText.setSelected(true);
                childHolder.checkLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.checkLayout.setTag(R.id.childPosition, cIndex);

                childHolder.iconImage.setVisibility(View.VISIBLE);
                childHolder.fileTypeText.setVisibility(View.GONE);
                childHolder.checkLayout.setVisibility(View.VISIBLE);
                childHolder.rootLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.rootLayout.setTag(R.id.childPosition, cIndex);

                // The icon mirrors isSelected, which the toggle handlers and group clicks flip
                // before triggering a rebind.
                if (junkItem.isSelected) {
                    childHolder.checkImage.setImageResource(R.drawable.ic_checked);
                } else {
                    childHolder.checkImage.setImageResource(R.drawable.ic_uncheck);
                }

                childHolder.checkLayout.setOnClickListener(v -> toggleAppCacheItem(v));
                break;


            case 2:
                // APK rows build their label from the item's path.
                childHolder.nameText.setText(AppUtils.getCacheLabel(activity, junkItem.path));
                childHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(junkItem.size));
                childHolder.nameText.setSelected(true);
                childHolder.checkLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.checkLayout.setTag(R.id.childPosition, cIndex);
                childHolder.iconImage.setVisibility(View.VISIBLE);
                childHolder.fileTypeText.setVisibility(View.GONE);
                childHolder.checkLayout.setVisibility(View.VISIBLE);
                childHolder.rootLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.rootLayout.setTag(R.id.childPosition, cIndex);

                if (junkItem.isSelected) {
                    childHolder.checkImage.setImageResource(R.drawable.ic_checked);
                } else {
                    childHolder.checkImage.setImageResource(R.drawable.ic_uncheck);
                }

                childHolder.checkLayout.setOnClickListener(v -> toggleApkItem(v));
                break;


            case 3:
                // Ad cache rows pass the label, not the path, to getCacheLabel and set a folder
                // icon. This icon stays because the later icon override covers only groups 0 to 2.
                childHolder.nameText.setText(AppUtils.getCacheLabel(activity, junkItem.label));
                childHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(junkItem.size));
                childHolder.iconImage.setImageResource(R.drawable.ic_folder_open);
                childHolder.fileTypeText.setVisibility(View.GONE);
                childHolder.checkLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.checkLayout.setTag(R.id.childPosition, cIndex);
                childHolder.checkLayout.setVisibility(View.VISIBLE);
                childHolder.rootLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.rootLayout.setTag(R.id.childPosition, cIndex);

                childHolder.checkImage.setTag(cIndex);
                if (junkItem.isSelected) {
                    childHolder.checkImage.setImageResource(R.drawable.ic_checked);
                } else {
                    childHolder.checkImage.setImageResource(R.drawable.ic_uncheck);
                }

                childHolder.checkLayout.setOnClickListener(v -> toggleAdCacheItem(v));
                break;


            case 4:
                childHolder.nameText.setText(AppUtils.getCacheLabel(activity, junkItem.path));
                childHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(junkItem.size));

                // Images get a thumbnail plus a photo icon. Videos get a thumbnail with an overlay
                // and a placeholder while loading, and no icon. Other files get an icon from
                // getFileIconResId.
                if (AppUtils.isImageFile(junkItem.path)) {
                    childHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    childHolder.mediaOverlay.setVisibility(View.GONE);
                    childHolder.fileTypeText.setVisibility(View.GONE);

                    childHolder.iconImage.setVisibility(View.VISIBLE);
                    childHolder.iconImage.setImageResource(R.drawable.ic_junk_photo);
                    // The file is loaded by its path string, center-cropped and decoded at
                    // imageSize square into the thumbnail.
                    Glide.with(this.activity).load(Uri.parse(junkItem.path).toString()).centerCrop().override(imageSize, imageSize).into(childHolder.thumbnailImage);
                } else if (AppUtils.isVideoFile(junkItem.path)) {
                    childHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    childHolder.mediaOverlay.setVisibility(View.VISIBLE);

                    childHolder.iconImage.setVisibility(View.GONE);
                    childHolder.fileTypeText.setVisibility(View.GONE);
                    Glide.with(this.activity).load(Uri.parse(junkItem.path).toString()).centerCrop().placeholder(R.drawable.big_image_shape).override(imageSize, imageSize).into(childHolder.thumbnailImage);
                } else {
                    int file_res = AppUtils.getFileIconResId(junkItem.path);

                    childHolder.thumbnailImage.setVisibility(View.GONE);
                    childHolder.mediaOverlay.setVisibility(View.GONE);

                    childHolder.iconImage.setVisibility(View.VISIBLE);
                    // A result of 0 means no matching icon, so a generic file icon is shown
                    // together with a text type label.
                    if (file_res != 0) {
                        childHolder.iconImage.setImageResource(file_res);
                        childHolder.fileTypeText.setVisibility(View.GONE);
                    } else {
                        childHolder.iconImage.setImageResource(R.drawable.ic_junk_file_draft);
                        childHolder.fileTypeText.setVisibility(View.VISIBLE);
                        childHolder.fileTypeText.setText(AppUtils.getFileTypeLabel(junkItem.path));
                    }
                }

                childHolder.checkLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.checkLayout.setTag(R.id.childPosition, cIndex);
                childHolder.checkLayout.setVisibility(View.VISIBLE);
                childHolder.rootLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.rootLayout.setTag(R.id.childPosition, cIndex);

                childHolder.checkImage.setTag(cIndex);
                if (junkItem.isSelected) {
                    childHolder.checkImage.setImageResource(R.drawable.ic_checked);
                } else {
                    childHolder.checkImage.setImageResource(R.drawable.ic_uncheck);
                }

                childHolder.checkLayout.setOnClickListener(v -> toggleDownloadItem(v));
                break;


            case 5:
                // Large-file rows follow the same thumbnail, icon and type label rules as the
                // download rows in group 4.
                childHolder.nameText.setText(AppUtils.getCacheLabel(activity, junkItem.path));
                childHolder.sizeText.setText(SizeFormatter.formatSizeWithUnit(junkItem.size));

                if (AppUtils.isImageFile(junkItem.path)) {
                    childHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    childHolder.mediaOverlay.setVisibility(View.GONE);
                    childHolder.fileTypeText.setVisibility(View.GONE);

                    childHolder.iconImage.setImageResource(R.drawable.ic_junk_photo);
                    childHolder.iconImage.setVisibility(View.VISIBLE);
                    Glide.with(this.activity).load(Uri.parse(junkItem.path).toString()).centerCrop().override(imageSize, imageSize).into(childHolder.thumbnailImage);
                } else if (AppUtils.isVideoFile(junkItem.path)) {
                    childHolder.thumbnailImage.setVisibility(View.VISIBLE);
                    childHolder.mediaOverlay.setVisibility(View.VISIBLE);

                    childHolder.iconImage.setVisibility(View.GONE);
                    childHolder.fileTypeText.setVisibility(View.GONE);
                    Glide.with(this.activity).load(Uri.parse(junkItem.path).toString()).centerCrop().placeholder(R.drawable.big_image_shape).override(imageSize, imageSize).into(childHolder.thumbnailImage);
                } else {
                    int file_res = AppUtils.getFileIconResId(junkItem.path);

                    childHolder.thumbnailImage.setVisibility(View.GONE);
                    childHolder.mediaOverlay.setVisibility(View.GONE);

                    childHolder.iconImage.setVisibility(View.VISIBLE);
                    if (file_res != 0) {
                        childHolder.iconImage.setImageResource(file_res);
                        childHolder.fileTypeText.setVisibility(View.GONE);
                    } else {
                        childHolder.iconImage.setImageResource(R.drawable.ic_junk_file_draft);
                        childHolder.fileTypeText.setVisibility(View.VISIBLE);
                        childHolder.fileTypeText.setText(AppUtils.getFileTypeLabel(junkItem.path));
                    }
                }

                childHolder.checkLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.checkLayout.setTag(R.id.childPosition, cIndex);
                childHolder.checkLayout.setVisibility(View.VISIBLE);
                childHolder.rootLayout.setTag(R.id.groupPosition, groupPosition);
                childHolder.rootLayout.setTag(R.id.childPosition, cIndex);

                childHolder.checkImage.setTag(cIndex);
                if (junkItem.isSelected) {
                    childHolder.checkImage.setImageResource(R.drawable.ic_checked);
                } else {
                    childHolder.checkImage.setImageResource(R.drawable.ic_uncheck);
                }

                // Toggles this item within the Big File running total.
                childHolder.checkLayout.setOnClickListener(v -> toggleBigFileItem(v));
                break;
        }

        // For groups 0 to 2 this runs after the switch, so the item's own drawable replaces any
        // icon chosen there. The launcher icon is used when the item has none.
        if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2) {
            try {
                if (junkItem.icon != null) {
                    childHolder.iconImage.setImageDrawable(junkItem.icon);
                } else {
                    childHolder.iconImage.setImageResource(R.drawable.ic_launcher);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Set for every group, so a tap anywhere on the row reports positions even when the check
        // area is hidden or inert.
        childHolder.rootLayout.setOnClickListener(v -> onItemRowClick(v));
    }

    @Override
    public void bindGroupViewHolder(JunkGroupHolder groupHolder, int gIndex, ExpandableItem group) {
        // As in bindChildViewHolder, the position comes from searching the list rather than from
        // gIndex.
        int groupPosition = getItems().indexOf(group);

        if (group instanceof JunkGroup) {
            // Loaded on every bind but started only when needsAnimation is set. Two separate zoom
            // instances are loaded so the expand icon and check icon each run their own.
            Animation anim_zin1 = AnimationUtils.loadAnimation(this.activity, R.anim.anim_zoom_in);
            Animation anim_zin2 = AnimationUtils.loadAnimation(this.activity, R.anim.anim_zoom_in);
            Animation anim_fin = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_in);
            Animation anim_wup = AnimationUtils.loadAnimation(this.activity, R.anim.anim_size_move_up);

            this.itemViewHelper.applyProductSansRegular(groupHolder.titleText);
            this.itemViewHelper.applyProductSansBold(groupHolder.selectedSizeText);
            this.itemViewHelper.applyProductSansRegular(groupHolder.totalSizeText);

            // The icon reflects whether this group is currently expanded.
            if (isExpanded(group)) {
                groupHolder.expandIcon.setImageResource(R.drawable.ic_expand_less);
            } else {
                groupHolder.expandIcon.setImageResource(R.drawable.ic_expand_more);
            }

            groupHolder.titleText.setText(getGroupTitle(groupPosition));

            // Group 0 shows its freshly recomputed sum. Other groups show their running selected
            // total, found in categorySizes by the group's title as described on that field.
            if (groupPosition == 0) {
                computeSystemCacheSize();
                groupHolder.selectedSizeText.setText(SizeFormatter.formatSizeWithUnit(this.systemCacheSize));
            } else
                groupHolder.selectedSizeText.setText(SizeFormatter.formatSizeWithUnit(this.categorySizes.get(group.getTitle()).doubleValue()));


            groupHolder.groupIcon.setImageResource(getGroupIcon(groupPosition));

            JunkGroup junkGroup = (JunkGroup) group;
            // Shows the group's full size, which onItemRemoved updates through setTotalSize.
            // Together with the text above, the header reads as selected size against total size.
            groupHolder.totalSizeText.setText(SizeFormatter.formatSizeWithUnit(junkGroup.getTotalSize()));

            // needsAnimation is a one-shot flag on the group. It is cleared after the first
            // animated bind, so rebinds from notifyDataSetChanged do not replay the animations.
            if (junkGroup.needsAnimation) {
                groupHolder.expandIcon.setVisibility(View.VISIBLE);
                groupHolder.expandIcon.startAnimation(anim_zin1);

                groupHolder.checkIcon.setVisibility(View.VISIBLE);
                groupHolder.checkIcon.startAnimation(anim_zin2);

                groupHolder.selectedSizeText.setVisibility(View.VISIBLE);
                // Group 0 hides its total line because the selected size shown is already its
                // whole size.
                if (groupPosition == 0) {
                    groupHolder.totalSizeText.setVisibility(View.GONE);
                } else {
                    groupHolder.selectedSizeText.startAnimation(anim_wup);

                    groupHolder.totalSizeText.setVisibility(View.VISIBLE);
                    groupHolder.totalSizeText.startAnimation(anim_fin);
                }

                junkGroup.needsAnimation = false;
            } else {
                groupHolder.expandIcon.setVisibility(View.VISIBLE);
                groupHolder.checkIcon.setVisibility(View.VISIBLE);

                groupHolder.selectedSizeText.setVisibility(View.VISIBLE);
                if (groupPosition == 0) {
                    groupHolder.totalSizeText.setVisibility(View.GONE);
                } else {
                    groupHolder.totalSizeText.setVisibility(View.VISIBLE);
                }
            }

            // Group 0 takes the top card shape. Group 5 takes the bottom shape only while
            // collapsed, because once expanded its last child closes the card.
            if (groupPosition == 0) {
                groupHolder.groupLayout.setBackgroundResource(R.drawable.bg_group_item_top);
                groupHolder.bottomSpace.setVisibility(View.GONE);
            } else if (groupPosition == 5) {
                if (isExpandedAt(gIndex)) {
                    groupHolder.groupLayout.setBackgroundResource(R.drawable.bg_group_item);
                    groupHolder.bottomSpace.setVisibility(View.GONE);
                } else {
                    groupHolder.groupLayout.setBackgroundResource(R.drawable.bg_group_item_bottom);
                    groupHolder.bottomSpace.setVisibility(View.VISIBLE);
                }
            } else {
                groupHolder.groupLayout.setBackgroundResource(R.drawable.bg_group_item);
                groupHolder.bottomSpace.setVisibility(View.GONE);
            }

            // onGroupCheckClick reads this tag back by casting it to int.
            groupHolder.groupLayout.setTag(groupPosition);
            groupHolder.checkLayout.setTag(groupPosition);
            if (groupPosition == 0) {
                // The help icon marks that group 0's check area opens a notice dialog rather than
                // toggling.
                groupHolder.checkIcon.setImageResource(R.drawable.ic_help);
            } else if (groupPosition == 1 || groupPosition == 3 || groupPosition == 2) {
                // These defaults must match the ones in onGroupCheckClick (true for groups 1 to 3,
                // false for 4 and 5), or the icon and the first toggle would disagree.
                if (groupChecked.get(groupPosition, true)) {
                    groupHolder.checkIcon.setImageResource(R.drawable.ic_checked);
                } else {
                    groupHolder.checkIcon.setImageResource(R.drawable.ic_uncheck);
                }
            } else {
                if (groupChecked.get(groupPosition, false)) {
                    groupHolder.checkIcon.setImageResource(R.drawable.ic_checked);
                } else {
                    groupHolder.checkIcon.setImageResource(R.drawable.ic_uncheck);
                }
            }

            groupHolder.checkLayout.setOnClickListener(v -> onGroupCheckClick(v));
        }

    }


    @Override
    public JunkChildHolder createChildViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and false leaves attaching the view to the list.
        View childView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_junk_file, parent, false);
        return new JunkChildHolder(childView);
    }

    @Override
    public JunkGroupHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        // Inflates the group header layout the same way.
        View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item_junk_file, parent, false);
        return new JunkGroupHolder(groupView);
    }

    /**
     * Receives the new full sizes of all five categories and the size just deleted from
     * categoryIndex. All five stored full sizes are replaced, but only the group at categoryIndex
     * gets a new total and a reduced running total. Example: index 2 with APK selected at 50,
     * removedLength 20 and apk 30 sets group 2's total to 30 and its selected total to 30.
     */
    public void onItemRemoved(int categoryIndex, double removedLength, double aCache, double apk, double adCache, double dFile,
                              double bigFile) {
        this.appCacheSize = aCache;
        this.apkSize = apk;
        this.adCacheSize = adCache;
        this.downloadSize = dFile;
        this.bigFileSize = bigFile;

        // Index 0, or any index outside 1 to 5, updates only the stored sizes and the displayed
        // sum.
        switch (categoryIndex) {

            case 1:
                this.groups.get(1).setTotalSize(aCache);
                // The removed length is subtracted from the running total, not recomputed from the
                // items.
                this.categorySizes.put("App Cache", Double.valueOf(((Double) this.categorySizes.get("App Cache")).doubleValue() - removedLength));
                break;


            case 2:
                this.groups.get(2).setTotalSize(apk);
                this.categorySizes.put("APK", Double.valueOf(((Double) this.categorySizes.get("APK")).doubleValue() - removedLength));
                break;


            case 3:
                this.groups.get(3).setTotalSize(adCache);
                this.categorySizes.put("Ad Cache", Double.valueOf(((Double) this.categorySizes.get("Ad Cache")).doubleValue() - removedLength));
                break;


            case 4:
                this.groups.get(4).setTotalSize(dFile);
                this.categorySizes.put("Download", Double.valueOf(((Double) this.categorySizes.get("Download")).doubleValue() - removedLength));
                break;


            case 5:
                this.groups.get(5).setTotalSize(bigFile);
                this.categorySizes.put("Big File", Double.valueOf(((Double) this.categorySizes.get("Big File")).doubleValue() - removedLength));
                break;
        }

        // Sends the updated sum to the activity. This method never calls notifyDataSetChanged, so
        // headers change only on the next rebind.
        updateTotalSize();
    }


    /**
     * Maps a position to its header icon.
     */
    private int getGroupIcon(int groupIndex) {
        switch (groupIndex) {
            case 1:
                return R.drawable.ic_junk_app_cache;
            case 2:
                return R.drawable.ic_junk_apk;
            case 3:
                return R.drawable.ic_junk_ad_cache;
            case 4:
                return R.drawable.ic_junk_download;
            case 5:
                return R.drawable.ic_junk_big_file;
        }
        // Position 0, and any index not listed above, gets the system cache icon.
        return R.drawable.ic_junk_system_cache;
    }
}
