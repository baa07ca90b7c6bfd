/*
 * A RecyclerView grid of the pictures of one directory out of the loaded list, chosen with
 * setCurrentDir. An optional camera cell sits at position 0 and appears only for directory 0,
 * which ImageDirectoryLoader fills with all pictures. A tap on a picture goes to the click
 * listener; a tap on its check overlay asks the select listener and then toggles the shared
 * selection list. Because ImageItem equality is by path, a picture selected in one directory stays
 * checked when the same file is shown in another.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils.ThumbnailLoader;
import cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory;
import cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageItem;
import cn.valririo.www.android_phone_pos.activity.setting.picker.listener.OnPhotoClickListener;
import cn.valririo.www.android_phone_pos.activity.setting.picker.listener.OnPhotoSelectListener;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/**
 * Grid of the pictures of the current directory, optionally with a camera cell first. The
 * selection (in selection order) is kept across directories.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CAMERA = 100;
    private static final int TYPE_PHOTO = 101;

    private final Context context;
    private final List<ImageDirectory> directories;
    private final int columnCount;
    /**
     * Selected pictures in the order they were tapped; setCurrentDir leaves it alone, so one
     * selection spans all directories.
     */
    private final List<ImageItem> selectedList = new ArrayList<>();
    private int currentDirIndex = 0;
    private boolean showCamera = true;
    private OnPhotoClickListener onPhotoClickListener;
    private OnPhotoSelectListener onPhotoSelectListener;
    private View.OnClickListener onCameraClickListener;

    public PhotoGridAdapter(Context context, List<ImageDirectory> directories, int columnCount) {
        this.context = context;
        this.directories = directories;
        // Non-positive column counts fall back to 3; the value divides the screen width in
        // onBindViewHolder.
        this.columnCount = columnCount > 0 ? columnCount : 3;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isShowCamera() {
        // The camera cell is shown only on the first directory, even when showCamera is true;
        // every position mapping below depends on this check.
        return showCamera && currentDirIndex == 0;
    }

    public void setCurrentDir(int index) {
        // No refresh is triggered here; the grid shows the new directory only after the adapter is
        // notified of a data change.
        this.currentDirIndex = index;
    }

    private List<ImageItem> currentItems() {
        if (directories == null || directories.isEmpty() || currentDirIndex >= directories.size()) {
            return Collections.emptyList();
        }
        return directories.get(currentDirIndex).getImageItems();
    }

    /** Paths of the current directory. */
    public List<String> getPaths() {
        if (directories == null || directories.isEmpty() || currentDirIndex >= directories.size()) {
            return Collections.emptyList();
        }
        return directories.get(currentDirIndex).getPhotoPaths();
    }

    public List<ImageItem> getSelectedList() {
        // Returns the live list, not a copy: changes made through it change which cells are drawn
        // as checked.
        return selectedList;
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    /** Paths of the selected pictures, in selection order. */
    public ArrayList<String> getSelectedImages() {
        ArrayList<String> paths = new ArrayList<>(selectedList.size());
        for (ImageItem item : selectedList) {
            paths.add(item.getPath());
        }
        return paths;
    }

    public void toggleSelection(ImageItem item) {
        // contains and remove go through ImageItem.equals, so an equal item coming from another
        // directory removes the earlier entry.
        if (selectedList.contains(item)) {
            selectedList.remove(item);
        } else {
            selectedList.add(item);
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.onPhotoClickListener = listener;
    }

    public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
        this.onPhotoSelectListener = listener;
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        this.onCameraClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return isShowCamera() && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // The camera cell adds one row: for example, 20 pictures give 21 rows in directory 0 but
        // 20 in any other directory.
        return currentItems().size() + (isShowCamera() ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CAMERA ? R.layout.adapter_photo_camera : R.layout.adapter_photo_grid;
        View v = LayoutInflater.from(context).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.itemView.setOnClickListener(onCameraClickListener);
            return;
        }
        // Shifts past the camera cell: with the camera shown, position 1 is the first picture.
        final ImageItem item = currentItems().get(isShowCamera() ? position - 1 : position);
        ImageView photoIv = holder.itemView.findViewById(R.id.iv_photo);
        final View selectedV = holder.itemView.findViewById(R.id.v_selected);
        // Thumbnails are decoded for one column's width; for example, a 1080 px wide screen with 3
        // columns gives 360 px.
        int size = context.getResources().getDisplayMetrics().widthPixels / columnCount;
        ThumbnailLoader.load(photoIv, item.getPath(), size, R.drawable.photo_picker_placeholder);
        // The checked state is set on both the overlay and the photo, so each can render it
        // through its selected state.
        boolean checked = selectedList.contains(item);
        selectedV.setSelected(checked);
        photoIv.setSelected(checked);

        photoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPhotoClickListener != null) {
                    // Passes the adapter position, which counts the camera cell, together with
                    // isShowCamera, so the receiver can map the position back to a picture index.
                    onPhotoClickListener.onPhotoClick(v, holder.getAdapterPosition(), isShowCamera(), selectedList.size());
                }
            }
        });
        selectedV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                boolean isCheck = selectedList.contains(item);
                // With no select listener every tap toggles; otherwise the listener sees the
                // checked state and the selection size from before the toggle.
                boolean allow = onPhotoSelectListener == null
                    || onPhotoSelectListener.onPhotoSelect(pos, item, isCheck, selectedList.size());
                if (allow) {
                    toggleSelection(item);
                    // Rebinds only this cell so its selected state is redrawn.
                    notifyItemChanged(pos);
                }
            }
        });
    }
}
