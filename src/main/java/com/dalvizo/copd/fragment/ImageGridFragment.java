/*
 * Shows every picture MediaStore knows in a grid and reports taps to the host activity.
 * onViewCreated reads the arguments, loads the images once and groups them by folder. The grid
 * adapter then shows either all pictures or one folder's list through the shared shown field,
 * which the folder popup swaps. In multi mode resultList tracks the picks and drives the
 * checkmarks; in single mode a tap is reported at once. The camera tile starts an outside capture,
 * and the file is reported or deleted when the result comes back.
 */
package com.dalvizo.copd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvizo.copd.R;
import com.dalvizo.copd.imageselecter.adapter.FolderAdapter;
import com.dalvizo.copd.imageselecter.bean.ImageFolder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The device's pictures (MediaStore) in a grid, newest first, with an optional camera tile and a
 * folder switcher. Arguments: "max_select_count", "select_count_mode" (0 single, 1 multi),
 * "show_camera", "default_result". The host activity hears the picks through OnImageSelectListener.
 */
public class ImageGridFragment extends Fragment {

    /**
     * Single mode calls only onSingleImageSelected. Multi mode calls onImageSelected or
     * onImageUnselected on each toggle. onCameraShot follows a confirmed capture.
     */
    public interface OnImageSelectListener {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File file);
    }

    private static final int REQUEST_CAMERA = 100;

    /**
     * The host activity itself, cast in onAttach; an activity that does not implement the
     * interface fails there with a ClassCastException.
     */
    private OnImageSelectListener listener;
    private int maxCount;
    private boolean multiMode;
    private boolean showCamera;
    /**
     * Paths picked in multi mode. It starts from default_result, and the adapter reads it for the
     * checkmarks.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private List<ImageFolder.Image> allImages = new ArrayList<>();
    /**
     * Folders in the order they were first met while loading, so the folder with the newest
     * picture comes first.
     */
    private List<ImageFolder> folders = new ArrayList<>();
    /**
     * Points at allImages or at one folder's images, not at a copy; the adapter reads it on every
     * call.
     */
    private List<ImageFolder.Image> shown = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private TextView categoryButton;
    /**
     * Target file of the last capture, kept until onActivityResult.
     */
    private File cameraFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnImageSelectListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Defaults when unset: up to 9 picks, multi mode, camera tile shown.
        maxCount = args.getInt("max_select_count", 9);
        multiMode = args.getInt("select_count_mode", 1) == 1;
        showCamera = args.getBoolean("show_camera", true);
        ArrayList<String> defaults = args.getStringArrayList("default_result");
        // Preselected paths matter only in multi mode, where the checkmarks show.
        if (multiMode && defaults != null) {
            resultList = new ArrayList<>(defaults);
        }
        // Runs the MediaStore query on the main thread before the adapters are built, so both see
        // the full lists.
        loadImages();

        imageAdapter = new ImageAdapter();
        GridView grid = (GridView) view.findViewById(R.id.grid);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With the camera tile on, position 0 is the tile and every picture sits one place
                // later; getItem undoes that offset.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    select(((ImageFolder.Image) imageAdapter.getItem(position)).path);
                }
            }
        });

        folderAdapter = new FolderAdapter(getActivity());
        folderAdapter.setFolders(folders);
        categoryButton = (TextView) view.findViewById(R.id.category_btn);
        categoryButton.setText(R.string.folder_all);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolders();
            }
        });
    }

    /** Every picture MediaStore lists, newest first, grouped by the folder it is in. */
    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // Sorted newest first by DATE_ADDED; only column 0, the file path, is read.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Keyed by parent folder path. Insertion order keeps the folder list newest first, and
        // each folder's cover is its newest picture because it is the first one met.
        LinkedHashMap<String, ImageFolder> byPath = new LinkedHashMap<>();
        // A null cursor leaves every list empty, so the grid shows only the camera tile.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageFolder.Image image = new ImageFolder.Image(cursor.getString(0));
                allImages.add(image);
                File dir = new File(image.path).getParentFile();
                String dirPath = dir == null ? "/" : dir.getAbsolutePath();
                ImageFolder folder = byPath.get(dirPath);
                if (folder == null) {
                    folder = new ImageFolder();
                    folder.name = dir == null ? dirPath : dir.getName();
                    folder.path = dirPath;
                    folder.cover = image;
                    folder.images = new ArrayList<>();
                    byPath.put(dirPath, folder);
                }
                folder.images.add(image);
            }
            cursor.close();
        }
        folders.addAll(byPath.values());
        shown = allImages;
    }

    private void showFolders() {
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setAdapter(folderAdapter);
        popup.setAnchorView(categoryButton);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelectedIndex(position);
                ImageFolder folder = folderAdapter.getFolder(position);
                // A null folder from FolderAdapter is taken as the all-pictures choice.
                shown = folder == null ? allImages : folder.images;
                categoryButton.setText(folder == null ? getString(R.string.folder_all) : folder.name);
                imageAdapter.notifyDataSetChanged();
                popup.dismiss();
            }
        });
        popup.show();
    }

    /**
     * In multi mode a tap toggles. With maxCount 9 and 9 picked, tapping a picked path still
     * removes it, because the contains check comes first. A new path only shows the limit toast
     * and leaves the grid unchanged.
     */
    private void select(String path) {
        if (!multiMode) {
            listener.onSingleImageSelected(path);
        } else if (resultList.contains(path)) {
            resultList.remove(path);
            listener.onImageUnselected(path);
        } else if (resultList.size() >= maxCount) {
            Toast.makeText(getActivity(), R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        } else {
            resultList.add(path);
            listener.onImageSelected(path);
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No app can take the picture, so the user is told and cameraFile stays as it was.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // Named by the current millisecond, in the app's external pictures folder.
        cameraFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app writes through a content URI from the FileProvider with this authority,
        // which must match the one the manifest declares; the flag grants it write access.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(getActivity(), "com.dalvizo.copd.fileProvider", cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture request is handled here. On success the file goes to the host; on
        // cancel or failure it is deleted, so a dropped shot leaves no file behind.
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onCameraShot(cameraFile);
            } else {
                cameraFile.delete();
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra slot for the camera tile when it is shown.
            return shown.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera ? (position == 0 ? null : shown.get(position - 1)) : shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled camera tile from being handed back for a picture
            // cell, and the other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (getItemViewType(position) == 0) {
                return view != null ? view : inflater.inflate(R.layout.list_item_camera, parent, false);
            }
            if (view == null) {
                view = inflater.inflate(R.layout.list_item_image, parent, false);
            }
            String path = ((ImageFolder.Image) getItem(position)).path;
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Picasso loads the file and center-crops it to the image_size dimension off the main
            // thread, showing the placeholder meanwhile.
            Picasso.with(getActivity()).load(new File(path)).placeholder(R.mipmap.default_error)
                    .resizeDimen(R.dimen.image_size, R.dimen.image_size).centerCrop().into(image);
            View check = view.findViewById(R.id.checkmark);
            // Checkmarks appear only in multi mode. Their selected state comes from resultList,
            // which select refreshes through notifyDataSetChanged.
            check.setVisibility(multiMode ? View.VISIBLE : View.GONE);
            check.setSelected(resultList.contains(path));
            return view;
        }
    }
}
