/*
 * Hosts an ImageGridFragment for picking an avatar image and passes the chosen file to
 * ClipActivity for cropping. The selection limit, mode, camera option and any preselected paths
 * come from Intent extras and are forwarded as fragment arguments. A single selection or a camera
 * shot opens the clip screen with the image path and closes this screen. The back button returns
 * RESULT_CANCELED, and the commit button returns the selected list under "select_result".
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

public class SelectAvatarActivity extends BaseActivity implements ImageGridFragment.OnImageSelectListener {
    // 最大选择数
    private int maxCount;
    // 已选图片
    private ArrayList<String> selectedList = new ArrayList<>();
    // 提交
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);

        // 获取Intent参数
        Intent intent = getIntent();
        // Defaults when the extras are absent: up to 9 images, mode 1, and the camera shown.
        maxCount = intent.getIntExtra("max_select_count", 9);
        int mode = intent.getIntExtra("select_count_mode", 1);
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        // Preselected paths are read only in mode 1; in any other mode the fragment gets the empty
        // starting list.
        if (mode == 1
                && intent.hasExtra("default_list")) {
            selectedList = intent.getStringArrayListExtra("default_list");
        }
        // 创建fragment
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxCount);
        bundle.putInt("select_count_mode", mode);
        bundle.putBoolean("show_camera", showCamera);
        bundle.putStringArrayList("default_result", selectedList);
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, Fragment.instantiate(
                this, ImageGridFragment.class.getName(), bundle)).commit();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commitButton = (Button) findViewById(R.id.commit);
        // The commit button is hidden, but its label and enabled state are still set from the
        // preselected list.
        commitButton.setVisibility(View.GONE);
        if (selectedList == null || selectedList.size() <= 0) {
            commitButton.setText(R.string.action_done);
            commitButton.setEnabled(false);
        } else {
            updateCommitText();
            commitButton.setEnabled(true);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned while the list is null or empty.
                if (selectedList == null || selectedList.size() <= 0) {
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("select_result", selectedList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void updateCommitText() {
        // The label is the done text followed by the count and the limit, e.g. 2 selected with the
        // default limit gives the done text plus (2/9).
        commitButton.setText(String.format("%s(%d/%d)", getString(R.string.action_done),
                selectedList.size(), maxCount));
    }

    private void openClip(String path) {
        // 打开剪切界面，传递图片地址
        Intent intent = new Intent(this, ClipActivity.class);
        intent.putExtra("imagePath", path);
        startActivity(intent);
        // This screen closes right after starting the clip screen, so leaving the clip screen
        // skips past the picker.
        finish();
    }

    @Override
    public void onSingleImageSelected(String image) {
        openClip(image);
    }

    @Override
    public void onImageSelected(String image) {
    }

    @Override
    public void onImageUnselected(String image) {
    }

    @Override
    public void onCameraShot(File file) {
        // A null file from the camera is ignored, and the picker stays open.
        if (file != null) {
            openClip(file.getAbsolutePath());
            finish();
        }
    }
}
