/*
 * Owns the selection list and the done button, while ImageGridFragment shows the pictures and
 * reports each pick back through the listener methods. The fragment is set up from the same extras
 * in its arguments, including the starting selection. Every path that ends with RESULT_OK returns
 * the whole list; back returns RESULT_CANCELED with no data.
 */
package com.dalvizo.copd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.dalvizo.copd.R;
import com.dalvizo.copd.fragment.ImageGridFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to "max_select_count" pictures (or takes one with the camera) and hands the paths back
 * as "select_result". Extras as SelectAvatarActivity reads them, plus "default_list".
 */
public class MultiImageSelectorActivity extends BaseActivity implements ImageGridFragment.OnImageSelectListener {
    private int maxCount;
    private ArrayList<String> selectedList = new ArrayList<>();
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("max_select_count", 9);
        int mode = intent.getIntExtra("select_count_mode", 1);
        // Preselected paths are taken only in mode 1; in other modes the list starts empty. The
        // copy keeps later changes out of the list held by the intent.
        if (mode == 1 && intent.hasExtra("default_list")) {
            selectedList = new ArrayList<>(intent.getStringArrayListExtra("default_list"));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxCount);
        bundle.putInt("select_count_mode", mode);
        bundle.putBoolean("show_camera", intent.getBooleanExtra("show_camera", true));
        bundle.putStringArrayList("default_result", selectedList);
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid,
                Fragment.instantiate(this, ImageGridFragment.class.getName(), bundle)).commit();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the size as well as relying on the disabled state, so this button never
                // returns an empty result.
                if (selectedList.size() > 0) {
                    finishWithResult();
                }
            }
        });
        updateCommit();
    }

    private void updateCommit() {
        commitButton.setEnabled(selectedList.size() > 0);
        // Shows the done label followed by the count, for example (2/9) with two picked and the
        // default limit.
        commitButton.setText(String.format("%s(%d/%d)", getString(R.string.action_done), selectedList.size(), maxCount));
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selectedList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSingleImageSelected(String path) {
        // Returns at once with whatever the list already held plus this path.
        selectedList.add(path);
        finishWithResult();
    }

    @Override
    public void onImageSelected(String path) {
        // Duplicate reports are ignored, so a path appears at most once by this route.
        if (!selectedList.contains(path)) {
            selectedList.add(path);
        }
        updateCommit();
    }

    @Override
    public void onImageUnselected(String path) {
        selectedList.remove(path);
        updateCommit();
    }

    @Override
    public void onCameraShot(File file) {
        // A null file leaves the screen open with the selection unchanged. Otherwise the photo is
        // added and the screen returns at once, even when more could be picked.
        if (file != null) {
            selectedList.add(file.getAbsolutePath());
            finishWithResult();
        }
    }
}
