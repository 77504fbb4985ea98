/*
 * Lets the user choose a camera photo, a gallery image or a PDF from a file picker, shows a
 * preview, and posts the file as a multipart form to a fixed upload endpoint. The picker dialog
 * checks runtime permissions first and asks for any that are missing. onRequestPermissionsResult
 * then resumes the same action once access is granted. Each source returns through
 * onActivityResult under its own request code (1, 2 or 3), which resolves a file path into
 * FINAL_PATH and swaps the capture card for the upload card. Tapping the upload card starts
 * UploadFileToServer, an AsyncTask that reads FINAL_PATH and stored credentials and, on success,
 * opens the reports list and finishes this screen.
 */
package com.telrerio.modules.reportmodule.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.modules.reportmodule.R;
import com.telrerio.modules.reportmodule.ReportDelegate;
import com.telrerio.naviahelp.Constants;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so a single onClick dispatches by view id for the
 * capture card, the upload card and the edit icon.
 */
public class ReportUploadActivity extends AppCompatActivity implements View.OnClickListener {
    Resources resources;
    ImageView img_to_be_uploaded, img_pdf;
    // Captured image URI
    Uri mCapturedImageURI;
    /**
     * Shared state between picking and uploading: each onActivityResult branch overwrites it, and
     * the upload task reads it only when it runs, so the most recently chosen file is the one
     * sent. It can become null when the camera path lookup fails.
     */
    String FINAL_PATH = "";
    /**
     * Permission request codes 10 to 12 are kept apart from the activity request codes 1 to 3, so
     * a result coming back from the settings screen under one of these codes matches no branch in
     * onActivityResult.
     */
    private static final int CAMERA_PERMISSION = 10;
    private static final int GALLERY_PERMISSION = 11;
    private static final int PDF_PERMISSION = 12;
    ImageView img_placeholder;
    /**
     * Labels for the source picker. selectFromAlertDialog compares the tapped label against the
     * same string resources, so this array and those checks must use matching resources.
     */
    String[] options;
    CardView card_capture_image, card_upload_image;
    ImageView img_edit;
    TextView tv_msg1, tv_msg2, tv_pdf;
    TextView pdf_file_name_tv;
    Activity mActivity;
    ImageView pdf_img;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        resources = getResources();
        // The order here sets the order of rows in the picker dialog; the cancel entry matches no
        // branch there and only dismisses the dialog.
        options = new String[]{resources.getString(R.string.takePhoto), resources.getString(R.string.uploadFromGallery),
                resources.getString(R.string.uploadPdf), resources.getString(R.string.cancel)};
        mActivity = this;
        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Upload Report");

