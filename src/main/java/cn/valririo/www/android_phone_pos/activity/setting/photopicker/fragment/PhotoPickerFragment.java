/*
 * Shows a grid of device images grouped into directories and lets the user pick up to a maximum
 * count, take a camera shot, or open a single image for editing before submitting through the host
 * activity. Arguments built by newInstance are read in onCreate, which starts the asynchronous
 * directory load into one list shared with both adapters. onCreateView wires the grid, the
 * directory popup and the selection listeners to that shared list and to currentDirIndex. Results
 * from the camera and the edit screen return through onActivityResult, and bus events add images
 * through onImageGot. Selection state lives in the grid adapter's selected list.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ActivityNavigator;
import app.common.util.ViewUtil;

import app.log.Logger;

import app.util.DeviceUtil;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.ImageGotEvent;
import cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageDirectory;
import cn.valririo.www.android_phone_pos.activity.setting.picker.entity.ImageItem;
import cn.valririo.www.android_phone_pos.activity.setting.picker.listener.OnPhotoClickListener;
import cn.valririo.www.android_phone_pos.activity.setting.picker.listener.OnPhotoSelectListener;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter.DirectoryAdapter;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter.PhotoGridAdapter;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils.CameraHelper;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.utils.ImageDirectoryLoader;
import cn.valririo.www.android_phone_pos.base.BaseV4Fragment;
import cn.valririo.www.android_phone_pos.newWholesale.R;
import cn.valririo.www.app.ManagerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Fragment
 */
public class PhotoPickerFragment extends BaseV4Fragment {
    PhotoPickerActivity activity;

    int columnCount;
    int currentDirIndex = 0;

    private PhotoGridAdapter photoAdapter;
    private ArrayList<String> initialPaths;
    private ArrayList<Integer> initialIds;

    private TextView selectedText;
    private Button okButton;

    int maxCount;
    private CameraHelper cameraHelper;
    // 图片文件夹
    private List<ImageDirectory> directories;

    private DirectoryAdapter directoryAdapter;

    // 传递目标
    private int target;

