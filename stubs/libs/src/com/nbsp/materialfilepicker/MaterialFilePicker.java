// Stand-in for MaterialFilePicker (com.nbsp.materialfilepicker): opens a file-picking screen that returns the chosen file's path.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The chosen path comes back to the activity's onActivityResult as the extra "result_file_path". */
    public void start() {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class), requestCode);
    }
}
