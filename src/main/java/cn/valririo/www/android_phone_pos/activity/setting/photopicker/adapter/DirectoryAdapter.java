/*
 * Feeds a list view with one row per ImageDirectory, in the order of the list given at
 * construction. getView reuses a recycled row when one is passed in and fills it with three
 * things: the cover thumbnail (loaded in the background through ThumbnailLoader), the folder name
 * and the picture count.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils.ThumbnailLoader;
import cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory;
import cn.valririo.www.android_phone_pos.newWholesale.R;

/** The picture folders of the picker's folder list: cover, name, number of pictures. */
public class DirectoryAdapter extends BaseAdapter {

    /**
     * Held as given, not copied; a null list makes the adapter report zero rows.
     */
    private final List<ImageDirectory> directories;

    public DirectoryAdapter(List<ImageDirectory> directories) {
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories == null ? 0 : directories.size();
    }

    @Override
    public ImageDirectory getItem(int position) {
        // Not null-checked like getCount; with a null list getCount is zero, so a list view asks
        // for no position.
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_directory, parent, false);
        }
        ImageDirectory directory = getItem(position);
        ImageView coverIv = view.findViewById(R.id.iv_dir_cover);
        TextView nameTv = view.findViewById(R.id.tv_dir_name);
        TextView countTv = view.findViewById(R.id.tv_dir_count);
        // Thumbnail side in pixels, taken from the dimension resource, so the decode is scaled to
        // the cover view rather than to the full picture.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.photo_picker_dir_cover);
        ThumbnailLoader.load(coverIv, directory.getCover(), size, R.drawable.photo_picker_placeholder);
        nameTv.setText(directory.getName());
        // The count is the size of the path list, which addPhoto grows together with the item
        // list.
        countTv.setText(parent.getContext().getString(R.string.photo_picker_image_count, directory.getPhotoPaths().size()));
        return view;
    }
}
