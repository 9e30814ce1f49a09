/*
 * Feeds a folder-picker list in which row 0 is a synthetic all-images entry and rows 1 onward map
 * to the held ImageFolder list, shifted by one. setFolders replaces the data, and getView fills
 * recycled rows through a holder stored as the view tag. setSelectedIndex marks one row with an
 * indicator and refreshes only when the index changes. Row positions, not folder indexes, are used
 * throughout, so callers subtract one to reach a folder.
 */
package com.dalvizo.copd.imageselecter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.imageselecter.bean.ImageFolder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty and is never set to null; setFolders may replace it with the caller's own list,
     * which is then held by reference.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    private LayoutInflater inflater;
    int coverSize;
    /**
     * A row position, not a folder index; 0 is the all-images row, selected by default.
     */
    int selectedIndex = 0;

    @Override
    public Object getItem(int position) {
        // Returns null for row 0.
        return getFolder(position);
    }

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    public void setFolders(List<ImageFolder> folders) {
        // A null or empty input clears the held list instead of storing it, so getCount still
        // returns 1 for the all-images row. If the held list was passed in earlier, that caller's
        // list is emptied too.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one for the all-images row: with three folders this returns 4, and with none it
        // returns 1.
        return folders.size() + 1;
    }

    public ImageFolder getFolder(int i) {
        if (i == 0) return null;
        // Shifts by one, so row 1 is folders.get(0); positions above getCount() - 1 throw
        // IndexOutOfBoundsException.
        return folders.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        // A new row creates a holder that stores itself as the view tag, and a recycled row gets
        // that holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        if (holder != null) {
            if (i == 0) {
                // The all-images row shows a fixed path, the image total across all folders and
                // the first folder's cover.
                holder.name.setText(R.string.folder_all);
                holder.path.setText("/sdcard");
                holder.size.setText(String.format("%d%s", getTotalCount(), context.getResources().getString(R.string.photo_unit)));
                if (folders.size() > 0) {
                    ImageFolder f = folders.get(0);
                    if (f.cover != null) {
                        // error() shows the default image only when loading fails, whereas bind
                        // uses placeholder() so folder rows also show it while loading.
                        Picasso.with(context)
                                .load(new File(f.cover.path))
                                .error(R.mipmap.default_error)
                                .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                                .centerCrop()
                                .into(holder.cover);
                    } else {
                        holder.cover.setImageResource(R.mipmap.default_error);
                    }
                }
            } else {
                holder.bind(getFolder(i));
            }

            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift when the selection moves.
            if (selectedIndex == i) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    private int getTotalCount() {
        int count = 0;

        if (folders == null || folders.size() <= 0) return 0;

        // Folders with a null images list add nothing; folders holding 3 images, a null list and 5
        // images give a total of 8.
        for (ImageFolder f : folders) {
            if (f.images != null) count += f.images.size();
        }
        return count;
    }

    public void setSelectedIndex(int i) {
        // Skips the refresh when the row is already selected.
        if (selectedIndex == i) return;

        selectedIndex = i;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView path;
        TextView size;
        ImageView indicator;

        FolderViewHolder(View rootView) {
            cover = (ImageView) rootView.findViewById(R.id.cover);
            name = (TextView) rootView.findViewById(R.id.name);
            path = (TextView) rootView.findViewById(R.id.path);
            size = (TextView) rootView.findViewById(R.id.size);
            indicator = (ImageView) rootView.findViewById(R.id.indicator);
            rootView.setTag(this);
        }

        void bind(ImageFolder folder) {
            // getFolder returns null only for row 0, which getView fills itself, so this guard
            // leaves such a row unchanged.
            if (folder == null) return;

            name.setText(folder.name);
            path.setText(folder.path);
            if (folder.images != null) {
                // For 12 images this reads 12 followed by the unit string.
                size.setText(String.format("%d%s", folder.images.size(), context.getResources().getString(R.string.photo_unit)));
            } else {
                // A null images list is shown as an asterisk in place of the count, before the
                // unit.
                size.setText("*" + context.getResources().getString(R.string.photo_unit));
            }

            if (folder.cover != null) {
                Picasso.with(context)
                        .load(new File(folder.cover.path))
                        .placeholder(R.mipmap.default_error)
                        .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                        .centerCrop()
                        .into(cover);
            } else {
                cover.setImageResource(R.mipmap.default_error);
            }
        }
    }
}