        setSupportActionBar(toolbar);
        // Enables the toolbar back arrow, which onOptionsItemSelected handles as android.R.id.home
        // by finishing the activity.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        img_to_be_uploaded = findViewById(R.id.img_main);
        img_placeholder = findViewById(R.id.img_placeholder);
        card_capture_image = findViewById(R.id.upload_card);
        card_upload_image = findViewById(R.id.card_upload_done);
        img_edit = findViewById(R.id.img_edit);
        tv_msg1 = findViewById(R.id.textView72);
        tv_msg2 = findViewById(R.id.textView73);
        img_pdf = findViewById(R.id.img_pdf);
        tv_pdf = findViewById(R.id.tv_pdf_name);
        Typeface typeFace = FontCache.getTypeFace("BarlowSemiBold.otf", mActivity);
        tv_msg1.setTypeface(typeFace);
        tv_msg2.setTypeface(typeFace);
        // Only these three views get the shared listener; onClick tells them apart by id.
        card_capture_image.setOnClickListener(this);
        img_edit.setOnClickListener(this);
        card_upload_image.setOnClickListener(this);
    }
    /*UPLOAD*/
    UploadFileToServer uploadFileToServer;

    /**
     * Builds a title from a random number: nextInt(92222) gives 0 to 92221, so i = 405 yields
     * "report405111". The task is started at once and takes the file from FINAL_PATH when it runs.
     */
    private void uploadAsReport() {
        String documentType = "Report";
        Random random = new Random();
        int i = random.nextInt(92222);
        String title = "report" + i + "111";
        long time = System.currentTimeMillis();
        String URL = "https://uploads.example/api/investigations/";
        uploadFileToServer = new UploadFileToServer(mActivity, documentType, URL, title, time);
        uploadFileToServer.execute();
    }
    /**
     * Same as uploadAsReport except for the document type and the title prefix, for example
     * "prescription405111".
     */
    private void uploadAsPrescription() {
        String documentType = "Prescription";
        Random random = new Random();
        int i = random.nextInt(92222);
        String title = "prescription" + i + "111";
        long time = System.currentTimeMillis();
        String URL = "https://uploads.example/api/investigations/";
        uploadFileToServer = new UploadFileToServer(mActivity, documentType, URL, title, time);
        uploadFileToServer.execute();
    }

    /**
     * Offers "Report" or "Prescription"; which row is tapped decides the documentType form field
     * sent to the server.
     */
    private void displayOptionsDocumentType() {
        final String documentOptions[]={"Report","Prescription"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(documentOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(documentOptions[which].equals("Report")){
                    uploadAsReport();

                }else if(documentOptions[which].equals("Prescription")){
                    uploadAsPrescription();

                }
            }
        });
        AlertDialog dialog = builder.setTitle("Upload as").create();
        dialog.show();
    }
    @Override
    public void onClick(View v) {

        // The capture card opens the source picker. The upload card sends the current FINAL_PATH
        // as a report. The edit icon offers removal or re-selection.
        if (v.getId() == R.id.upload_card) {
            selectFromAlertDialog();
        } else if (v.getId() == R.id.card_upload_done) {
            uploadAsReport();
        } else if (v.getId() == R.id.img_edit) {
            displayOptionsEdit();
        }
    }

    void displayOptionsEdit() {
        final String editOptions[] = {
                "Remove image", "Edit Image"
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(editOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing restores the initial layout: the placeholder and capture card come back
                // and the upload card is hidden. FINAL_PATH keeps its old value, but the upload
                // card is no longer reachable until a new file is chosen.
                if (editOptions[which].equals("Remove image")) {
                    img_to_be_uploaded.setImageDrawable(null);
                    img_edit.setVisibility(View.GONE);
                    img_placeholder.setVisibility(View.VISIBLE);
                    card_upload_image.setVisibility(View.INVISIBLE);
                    card_capture_image.setVisibility(View.VISIBLE);
                } else {
                    // Any other choice reopens the source picker, and a new result replaces the
                    // current preview and FINAL_PATH.
                    selectFromAlertDialog();
                }
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.setTitle("Edit image").create();
        dialog.show();
    }

    //capture image or select a particular image from gallery lies here
    //resolves the constants to decide whether to launch camera or gallery;
    // based on which appropriate action is performed
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera launched by openCamera. The photo was written to
        // mCapturedImageURI, so its path is looked up from that MediaStore row rather than from
        // the result intent.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            FINAL_PATH = getRealPathFromURIlatest(mCapturedImageURI);
            try {
                // With EXTRA_OUTPUT set, the result intent may be null or carry no extras. When it
                // has extras, the camera app's small "data" preview is shown instead of the full
                // file.
                if (data == null || data.getExtras() == null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(FINAL_PATH);
                    // Produces a centre-cropped, scaled image of 3000 by 3000 pixels for the
                    // preview. If decodeFile returned null, the exception is caught below and the
                    // preview stays empty.
                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 3000, 3000);
                    img_to_be_uploaded.setImageBitmap(ThumbImage);
                } else {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    img_to_be_uploaded.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The upload card is shown only when a path was found and a preview was set. A failed
            // lookup or a failed decode leaves the capture card in place.
            if (FINAL_PATH != null && img_to_be_uploaded.getDrawable() != null) {
                img_placeholder.setVisibility(View.INVISIBLE);
                img_edit.setVisibility(View.VISIBLE);
                card_upload_image.setVisibility(View.VISIBLE);
                card_capture_image.setVisibility(View.INVISIBLE);
            }
        }
        // Request code 2 is the gallery picker. The picked content URI is resolved to a file path
        // through the MediaStore DATA column, and that path becomes FINAL_PATH before the image is
        // decoded.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getApplicationContext().getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePath[0]);
            final String img_path = c.getString(columnIndex);
            FINAL_PATH = img_path;
            c.close();
            // A null bitmap means the file could not be decoded as an image, which leads to the
            // unsupported-format toast below.
            Bitmap bt = BitmapFactory.decodeFile(img_path);
            if (bt != null) {
                double y = bt.getHeight();
                double x = bt.getWidth();
                int targetWidth = 512;

                // The preview is scaled to a width of 512 pixels, keeping the aspect ratio.
                // Dividing an int by a double gives a fractional scale: a 2048×1536 image gives
                // scale 0.25 and a target height of 384.
                double scale = targetWidth / x;

                int targetHeight = (int) (y * scale);

                Bitmap result = Bitmap.createScaledBitmap(bt, targetWidth, targetHeight, true);
                // 10485760 is 10 × 1024 × 1024, the 10 MB of the toast. The test is on the scaled
                // bitmap's in-memory allocation: at four bytes per pixel, 512×384 takes 786,432
                // bytes and passes.
                if (isSizeLessThan(10485760, result)) {
                    img_to_be_uploaded.setImageBitmap(result);
                    img_to_be_uploaded.setImageBitmap(result);
                    if (img_to_be_uploaded.getDrawable() != null) {
                        img_placeholder.setVisibility(View.INVISIBLE);
                        img_edit.setVisibility(View.VISIBLE);
                        card_upload_image.setVisibility(View.VISIBLE);
                        card_capture_image.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(mActivity, "Size greater than 10 Mb, upload a smaller file", Toast.LENGTH_LONG).show();
                }


            } else {
                Toast.makeText(mActivity, "Unsupported file format !", Toast.LENGTH_LONG).show();
            }

        }
        // Request code 3 is the material file picker started by selectPDF. The library returns a
        // plain file path, not a content URI, under the "result_file_path" extra.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Get the file path
            // This is the selected file returned by material file picker
            String mFilePath = data.getStringExtra("result_file_path");
            FINAL_PATH = mFilePath;
            // The MIME type comes only from the file name's extension, so a file named "lab.pdf"
            // passes whatever its content, and a name with no extension gives "" and is rejected.
            String fileType = getMimeType(new File(mFilePath));
            if (fileType.equals("application/pdf") && !fileType.equals("")) {
                img_placeholder.setVisibility(View.INVISIBLE);
                tv_pdf.setVisibility(View.VISIBLE);
                img_pdf.setVisibility(View.VISIBLE);
                // Shows only the part after the last slash: "/storage/docs/lab.pdf" becomes
                // "lab.pdf". With no slash, lastIndexOf returns -1 and the whole path is shown.
                tv_pdf.setText(FINAL_PATH.substring(FINAL_PATH.lastIndexOf("/") + 1));
                card_upload_image.setVisibility(View.VISIBLE);
                card_capture_image.setVisibility(View.INVISIBLE);
            } else {
                // A non-PDF choice still leaves FINAL_PATH set to that file; only the upload card
                // stays hidden.
                new AlertDialog.Builder(mActivity)
                        .setMessage("Please select a pdf file")
                        .setPositiveButton("OK", null)
                        .create()
                        .show();
            }
        }
        // Called after every branch, including request codes 10 to 12 coming back from the
        // settings screen, which match none of the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares the bitmap's allocated byte count, not the file size on disk, against max. The
     * comparison is strict, so exactly max bytes fails.
     */
    private boolean isSizeLessThan(int max, Bitmap bitmap) {
        int kBytes = BitmapCompat.getAllocationByteCount(bitmap);
        boolean bol = kBytes < max;
        return bol;
    }

    /**
     * Reads the MediaStore DATA column of the given URI's first row. Any exception, such as a null
     * cursor or a missing row, shows a toast and returns null instead of a path.
     */
    public String getRealPathFromURIlatest(Uri contentUri) {
        String path = "";
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            // The captured photo's row can't be read, e.g. a null cursor. No other image stands in
            // for it: the path is null and the upload card stays hidden.
            Toast.makeText(mActivity, R.string.error_something_went_wrong, Toast.LENGTH_LONG).show();
            path = null;
        }
        return path;
    }

    // Falls back to the most recent entry in the external image store
    private String getOriginalImagePath() {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToLast();
        return cursor.getString(columnIndex);
    }

    /**
     * Looks up the MIME type from the extension through Android's MimeTypeMap. An unknown or empty
     * extension returns "", never null.
     */
    public String getMimeType(File file)
    {
        String filename=file.getName();
        ///Obtains the MimeType by obtaining the extension of the File ///
        String extention = getExtention(filename);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if(mime.hasExtension(extention))
            return mime.getMimeTypeFromExtension(extention);
        return "";
    }
    /**
     * Scans backwards for the last dot, so "scan.v2.pdf" gives "pdf". The loop stops before index
     * 0, so a leading dot alone, as in ".pdf", counts as no extension and yields "".
     */
    private String getExtention(String filename) {
        char[] a = filename.toCharArray();
        for(int x= a.length-1;x>0;x--)
        {
            if(a[x]=='.')
            {
                return filename.substring(x+1,filename.length());
            }
        }
        return "";
    }
    /**
     * Formats the epoch milliseconds as yyyy-MM-dd in the device's default time zone, so the same
     * instant can give different dates on devices in different zones.
     */
    public String getDateinString(long time) {
        Date date = new Date(time);
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        return sdf.format(date);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled, but true is returned for every item, so no menu selection
        // is passed on to other handlers.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Requests only the permissions not yet granted, in the order given. The grantResults array
     * later received therefore has as many entries as were missing, not as many as were passed in.
     * If nothing is missing, no request is made and no callback follows.
     */
    public void checkPermissionsForMarshMallow(String permissions[], int permission_type_RequestCode) {
        ArrayList<String> Permission_Required = new ArrayList<>();
        for (String ob : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, ob) != PackageManager.PERMISSION_GRANTED) {
                Permission_Required.add(ob);
            }
        }
        if (!Permission_Required.isEmpty()) {
            ActivityCompat.requestPermissions(mActivity, Permission_Required.toArray(new String[Permission_Required.size()]), permission_type_RequestCode);
        }
    }

    /**
     * Inserts an empty MediaStore image row first and passes its URI as EXTRA_OUTPUT, so the
     * camera writes the full photo there. mCapturedImageURI must be set before the camera returns,
     * because onActivityResult code 1 resolves it to a path.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Random random = new Random();
        int i = random.nextInt(198989);
        // Random suffix on the title, for example i = 7 gives "Image File name7111". The title
        // only labels the MediaStore row.
        String title = "Image File name" + i + "111";
        //use standard intent to capture an image
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        //we will handle the returned data in onActivityResult
        mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        startActivityForResult(cameraIntent, 1);
    }

    private void openGallery() {
        // ACTION_PICK on the external image collection returns a content URI, which
        // onActivityResult code 2 turns into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }


    /**
     * Launches the material file picker under request code 3. The chosen path comes back through
     * onActivityResult, not through a return value.
     */
    private void selectPDF() {
        new MaterialFilePicker()
                .withActivity(mActivity)
                .withRequestCode(3)
                .start();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean showRationale;
        // The camera request asks for CAMERA and WRITE_EXTERNAL_STORAGE but sends only the missing
        // ones. So grantResults can hold one entry, in which case the camera opens on that single
        // grant, or two entries, in which case both must be granted.
        if (requestCode == CAMERA_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.length > 1) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        // shouldShowRequestPermissionRationale exists only from API 23. When it
                        // reports no rationale to show, which includes a denial marked not to ask
                        // again, the user is pointed to the app settings instead.
                        if (Build.VERSION.SDK_INT >= 23) {
                            showRationale = shouldShowRequestPermissionRationale(permissions[1]);
                        } else {
                            showRationale = false;
                        }
                        if (!showRationale) {
                            showRequestDialog("Camera Permission Required", "We require permissions to use camera.Please grant camera permissions from app settings", requestCode);
                        }
                    }
                } else {
                    openCamera();
                }
            } else {
                // The first permission in the request was denied. The settings dialog appears
                // under the same no-rationale rule as above.
                if (Build.VERSION.SDK_INT >= 23) {
                    showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    showRationale = false;
                }
                if (!showRationale) {
                    showRequestDialog("Camera & Storage Permission Required", "We require permission to store pictures taken from your camera. Please grant  camera and external storage permissions from app settings ", requestCode);
                }
            }
        } else if (requestCode == GALLERY_PERMISSION) {
            // The gallery request is made only when READ_EXTERNAL_STORAGE is missing, and it is
            // listed first, so grantResults[0] is always its result. The CAMERA entry, if present,
            // is ignored.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    showRationale = false;
                }
                if (!showRationale) {
                    showRequestDialog("Storage Permission Required", "We require permission to access external storage. Please grant external storage permissions from app settings ", requestCode);
                }
            }
        } else {
            // Any other code is treated as the PDF request. grantResults[0] is the first
            // permission that was still missing, which is READ_EXTERNAL_STORAGE when that was
            // missing and WRITE_EXTERNAL_STORAGE otherwise.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                selectPDF();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                } else {
                    showRationale = false;
                }
                if (!showRationale) {
                    showRequestDialog("Storage Permission Required", "We require permission to access external storage. Please grant external storage permissions from app settings ", requestCode);
                }
            }
        }
        // Passed on after handling so fragments and support-library code still get the callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows a dialog whose single button opens this app's system settings page. The permission
     * request code is reused as the activity request code, so the return lands in
     * onActivityResult, matches no branch there, and the user must pick the source again.
     */
    private void showRequestDialog(String title, String message, final int requestCode) {
        AlertDialog.Builder builder;
        // From API 21 a light device-default dialog theme with a minimum width is used; older
        // versions get the builder's default theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, requestCode);
                    }
                })

                .show();
    }


    private void selectFromAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals(resources.getString(R.string.takePhoto))) {
                    // Below API 23 permissions are granted at install time, so each source opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int check1 = getPackageManager().checkPermission(Manifest.permission.CAMERA, mActivity.getPackageName());
                        int check2 = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity.getPackageName());
                        // If either camera permission is missing, a request goes out and the
                        // camera opens later from onRequestPermissionsResult. The next check is
                        // then false, so the camera is never opened twice.
                        if (check1 != PackageManager.PERMISSION_GRANTED || check2 != PackageManager.PERMISSION_GRANTED) {
                            checkPermissionsForMarshMallow(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION);
                        }
                        if (check1 == PackageManager.PERMISSION_GRANTED && check2 == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        }
                    } else {
                        openCamera();
                    }
                } else if (options[which].equals(resources.getString(R.string.uploadFromGallery))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int check1 = getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity.getPackageName());
                        if (check1 != PackageManager.PERMISSION_GRANTED) {
                            // The request includes CAMERA even though only the read permission is
                            // checked. checkPermissionsForMarshMallow drops CAMERA if it is
                            // already granted.
                            checkPermissionsForMarshMallow(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, GALLERY_PERMISSION);
                        } else {
                            openGallery();
                        }
                    } else {
                        openGallery();
                    }
                } else if (options[which].equals(resources.getString(R.string.uploadPdf))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        int check1 = getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity.getPackageName());
                        int check2 = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity.getPackageName());
                        // Both storage permissions must already be granted to open the picker now.
                        // Otherwise the missing ones from READ, WRITE and CAMERA are requested,
                        // and the picker opens from the permission callback.
                        if (check1 == PackageManager.PERMISSION_GRANTED && check2 == PackageManager.PERMISSION_GRANTED) {
                            selectPDF();
                        } else {
                            checkPermissionsForMarshMallow(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PDF_PERMISSION);
                        }
                    } else {
                        selectPDF();
                    }
                }
                // Dismissed for every choice, including cancel, which matches none of the branches
                // above.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.setTitle("Upload Image").create();
        dialog.show();
    }
    @Override
    protected void onRestart() {
        // The upload sends both values as request headers. If either is unset when the activity
        // returns to the foreground, a new task is started at the home activity of the package
        // name stored in preferences.
        if (ReportDelegate.APP_NAME == null || ReportDelegate.APP_VERSION == null) {
            try {
                // The class name is built as the stored package name plus ".HomeActivity". If that
                // class does not exist, the process exits.
                Intent intent = new Intent(this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity"));
                // CLEAR_TASK together with NEW_TASK removes this activity and everything else in
                // the task before the home activity starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
        super.onRestart();
    }

    /**
     * Inner, non-static class, so it reads the outer activity's FINAL_PATH, mActivity and helpers
     * directly. It always passes null as its result, and the screen change on success happens
     * inside doInBackground.
     */
    public class UploadFileToServer extends AsyncTask<String, Void, JSONObject> {

        Context contex;
        String URL;
        String title;
        long time;
        String documentType;
        ProgressDialog dialog;
        Uri pathuri;

        /**
         * Stores what the request needs. The URL and title come from uploadAsReport or
         * uploadAsPrescription.
         */
        public UploadFileToServer(Context context, String documentType, String URL, String title, long time) {
            this.contex = context;
            this.URL = URL;
            this.title = title;
            this.time = time;
            this.documentType = documentType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal progress dialog for the length of the request. Its Cancel button calls
            // cancel(true) on the task stored in the outer field, which interrupts the task, and
            // onPostExecute then does not run, so the button dismisses the dialog itself.
            dialog = ProgressDialog.show(mActivity, null, "Uploading. Please Wait ");
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadFileToServer.cancel(true);
                    dialog.dismiss();
                }
            });
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            // FINAL_PATH is read here, when the task runs, not when the task was created.
            File file = new File(FINAL_PATH);
            String fileType = getMimeType(file);
            // The phone_id and auth_token values are read from preferences; a missing key gives an
            // empty string, which is still sent.
            String userName = MyPrefs.getString(mActivity, "phone_id", "");
            String auth = MyPrefs.getString(mActivity, "auth_token", "");
            // The file part is typed with the extension-based MIME type, for example
            // "application/pdf" for "lab.pdf".
            RequestBody fileBody = RequestBody.create(MediaType.parse(fileType), file);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Form fields: document type, user, the file under its own name after the last slash,
            // title, and the current time both as epoch milliseconds and as a yyyy-MM-dd date in
            // the default time zone.
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("type", documentType)
                    .addFormDataPart("user", userName)
                    .addFormDataPart("uploaded_file",
                            FINAL_PATH.substring(FINAL_PATH.lastIndexOf("/") + 1), fileBody)
                    .addFormDataPart("title", title)
                    .addFormDataPart("creation_time", String.valueOf(System.currentTimeMillis()))
                    .addFormDataPart("creation_date", dateFormat.format(new Date(System.currentTimeMillis())))
                    .build();
            // Each header is taken from shared values: app name and version from the report
            // delegate, the auth token and user from preferences, and the debug flag from
            // Constants.
            Request request = new Request.Builder()
                    .url(URL)
                    .post(multipartBody)
                    .addHeader("Content-type", "multipart/form-data")
                    .addHeader("x-appname", ReportDelegate.APP_NAME)
                    .addHeader("x-apptype", "android")
                    .addHeader("x-appversion", ReportDelegate.APP_VERSION)
                    .addHeader("Authentication-Token", auth)
                    .addHeader("x-debug", String.valueOf(Constants.DEBUG_STATUS))
                    .addHeader("x-username", userName)
                    .addHeader("x-usertype", "PATIENT")
                    .build();
            try {
                // A synchronous call on the background thread, through the shared OkHttp client
                // held by the client manager.
                Response response = OkhttpClientManager.getClient().newCall(request).execute();
                // For status 550 the body is neither read nor parsed, and the progress dialog is
                // closed by onPostExecute.
                if (response.code() != 550) {
                    if (response.isSuccessful()) {

                        // The body is parsed as JSON before moving on. A parse failure throws,
                        // lands in the catch below, and leaves this screen open.
                        String jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Intent intent = new Intent(mActivity, ReportsListActivity.class);

                        // On success the reports list is opened and this activity finishes, so the
                        // user does not come back to the upload screen with the back button.
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                    if (!response.isSuccessful()) {
                        dialog.dismiss();
                    }
                }
                response.close();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);

            // Dismisses the dialog again after every path that was not cancelled. On success this
            // runs after finish() has already been called.
            dialog.dismiss();

        }

    }
}
