/*
 * Lets the user pick one prescription or report file by camera, gallery or file picker, previews
 * it, and uploads it under a typed name. Clicks go to the presenter, which calls back into the
 * view methods here, such as showUploadOptionsDialog, hidePlaceHolderViews and onReportNameValid.
 * Results from the three pickers arrive in onActivityResult with request codes 1, 2 and 3. Each
 * store their file path in FINAL_PATH, which the upload and the PDF label later read. Whether
 * tv_label1 is visible tells back navigation if a file is currently shown.
 */
package com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.BitmapCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.modules.reportmodule.R;
import com.telrerio.modules.reportmodule.ReportDelegate;
import com.telrerio.modules.reportmodule.ui.ReportsListActivity;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PrescriptionUploadActivity extends AppCompatActivity implements PrescriptionUploadActivityView,View.OnClickListener {
    CardView card_upload_file;
    CardView card_upload_to_server;
    /**
     * Path of the chosen file. It starts empty, is overwritten by each picker result, and becomes
     * null when the camera path lookup fails. onReportNameValid reads it for the upload and its
     * MIME type, and showPdfViews reads it for the label.
     */
    String FINAL_PATH="";
    /**
     * Permission request codes, kept apart from the activity result codes 1 to 3.
     * onRequestPermissionsResult branches on 10 and 11, and handles any other code as the PDF
     * case.
     */
    private static final int CAMERA_PERMISSION=10;
    private static final int GALLERY_PERMISSION=11;
    private static final int PDF_PERMISSION=12;
    ImageView img_to_be_uploaded;
    ImageView img_placeholder;
    ImageView img_pdf;
    TextView tv_pdf;
    String[] options;
    ProgressDialog progressDialog;
    /**
     * Taken from the launching intent. "Prescription" selects the prescription texts and image,
     * and any other value selects the report ones. The value is also used in the title, the hint
     * and the upload call.
     */
    String uploadType="";
    TextView tv_label1;
    TextView tv_label2;
    ImageView img_edit;
    EditText et_report_name;
    PrescriptionUploadActivityPresenter mPresenter;
    Activity mActivity;
    /**
     * MediaStore row created just before the camera starts. The camera writes the full photo
     * there, and result code 1 resolves it back to a file path.
     */
    Uri capturedUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_upload);
        mActivity=this;
        // The launching intent must carry UPLOAD_TYPE, because the title and the label branch call
        // methods on this value.
        uploadType=getIntent().getStringExtra("UPLOAD_TYPE");
        Toolbar toolbar=findViewById(R.id.app_bar);

        toolbar.setTitle("UPLOAD "+uploadType.toUpperCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The upload dialog matches entries by their text, not by position. The cancel entry
        // matches no branch, so it only closes the dialog.
        options=new String[]{getString(R.string.takePhoto),getString(R.string.uploadFromGallery),getString(R.string.uploadPdf),getString(R.string.cancel)};
        card_upload_file=findViewById(R.id.card_upload_file);
        card_upload_to_server=findViewById(R.id.card_upload_done);
        img_to_be_uploaded=findViewById(R.id.img_prescription);
        img_placeholder=findViewById(R.id.img_placeholder);
        img_edit=findViewById(R.id.img_edit);
        img_pdf=findViewById(R.id.img_pdf);
        tv_pdf=findViewById(R.id.tv_pdf_name);
        et_report_name=findViewById(R.id.et_report_name);
        et_report_name.setHint("Enter name of "+uploadType);
        card_upload_to_server.setOnClickListener(this);
        card_upload_file.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        mPresenter=new PrescriptionUploadActivityPresenter(this);
        tv_label1=findViewById(R.id.tv_report_label1);
        tv_label2=findViewById(R.id.tv_report_label2);
        // The comparison is case-sensitive: "prescription" in lower case takes the report branch.
        if (uploadType.equals("Prescription")){
            tv_label1.setText(getString(R.string.message_prescription_1));
            tv_label2.setText(getString(R.string.message_prescription_2));
            img_placeholder.setImageResource(R.drawable.prescription4);
        }else{
            tv_label1.setText(getString(R.string.message_report_1));
            tv_label2.setText(getString(R.string.message_report_2));
            img_placeholder.setImageResource(R.drawable.ic_report1);
        }
    }

    @Override
    public void onClick(View view) {
        // Opening the picker dialog also restores the labels and hides the name box, so a
        // cancelled pick leaves the explanatory texts showing.
        if (view.getId()== R.id.card_upload_file){
           mPresenter.onUploadOptionsDialogClicked();
           showLabelsAndHideTextBox();
        }else if (view.getId()==R.id.card_upload_done){
            // The presenter trims the name and answers with onReportNameValid or
            // onReportNameInvalid.
            mPresenter.validatDocumentName(et_report_name.getText().toString());
        }else if (view.getId()==R.id.img_edit){
            mPresenter.onEditOptionsDialogClicked();
        }

    }

    @Override
    public void onReportNameValid() {
        // Device id and token come from preferences and default to empty strings. The raw
        // millisecond value is read again at the upload call, so it can differ slightly from the
        // one that was formatted.
        String Phone_Id = MyPrefs.getString(mActivity, "phone_id", "");
        String time_stamp = HelperFunctions.convertLongToDate(System.currentTimeMillis(), 4);
        // The MIME type is found from the file extension only, and is an empty string when the
        // extension is unknown or missing.
        String mime_type=getMimeType(new File(FINAL_PATH));


        String auth_key = MyPrefs.getString(mActivity, "auth_token", "");
        // Without a connection only a dialog appears and nothing is sent.
        if (HelperFunctions.isInternetAvailable(this)) {
            mPresenter.uploadImage(Phone_Id, uploadType,et_report_name.getText().toString(), FINAL_PATH,mime_type, "" + System.currentTimeMillis(), time_stamp, auth_key);
        } else
            HelperFunctions.displayDialog(this,"Please connect to a stable Internet.");
    }

    @Override
    public void onReportNameInvalid() {
        HelperFunctions.displayToast(this,"Please enter "+uploadType+"  name");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Camera result. If the intent brought no extras, the full file is decoded from the
       // resolved path. Otherwise the small bitmap the camera put under "data" is shown. The
       // presenter switches the screen only when a path was found, so a failed lookup keeps the
       // placeholder.
       if (requestCode==1){
            if (resultCode == Activity.RESULT_OK){
                Bitmap b;
                FINAL_PATH=getRealPathFromURI(capturedUri);
                if(data==null || data.getExtras()==null) {
                    b = BitmapFactory.decodeFile(FINAL_PATH);
                    // extractThumbnail scales and centre-crops to exactly 3000x3000. A 4000x3000
                    // photo keeps its scale and loses 500 pixels on each side.
                    Bitmap d =  ThumbnailUtils.extractThumbnail(b,3000,3000);
                    img_to_be_uploaded.setImageBitmap(d);
                }
                else{
                    b=(Bitmap)data.getExtras().get("data");
                    img_to_be_uploaded.setImageBitmap(b);
                }
                if (FINAL_PATH != null)
                    mPresenter.onImageBitmapSet();

            }
        }else if (requestCode==2){
           if (resultCode==Activity.RESULT_OK){
                // The gallery URI is resolved to a file path through the DATA column of its first
                // row.
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.MediaColumns.DATA};
                Cursor cursor =getApplicationContext().getContentResolver().query(selectedImageUri, projection, null, null,null);
                cursor.moveToFirst();
                String selectedImagePath;
                int column_index = cursor.getColumnIndex(projection[0]);
                //Get Image path from this
                selectedImagePath = cursor.getString(column_index);
                FINAL_PATH=selectedImagePath;
                cursor.close();
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                if (bitmap!=null) {
                    int width = 512;
                    // The width is fixed at 512 and the height keeps the aspect ratio. For
                    // example, 2000x3000 gives 3000*(512/2000) = 768, so 512x768.
                    int height = (int)(bitmap.getHeight()*(512.0/bitmap.getWidth()));
                    Bitmap scaledBitmap = Bitmap
                            .createScaledBitmap(bitmap, width,height, true);
                    // 10485760 bytes is 10 MiB, measured on the scaled bitmap in memory at four
                    // bytes per pixel. 512x768 needs 1572864 bytes and passes. The limit is
                    // reached only at a scaled height of 5120, which means a source at least ten
                    // times taller than wide.
                    if (isSizeLessThan(10485760, scaledBitmap)) {
                        img_to_be_uploaded.setImageBitmap(scaledBitmap);
                        mPresenter.onImageBitmapSet();
                    }else{
                        Toast.makeText(mActivity,"Size greater than 10 Mb, upload a smaller file",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(mActivity,"Unsupported file format !",Toast.LENGTH_LONG).show();
                }
            }
        }

        // File picker result. The path comes from the "result_file_path" extra. Only a type of
        // "application/pdf" switches the screen to the PDF preview. Any other type, empty
        // included, shows the dialog and leaves the views as they were.
        if (requestCode==3){
            if (resultCode==Activity.RESULT_OK){
                FINAL_PATH=data.getStringExtra("result_file_path");
                String named = getMimeType(new File(FINAL_PATH));
                if (!named.equals("application/pdf") || named.equals("")) {
                    new AlertDialog.Builder(mActivity).setMessage("Please select a pdf file").setPositiveButton("OK", null).create().show();
                } else {
                    mPresenter.onPdfSelected();
                }
            }
        }


    }

    void hideLabelsAndShowTextBox(){
        tv_label2.setVisibility(View.GONE);
        tv_label1.setVisibility(View.GONE);
        et_report_name.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on each click of the upload card. hidePlaceHolderViews reverses it once a file is
     * accepted.
     */
    void showLabelsAndHideTextBox(){
        tv_label1.setVisibility(View.VISIBLE);
        tv_label2.setVisibility(View.VISIBLE);
        et_report_name.setVisibility(View.GONE);
    }

    /**
     * This measures the bytes the decoded bitmap occupies, not the size of the file on disk, and
     * the comparison is strict.
     */
    private boolean isSizeLessThan(int size, Bitmap bitmap) {
        return BitmapCompat.getAllocationByteCount(bitmap) < size;
    }

    /**
     * Any exception here, such as a null cursor or a missing column, gives null: no other image
     * stands in for the captured one.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try{
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            try {
                // getColumnIndexOrThrow throws when the column is absent, and the outer catch
                // turns that into null. The finally block closes the cursor before either return.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) cursor.close();
            }
        }catch (Exception e){
            Toast.makeText(mActivity,R.string.error_something_went_wrong,Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Returns the path in the last row that the query yields, with no sort order given. The cursor
     * is closed even if reading the column throws.
     */
    private String getOriginalImagePath(){
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToLast();
            path = cursor.getString(column_index);
        } finally {
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /**
     * For example, "report.pdf" gives the extension "pdf", which maps to "application/pdf". An
     * extension that MimeTypeMap does not know gives an empty string.
     */
    public String getMimeType(File file) {
        String extension = "";
        String type = "";

        extension = getExtention(file.getName());

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (mime.hasExtension(extension)) {
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }
    /**
     * Scans backwards for the last dot and returns the text after it: "a.tar.gz" gives "gz". Index
     * 0 is never checked, so ".pdf" gives an empty string, as does a name with no dot. A trailing
     * dot, as in "file.", gives an empty string too.
     */
    private String getExtention(String s) {
        char[] c_str = s.toCharArray();
        for (int i = c_str.length - 1; i > 0; i--) {
            if (c_str[i] == '.') {
                s = s.substring(i + 1, s.length());
                return s;
            }
        }
        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed so it follows the same two-step rule. The method
        // returns true for every item.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return true ;
    }

    @Override
    public void onBackPressed() {
        // tv_label1 is GONE only while a file is shown. The first back press clears the selection,
        // and a second back press closes the screen.
        if (tv_label1.getVisibility()==View.GONE){
            hideViewsOnImageRemoved();
        }else{
            finish();
        }
    }

    @Override
    public void showUploadOptionsDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // On API 23 and up, missing permissions are requested and the camera opens here
                // only if both were already granted. After a request, onRequestPermissionsResult
                // opens it instead.
                if (options[which].equals(getString(R.string.takePhoto))) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        int cameraPermission = getPackageManager().checkPermission(Manifest.permission.CAMERA, mActivity.getPackageName());
                        int storagePermission = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity.getPackageName());
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
                            checkPermissionsForMarshMallow(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
                        }
                        if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED)
                            openCameraActivity();
                    }else {
                        openCameraActivity();
                    }

                } else if (options[which].equals(getString(R.string.uploadFromGallery))) {
                    if (Build.VERSION.SDK_INT >= 23){
                        int galleryPermission=getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,mActivity.getPackageName());
                        if (galleryPermission!=PackageManager.PERMISSION_GRANTED){
                            // READ_EXTERNAL_STORAGE is missing in this branch, so it comes first
                            // among the requested permissions. grantResults[0] in the handler
                            // therefore refers to it.
                            checkPermissionsForMarshMallow(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},GALLERY_PERMISSION);
                        }else{
                            openGallery();
                        }
                    }else{
                        openGallery();
                    }

                }else if (options[which].equals(getString(R.string.uploadPdf))) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        int readExternalPermission = getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity.getPackageName());
                        int writeExternalPermission = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity.getPackageName());
                        if (readExternalPermission == PackageManager.PERMISSION_GRANTED && writeExternalPermission == PackageManager.PERMISSION_GRANTED) {
                            openPdfCamera();
                        } else {
                            checkPermissionsForMarshMallow(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PDF_PERMISSION);
                        }
                    }else{
                        openPdfCamera();
                    }
                }
                // Runs after every choice, cancel included.
                dialog.dismiss();
            }
        }).setTitle("Upload Image").create().show();
    }

    @Override
    public void openCameraActivity() {
        // The MediaStore row is inserted first and passed as EXTRA_OUTPUT, so the camera saves the
        // full-size image there instead of only returning a thumbnail.
        Intent photoCaptureIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image File name"+new Random().nextInt(198989) +"111");
        capturedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedUri);
        startActivityForResult(photoCaptureIntent,1);
    }

    @Override
    public void openGallery() {
        // The result returns with code 2 and a content URI of the chosen image.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    @Override
    public void openPdfCamera() {
        // The library returns with code 3 and the chosen path under "result_file_path".
        new MaterialFilePicker()
                .withActivity(mActivity)
                .withRequestCode(3)
                .start();
    }

    @Override
    public void showEditOptionsDialog() {
        final String[] options={getString(R.string.title_edit_image),getString(R.string.title_remove_file)};
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               // Entries are matched by text. Edit reopens the upload choices through the
               // presenter, and any other entry removes the file.
               if (options[i].equals(getString(R.string.title_edit_image))){
                   mPresenter.onEditButtonSelected();
               }else{
                   mPresenter.onRemoveButtonSelected();
               }
            }
        }).create().show();
    }

    @Override
    public void hideViewsOnImageRemoved() {
        img_to_be_uploaded.setImageDrawable(null);
        img_edit.setVisibility(View.GONE);
        img_placeholder.setVisibility(View.VISIBLE);
        card_upload_to_server.setVisibility(View.INVISIBLE);
        card_upload_file.setVisibility(View.VISIBLE);
        img_pdf.setVisibility(View.INVISIBLE);
        tv_pdf.setVisibility(View.INVISIBLE);
        tv_label2.setVisibility(View.VISIBLE);
        tv_label1.setVisibility(View.VISIBLE);
        et_report_name.setVisibility(View.GONE);
    }

    @Override
    public void hidePlaceHolderViews() {
        img_placeholder.setVisibility(View.INVISIBLE);
        img_edit.setVisibility(View.VISIBLE);
        card_upload_file.setVisibility(View.INVISIBLE);
        card_upload_to_server.setVisibility(View.VISIBLE);
        tv_label2.setVisibility(View.GONE);
        tv_label1.setVisibility(View.GONE);
        et_report_name.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPrescriptionUploadProgress() {
        // A new dialog is made for each upload. Back and outside touches do not close it. Cancel
        // goes through the presenter, which dismisses it and cancels the model's upload.
        progressDialog=new ProgressDialog(this,R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Uploading");
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.onUploadCancel();
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    @Override
    public void onPrescriptionUploadSuccess() {
        // The upload screen closes before the reports list opens.
        finish();
        startActivity(new Intent(mActivity,ReportsListActivity.class));
    }

    @Override
    public void showPdfViews() {
        tv_pdf.setVisibility(View.VISIBLE);
        img_pdf.setVisibility(View.VISIBLE);
        // Shows the text after the last slash. With no slash, lastIndexOf gives -1, the start is
        // 0, and the whole path is shown.
        tv_pdf.setText(FINAL_PATH.substring(FINAL_PATH.lastIndexOf("/")+1));
    }

    @Override
    public void hideProgess() {
        // Relies on showPrescriptionUploadProgress having run first, since progressDialog is only
        // assigned there.
        progressDialog.dismiss();
    }

    @Override
    public void showError() {
        // Returns early once the activity is destroyed, so no dialog is shown for a screen that no
        // longer exists.
        if (mActivity.isDestroyed())
            return;
        progressDialog.dismiss();
        HelperFunctions.displayDialog(mActivity, getString(R.string.error_something_went_wrong));
    }


    /**
     * Requests only the permissions not yet granted. If all are granted, nothing is requested and
     * no result callback follows.
     */
    public void checkPermissionsForMarshMallow(String[] permissions, int permissionCode) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(mActivity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionCode);
        }
    }

    /**
     * Show a custom dialog
     *
     * @param title       Title of dialog
     * @param msg         Message to be displayed
     * @param requestCode requestCode
     */
    private void showRequestDialog(String title, String msg, final int requestCode) {
        AlertDialog.Builder builder;
        // API 21 and up use the device-default light dialog theme. OK opens this app's system
        // settings page with the permission code as request code, which onActivityResult does not
        // act on.
        if (Build.VERSION.SDK_INT >= 21)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        else builder = new AlertDialog.Builder(this);
        builder
                .setTitle(title)
                .setMessage(msg)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result means the request was interrupted, and nothing happens. After a denial,
        // the settings dialog appears only when no rationale would be shown, as after "don't ask
        // again". Below API 23 isRationale stays false.
        boolean isRationale = false;
        if (grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Result indexes follow the order of the permissions that were actually requested, which
        // were only the missing ones. A single granted result therefore opens the camera.
        if (requestCode == CAMERA_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.length > 1) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCameraActivity();
                    } else {
                        if (Build.VERSION.SDK_INT >= 23)
                            isRationale = shouldShowRequestPermissionRationale(permissions[1]);
                        if (!isRationale)
                            showRequestDialog("Camera Permission Required", "We require permissions to use camera.Please grant camera permissions from app settings", requestCode);
                    }
                } else openCameraActivity();
            } else {
                if (Build.VERSION.SDK_INT >= 23)
                    isRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!isRationale)
                    showRequestDialog("Camera & Storage Permission Required", "We require permission to store pictures taken from your camera. Please grant  camera and external storage permissions from app settings ", requestCode);
            }
        } else if (requestCode == GALLERY_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                if (Build.VERSION.SDK_INT >= 23)
                    isRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!isRationale)
                    showRequestDialog("Storage Permission Required", "We require permission to access external storage. Please grant external storage permissions from app settings ", requestCode);            }
        } else{
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openPdfCamera();
            } else {
                if (Build.VERSION.SDK_INT >= 23)
                    isRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (!isRationale)
                    showRequestDialog("Storage Permission Required", "We require permission to access external storage. Please grant external storage permissions from app settings ", requestCode);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        // If either ReportDelegate value is null on return, a new task starts at the HomeActivity
        // class whose package is stored in preferences. If that class cannot be loaded, the
        // process exits.
        if (ReportDelegate.APP_NAME==null || ReportDelegate.APP_VERSION==null){
            try {
                Intent i = new Intent(this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE,"")+".HomeActivity"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }

        }
        super.onRestart();
    }
}