    /**
     * Packs the options into the argument bundle under the keys that onCreate and onCreateView
     * read back. photoIds and initPaths are paired by index when the view is built, so photoIds
     * must hold at least as many entries as initPaths.
     */
    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, int column, int maxCount, ArrayList<String> initPaths, ArrayList<Integer> photoIds, int target) {
        Bundle args = new Bundle();
        args.putBoolean("camera", showCamera);
        args.putBoolean("gif", showGif);
        args.putInt("column", column);
        args.putInt("count", maxCount);
        args.putIntegerArrayList("photoIds", photoIds);
        args.putStringArrayList("photos", initPaths);
        args.putInt("ARG_TARGET", target);

        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enables the OK button only when at least one image is selected and shows the count against
     * maxCount, e.g. 2 selected with maxCount 4 gives the selected label followed by "2/4".
     */
    private void updateSelectedCount(int count) {
        if (count > 0) {
            okButton.setAlpha(1f);
            okButton.setEnabled(true);
        } else {
            okButton.setAlpha(0.5f);
            okButton.setEnabled(false);
        }
        selectedText.setText(getString(R.string.photo_picker_selected) + (count) + "/" + maxCount);
    }

    /**
     * Computes the leftover pixels after splitting the content width into five equal cells. With a
     * content width of 1003 px, each cell is 200 px and spaceWidth is 1003 - 1000 = 3.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        int spaceWidth = 0;

        public SpacingDecoration() {
            Point screenSize = DeviceUtil.getScreenSize(getActivity());
            Logger.printChunked("windowPar.x = " + screenSize.x);
            // Content width is the screen width minus 30 dp.
            int contentWidth = screenSize.x - ViewUtil.dipToPx(30);
            Logger.printChunked("contentWidth = " + contentWidth);
            int itemWidth = contentWidth / 5;
            Logger.printChunked("itemWidth = " + itemWidth);
            spaceWidth = contentWidth - itemWidth * 5;
            Logger.printChunked("spaceWidth = " + spaceWidth);

        }

        /**
         * Positions are zero-based, so with 3 spans the positions 2, 5 and 8 end a row.
         */
        private boolean isLastInRow(int spanCount, int pos) {
            return (pos + 1) % spanCount == 0;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final int position = parent.getChildAdapterPosition(view);
            // dont add margin right for grid item in last column
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();

            // The last column gets only the leftover spaceWidth on its right; every other column
            // gets a fixed 5 dp gap.
            if (isLastInRow(spanCount, position)) {
                outRect.right = spaceWidth;
            } else {
                outRect.right = ViewUtil.dipToPx(5);
            }
            // add margin bottom for every grid item
            outRect.bottom = ViewUtil.dipToPx(5);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Vertical scroll distance in pixels per callback above which Glide image loading is paused.
     */
    private int scrollThreshold = 200; // 滚动的阈值

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (PhotoPickerActivity) getActivity();
        directories = new ArrayList<>();

        // Default maximum is 4 and default column count is 3 when the arguments omit them.
        maxCount = getArguments().getInt("count", 4);
        columnCount = getArguments().getInt("column", 3);

        boolean showCamera = getArguments().getBoolean("camera", true);

        initialPaths = getArguments().getStringArrayList("photos");
        initialIds = getArguments().getIntegerArrayList("photoIds");

        target = getArguments().getInt("ARG_TARGET", 0);

        // The adapter receives the same directories list instance that the loader callback refills
        // in place. That is why the callback uses clear and addAll rather than assigning a new
        // list.
        photoAdapter = new PhotoGridAdapter(getActivity(), directories, columnCount);
        photoAdapter.setShowCamera(showCamera);

        Bundle mediaStoreArgs = new Bundle();

        mediaStoreArgs.putBoolean("SHOW_GIF", getArguments().getBoolean("gif"));
        // GIF inclusion is passed to the loader under its own key. The callback may run again
        // later, for example after the camera reload forced in onActivityResult.
        ImageDirectoryLoader.load(getActivity(), mediaStoreArgs, new ImageDirectoryLoader.DirectoryCallback() {
            @Override
            public void onLoaded(List<ImageDirectory> imageDirectories) {
                Logger.printChunked("xxx--->dirs长度：" + imageDirectories.size());
                directories.clear();
                directories.addAll(imageDirectories);
                photoAdapter.notifyDataSetChanged();
                // directoryAdapter is created in onCreateView, so this refresh relies on the view
                // having been built before the load completes.
                directoryAdapter.notifyDataSetChanged();

                // Set only after a camera shot has been scanned; the reload then selects item 0 of
                // the current directory once, unless the selection is full, and clears the flag.
                if (needRescan) {
                    needRescan = false;
                    if (photoAdapter.getSelectedList().size() + 1 > maxCount) {
                        showTextMessage(getString(R.string.__picker_over_max_count_tips, maxCount));
                        return;
                    }
                    selectItemAt(0);
                }
            }
        });

        // Holds the camera output path between createIntent and onActivityResult.
        // onSaveInstanceState and onViewStateRestored carry that path across recreation.
        cameraHelper = new CameraHelper(getActivity());
    }

    /**
     * Switches the title arrow icon to match whether the directory popup is open.
     */
    private void setArrowState(boolean isUp) {
        if (isUp) {
            activity.arrowImage.setImageResource(R.drawable.photo_picker_up);
        } else {
            activity.arrowImage.setImageResource(R.drawable.photo_picker_down);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance is kept across configuration changes, so fields such as
        // directories, selections and cameraHelper survive a rotation.
        setRetainInstance(true);
        contentView = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        // Subscribes this fragment to the bus so that onImageGot receives ImageGotEvent posts.
        registerBus();

        directoryAdapter = new DirectoryAdapter(directories);

        RecyclerView view = (RecyclerView) contentView.findViewById(R.id.rv_photos);
        view.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        view.setAdapter(photoAdapter);
        view.setItemAnimator(new DefaultItemAnimator());
        view.addItemDecoration(new SpacingDecoration());

        selectedText = (TextView) contentView.findViewById(R.id.tv_selected);
        okButton = (Button) contentView.findViewById(R.id.ok_btn);
        /*
         目录列表popup
         */

        final ListPopupWindow popupWindow = new ListPopupWindow(getActivity());
        popupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        popupWindow.setHeight(ListPopupWindow.MATCH_PARENT);
        // The popup drops below the activity's title bar and fills the rest of the screen, with a
        // prompt header above the directory list.
        popupWindow.setAnchorView(activity.titleLayout);
        popupWindow.setAdapter(directoryAdapter);
        popupWindow.setPromptView(inflater.inflate(R.layout.adapter_item_directory_top, container, false));
        popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.BOTTOM);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtil.getColor2(android.R.color.transparent)));
        // Any dismissal, whether by outside touch, item pick or title tap, resets the arrow to the
        // down state.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowState(false);
            }
        });

        /**
         * 选择文件夹回调
         */
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();

                // Switching directories updates the title, the adapter's directory and
                // currentDirIndex together. selectItemAt and the edit-screen result both index
                // into directories by currentDirIndex, so all three must stay in step.
                ImageDirectory directory = directories.get(i);

                activity.titleText.setText(directory.getName());
                photoAdapter.setCurrentDir(i);
                photoAdapter.notifyDataSetChanged();
                currentDirIndex = i;
            }
        });

        /*
         点击事件回调
         */
        photoAdapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View v, final int pos, boolean showCamera, int selectedCount) {
                // Once the selection is full, tapping an image does not open the editor.
                if (selectedCount >= maxCount) {
                    return;
                }

                // When the camera cell is shown it occupies grid position 0, so grid position 3
                // maps to image index 2.
                final int index = showCamera ? pos - 1 : pos;

                // to edit
                Intent intent = new Intent(getActivity(), ImageEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PATHS", photoAdapter.getPaths().get(index));
                bundle.putInt("ARG_CURRENT_ITEM", index);
                bundle.putString("ARG_TAG", "PhotoPickerFragment");
                bundle.putInt("ARG_FROM", 1);
                bundle.putInt("ARG_TARGET", target);

                intent.putExtra("bundle", bundle);
                // The edit request carries ARG_CURRENT_ITEM. The request-code-80 branch of
                // onActivityResult reads the same key back to select that image.
                ActivityNavigator.startFragmentIntent80(PhotoPickerFragment.this, intent);
            }
        });

        /**
         * 相机按钮
         */
        photoAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to build or launch the camera intent is caught and shown as a
                // message rather than crashing.
                try {
                    Intent intent = cameraHelper.createIntent();
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    showResourceMessage(R.string.camera_not_working);
                }

            }
        });

        activity.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else if (!getActivity().isFinishing()) {
                    popupWindow.show();
                    setArrowState(true);
                }
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoPickerActivity photoPickerActivity = (PhotoPickerActivity) getActivity();
                photoPickerActivity.submit();
            }
        });

        // This reads count with no default, so it is 0 when absent. The selection listener below
        // treats any value under 1 as the special case.
        final int count = getArguments().getInt("count");
        selectedText.setText(getString(R.string.photo_picker_selected) + "0/" + count);

        photoAdapter.setOnPhotoSelectListener(new OnPhotoSelectListener() {
            @Override
            public boolean onPhotoSelect(int pos, ImageItem imageItem, boolean isCheck, int selectedCount) {
                // The size the selection would have after this tap. If isCheck is true, the item
                // is being unchecked: with 3 selected, an uncheck gives 2 and a check gives 4.
                int selectedSize = isCheck ? (selectedCount - 1) : (selectedCount + 1);
                // With count below 1, tapping an image not yet selected empties the whole
                // selection and forgets the last bus image before allowing the tap. Tapping an
                // already selected item is simply allowed.
                if (count < 1) {
                    List<ImageItem> items = photoAdapter.getSelectedList();
                    if (!items.contains(imageItem)) {
                        items.clear();
                        lastImageEvent = null;
                        photoAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
                // Returning false vetoes the change. For example, count 4 with 4 already selected
                // and a new check gives 5 and is refused with the tip.
                if (selectedSize > count) {
                    showTextMessage(getString(R.string.__picker_over_max_count_tips, count));
                    return false;
                }
                updateSelectedCount(selectedSize);
                return true;
            }
        });
        /**
         * 滚动监听
         */
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading resumes once the list stops; it is paused during fast flings of more
                // than scrollThreshold pixels per callback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(ManagerApp.getInstance()).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(getActivity()).pauseRequests();
                } else {
                    Glide.with(getActivity()).resumeRequests();
                }
            }
        });

        // Preselected images are rebuilt from the paired id and path lists, in that order, so the
        // selection shows on first display.
        if (initialPaths != null && initialPaths.size() > 0) {
            for (int i = 0, len = initialPaths.size(); i < len; i++) {
                ImageItem item = new ImageItem(initialIds.get(i), initialPaths.get(i));
                photoAdapter.getSelectedList().add(item);
            }
            photoAdapter.notifyDataSetChanged();
            updateSelectedCount(photoAdapter.getSelectedCount());
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean needRescan = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 1 is the camera. The new file is first registered with the media scanner,
        // then the activity's loader 0 is forced to reload. The needRescan flag tells the
        // directory callback to pick the first item once that reload arrives.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            MediaScannerConnection.scanFile(getActivity(), new String[]{cameraHelper.getCameraPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.printChunked("xxxxx--->path===" + path);
                    needRescan = true;
                    activity.getSupportLoaderManager().getLoader(0).forceLoad();
                }
            });

        }

        if (requestCode == 80 && resultCode == Activity.RESULT_OK) {
            // -1 means the editor returned no item index, so nothing is selected.
            int selectItem = data.getIntExtra("ARG_CURRENT_ITEM", -1);
            if (selectItem != -1) {
                int newSelectedCount = photoAdapter.getSelectedList().size() + 1;
                if (newSelectedCount > maxCount) {
                    showTextMessage(getString(R.string.__picker_over_max_count_tips, maxCount));
                    return;
                }

                // The index is resolved in the directory current now, which must match the one
                // shown when the editor was opened. Duplicates are skipped by the contains check,
                // which relies on ImageItem equality.
                ImageItem item = directories.get(currentDirIndex).getImageItems().get(selectItem);
                if (!photoAdapter.getSelectedList().contains(item)) {
                    photoAdapter.getSelectedList().add(item);
                    photoAdapter.notifyDataSetChanged();
                    updateSelectedCount(photoAdapter.getSelectedCount());
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // directories is nulled at the end of this method, so a second detach returns here.
        if (directories == null) {
            return;
        }

        // Each directory's paths, items and cover are emptied before the shared list itself is
        // cleared. Because the adapters hold the same list, they see no data afterwards.
        for (ImageDirectory directory : directories) {
            directory.getPhotoPaths().clear();
            directory.getImageItems().clear();
            directory.setCover(null);
        }
        directories.clear();
        directories = null;
    }

    /**
     * The most recent type-1 bus event whose image was added. It lets the next such event replace
     * that image instead of adding another, and it is reset when the single-pick case clears the
     * selection.
     */
    private ImageGotEvent lastImageEvent;

    @Subscribe
    public void onImageGot(ImageGotEvent event) {
        // Only events of type 1 are handled here; all other types are ignored.
        if (event.getType() != 1) {
            return;
        }

        // 初始化有目录时
        if (directories.size() <= 0) {
            return;
        }

        int id = event.getId();
        String path = event.getPath();
        ImageItem imageItem = new ImageItem(id, path);
        Logger.printChunked("onImageGot id = " + imageItem.getId() + ", path = " + imageItem.getPath());


        // The image from the previous event is located by path and removed, so a new event swaps
        // it out. For example, events for paths A then B leave B selected and A removed.
        if (lastImageEvent != null) {
            List<ImageItem> items = photoAdapter.getSelectedList();
            ImageItem shouldRemoveItem = null;

            // 查找到要删除的对象
            for (ImageItem item : items) {
                if (item.getPath().equals(lastImageEvent.getPath())) {
                    shouldRemoveItem = item;
                    break;
                }
            }
            // 如果有需要删除的对象
            if (shouldRemoveItem != null) {
                photoAdapter.getSelectedList().remove(shouldRemoveItem);
            }
        }
        lastImageEvent = event;

        photoAdapter.getSelectedList().add(imageItem);
        photoAdapter.notifyDataSetChanged();
        // The count shown is taken from getSelectedImages after the adapter refresh.
        updateSelectedCount(photoAdapter.getSelectedImages().size());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the camera helper's state so a pending shot can still be scanned after the
        // fragment is recreated.
        cameraHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    public ImageGotEvent getLastImageEvent() {
        return lastImageEvent;
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    /**
     * Returns the selected images' ids in selection order, in a new list the caller may modify.
     */
    public ArrayList<Integer> getSelectedIds() {
        List<ImageItem> list = photoAdapter.getSelectedList();
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(i, list.get(i).getId());
        }
        return ids;
    }

    /**
     * Toggles the image at position in the current directory, so calling it on an already selected
     * image unselects it. The count label is then refreshed from the adapter.
     */
    public void selectItemAt(int position) {
        photoAdapter.toggleSelection(directories.get(currentDirIndex).getImageItems().get(position));
        photoAdapter.notifyDataSetChanged();

        updateSelectedCount(photoAdapter.getSelectedCount());
    }

}
