/*
 * Drives the report module the way a user does, with each screen built from the intent its
 * predecessor started. Every test signs a user in through preferences, opens the list through
 * ReportDelegate and then clicks through rows, dialogs and pickers. Results from the file picker,
 * the gallery and the camera are fed back to the screen that asked for them. Network work runs off
 * the main thread, so waitFor keeps idling the main looper until a condition holds. Each test
 * first clears FileProvider's cached roots and registers an activity that views PDFs, because the
 * content-URI and viewer-intent checks depend on both.
 */
package com.telrerio.modules.reportmodule;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.forgetFileProviderRoots;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.installPdfViewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.telrerio.modules.reportmodule.data.Responses.ReportListResponse;
import com.telrerio.modules.reportmodule.ui.Adapter.ReportsAdapter;
import com.telrerio.modules.reportmodule.ui.FragmentReportImageViewer;
import com.telrerio.modules.reportmodule.ui.PrescriptionUploadActivity.PrescriptionUploadActivity;
import com.telrerio.modules.reportmodule.ui.ReportsListActivity;
import com.telrerio.naviahelp.MyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The jobs of the report module's own screens, entered the way a host calls it
 * (ReportDelegate), against the backend stand-in (stubs/data/report_investigations.json holds the
 * clinic's two investigations of 5550101234: a PDF and a PNG).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportModuleTest {

    /**
     * The account whose backend record holds a PDF and a PNG investigation; tests that need a
     * filled list use it.
     */
    private static final String PATIENT_WITH_FILES = "5550101234";

    /**
     * Runs before each test, so the FileProvider roots match this test's files dir and a PDF view
     * intent can always resolve.
     */
    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        installPdfViewer();
    }

    // --- jobs ---------------------------------------------------------------------------------

    @Test
    public void listShowsTheUserUploadsOrTheEmptyMessage() throws Exception {
        // The first half checks a filled list and the second half an empty one, each opened as a
        // fresh sign-in.
        ReportsListActivity list = openList(PATIENT_WITH_FILES);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // getChildCount counts only rows that are laid out, so this waits until both rows exist
        // and rowText can read them.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        assertEquals("Chest X-ray", rowText(rv, 0, R.id.investig_name));
        assertEquals("Report", rowText(rv, 0, R.id.investig_type));
        assertEquals("08-12-2025", rowText(rv, 0, R.id.investig_date));
        assertEquals("Complete blood count", rowText(rv, 1, R.id.investig_name));
        // With rows present, the empty message must stay hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty_msg).getVisibility());

        // An account with no investigations: the list never gets an adapter and shows the empty
        // message instead.
        ReportsListActivity empty = openList("5550109001");
        waitFor(() -> empty.findViewById(R.id.tv_empty_msg).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void uploadedPdfReportThenStandsInTheList() throws Exception {
        // The Report card passes its type on the started intent, and later the list row shows that
        // same type.
        PrescriptionUploadActivity upload = openUpload("5550109002", R.id.card_report);
        assertEquals("Report", upload.getIntent().getStringExtra("UPLOAD_TYPE"));

        // The PDF option opens the file picker, which hands back the tapped file's path.
        File pdf = writeFile(Environment.getExternalStorageDirectory(), "lipid_profile.pdf", "%PDF-1.4 lipid profile");
        // Tapping the upload card opens an options dialog; the PDF option starts the file picker.
        upload.findViewById(R.id.card_upload_file).performClick();
        idle();
        chooseOption(upload.getString(R.string.uploadPdf));
        Intent pickerIntent = shadowOf(upload).getNextStartedActivity();
        // The picker is built from the intent the upload screen started, and its root's first
        // child is the file list.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pickerIntent).setup().get();
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int row = indexOf(files, "lipid_profile.pdf");
        // A click on the row makes the picker set its result, which is then handed back to the
        // upload screen as Android would.
        files.performItemClick(null, row, row);
        shadowOf(upload).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The chosen file's name on the screen shows that the picked path was accepted.
        assertEquals("lipid_profile.pdf", ((TextView) upload.findViewById(R.id.tv_pdf_name)).getText().toString());

        // A number with no earlier uploads, so the reopened list holds only this report.
        ReportsListActivity relist = submitAndReopenList(upload, "Lipid profile");
        RecyclerView rv = relist.findViewById(R.id.recyclerView);
        assertEquals("Lipid profile", rowText(rv, 0, R.id.investig_name));
        assertEquals("Report", rowText(rv, 0, R.id.investig_type));
        // Opening the new row must download the same bytes that were picked.
        assertPdfOpensWith(relist, rv, 0, "%PDF-1.4 lipid profile");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the bitmap is decoded from the file, as on a phone
    public void prescriptionPickedFromTheGalleryIsUploadedAndStandsInTheList() throws Exception {
        // The Prescription card sets the upload type, which the reopened row shows as
        // Prescription.
        PrescriptionUploadActivity upload = openUpload("5550109005", R.id.card_prescription);

        // The gallery hands back a media URI whose DATA column is the picked 300x200 PNG.
        File png = new File(Environment.getExternalStorageDirectory(), "rx_scan.png");
        // Creates the external storage directory before the PNG is written into it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The URI the gallery returns; the screen must resolve it to a file path through the
        // content resolver.
        Uri picked = Uri.parse("content://gallery.example/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        row.setResults(new Object[][] {{png.getAbsolutePath()}});
        // Queries for this URI return the one-row cursor, so the DATA column yields the PNG's
        // path.
        shadowOf(upload.getApplicationContext().getContentResolver()).setCursor(picked, row);
        upload.findViewById(R.id.card_upload_file).performClick();
        idle();
        chooseOption(upload.getString(R.string.uploadFromGallery));
        Intent gallery = shadowOf(upload).getNextStartedActivity();
        // The gallery option is an ACTION_PICK, and its result carries the picked URI as the
        // intent data.
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // A drawable on the preview proves the URI was resolved and the file decoded.
        assertNotNull(((ImageView) upload.findViewById(R.id.img_prescription)).getDrawable());

        RecyclerView rv = submitAndReopenList(upload, "Fever prescription").findViewById(R.id.recyclerView);
        assertEquals("Fever prescription", rowText(rv, 0, R.id.investig_name));
        assertEquals("Prescription", rowText(rv, 0, R.id.investig_type));
    }

    @Test
    public void pdfOpensInAViewerThroughTheFileProviderAndAnImageInTheViewer() throws Exception {
        // Row 0 is the image and row 1 the PDF in this account's list.
        ReportsListActivity list = openList(PATIENT_WITH_FILES);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 2);

        assertPdfOpensWith(list, rv, 1, "%PDF-1.4");

        // An image row opens the in-app viewer as a fragment in the placeholder instead of
        // starting an activity.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Fragment viewer = list.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        assertTrue(viewer instanceof FragmentReportImageViewer);
        ImageView image = viewer.getView().findViewById(R.id.image_report);
        // The image loads asynchronously, and the progress bar must be gone once it has.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, viewer.getView().findViewById(R.id.progressBar).getVisibility());
        // The back button removes the viewer, leaving the placeholder empty.
        viewer.getView().findViewById(R.id.back_button).performClick();
        idle();
        assertNull(list.getSupportFragmentManager().findFragmentById(R.id.placeholder));
    }

    // --- rules --------------------------------------------------------------------------------

    @Test
    public void uploadRefusesANonPdfFileAndAMissingTitle() throws Exception {
        // Started directly with a Prescription type, skipping the list, since only the upload
        // screen's checks are under test.
        login("5550109003");
        PrescriptionUploadActivity upload = Robolectric.buildActivity(PrescriptionUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrescriptionUploadActivity.class)
                        .putExtra("UPLOAD_TYPE", "Prescription")).setup().get();
        File dir = Environment.getExternalStorageDirectory();

        // A non-PDF from the PDF option is refused: the done card stays hidden and the upload card
        // stays visible.
        pickPdfOption(upload, writeFile(dir, "notes.txt", "not a pdf"));
        assertEquals(View.INVISIBLE, upload.findViewById(R.id.card_upload_done).getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.card_upload_file).getVisibility());

        // An accepted PDF reveals the done card.
        pickPdfOption(upload, writeFile(dir, "prescription.pdf", "%PDF-1.4 rx"));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.card_upload_done).getVisibility());
        ((EditText) upload.findViewById(R.id.et_report_name)).setText("   ");
        // A title of only spaces counts as empty: the screen shows a toast and neither starts the
        // upload nor closes.
        upload.findViewById(R.id.card_upload_done).performClick();
        idle();
        // The message names the upload type from the intent, here Prescription, with a double
        // space before the word name.
        assertEquals("Please enter Prescription  name", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(upload.isFinishing());
    }

    @Test
    public void aRowOpensAsPdfOrImageByTheUrlPathWithoutItsQuery() throws Exception {
        // Row 0's path ends in .pdf before its query; row 1's path ends in .png although its query
        // mentions .pdf, so only the path decides.
        ReportsListActivity list = listShowing("5550109004",
                "https://uploads.example/media/1/complete_blood_count.pdf?download=1",
                "https://uploads.example/media/2/chest_xray.png?name=scan.pdf");
        RecyclerView rv = list.findViewById(R.id.recyclerView);

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // A PDF row adds no fragment; it shows a ProgressDialog while downloading and then starts
        // an ACTION_VIEW.
        assertNull(list.getSupportFragmentManager().findFragmentById(R.id.placeholder));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The PNG row opens the image viewer, so the .pdf in its query is ignored.
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.placeholder) instanceof FragmentReportImageViewer);
    }

    @Test
    public void aPdfThatCannotBeFetchedClosesItsProgressAndSaysSo() throws Exception {
        // A link the backend cannot serve, so the download fails.
        ReportsListActivity list = listShowing("5550109006", "https://uploads.example/media/404/missing.pdf");
        RecyclerView rv = list.findViewById(R.id.recyclerView);

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The progress dialog is captured before waiting; once it closes, the latest dialog is the
        // error message, and no viewer is started.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(list.getString(R.string.error_something_went_wrong),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void aPhotoLostWithItsScreenIsNotSwappedForTheStoresLastImage() throws Exception {
        // The store's newest image is an unrelated older photo, so a screen that fell back to it
        // would upload the wrong picture.
        PrescriptionUploadActivity upload = openUpload("5550109007", R.id.card_prescription);
        RoboCursor older = new RoboCursor();
        older.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        older.setResults(new Object[][] {{writeFile(Environment.getExternalStorageDirectory(), "holiday.jpg", "jpeg").getAbsolutePath()}});
        shadowOf(upload.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, older);
        upload.findViewById(R.id.card_upload_file).performClick();
        idle();
        chooseOption(upload.getString(R.string.takePhoto));
        // The camera option starts an image capture; the original screen is then dropped.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(upload).getNextStartedActivity().getAction());

        // The system reclaimed the screen while the camera was open; a new one gets the photo.
        PrescriptionUploadActivity recreated = Robolectric.buildActivity(PrescriptionUploadActivity.class, upload.getIntent()).setup().get();
        // The recreated screen receives request code 1 with no data: it must report an error
        // rather than show the store's last image.
        shadowOf(recreated).callOnActivityResult(1, Activity.RESULT_OK, null);
        idle();
        // The done card stays hidden, so nothing can be uploaded.
        assertEquals(View.INVISIBLE, recreated.findViewById(R.id.card_upload_done).getVisibility());
        assertEquals(recreated.getString(R.string.error_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    // --- helpers ------------------------------------------------------------------------------

    /** The prefs LoginActivity writes for a signed-in user. */
    private static void login(String phone) {
        // Also grants storage and camera permissions, so the pickers and the camera open without a
        // permission prompt.
        Application app = RuntimeEnvironment.getApplication();
        MyPrefs.putString(app, "auth_token", "token-" + phone);
        MyPrefs.putString(app, "for_user", "PATIENT");
        MyPrefs.putBoolean(app, "pref_registered", true);
        MyPrefs.putString(app, "phone_id", phone);
        MyPrefs.putString(app, "pref_pin", "1234");
        MyPrefs.putBoolean(app, "PREF_IS_STUDENT", false);
        MyPrefs.putString(app, "USER_PACK", "FREE");
        MyPrefs.putString(app, "pref_gender", "Male");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A host screen calls the module's public entry. */
    private static ReportsListActivity openList(String phone) {
        login(phone);
        // A bare activity plays the host; the module's entry must start ReportsListActivity from
        // it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The name given here is the one the PDF content URI's authority ends with, as
        // assertPdfOpensWith checks.
        ReportDelegate.getInstance("SampleDoctor", "1").startReportModule(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ReportsListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReportsListActivity.class, next).setup().get();
    }

    /** The list's + button, then the upload type's card in its dialog. */
    private static PrescriptionUploadActivity openUpload(String phone, int cardId) {
        ReportsListActivity list = openList(phone);
        // The + button opens a dialog of cards; the chosen card's click starts the upload screen.
        list.findViewById(R.id.fab_add).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(cardId).performClick();
        return Robolectric.buildActivity(PrescriptionUploadActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Names the chosen file and uploads it; the screen closes and reopens the list, which shows it alone. */
    private static ReportsListActivity submitAndReopenList(PrescriptionUploadActivity upload, String title) throws Exception {
        ((EditText) upload.findViewById(R.id.et_report_name)).setText(title);
        // The upload runs in the background; when it completes the screen starts the list again
        // and finishes itself.
        upload.findViewById(R.id.card_upload_done).performClick();
        waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
        assertTrue(upload.isFinishing());
        ReportsListActivity relist = Robolectric.buildActivity(ReportsListActivity.class,
                shadowOf(upload).getNextStartedActivity()).setup().get();
        RecyclerView rv = relist.findViewById(R.id.recyclerView);
        // Exactly one row, which is why callers use accounts with no earlier uploads.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 1);
        return relist;
    }

    /** Taps a PDF row: the file is downloaded and handed to a viewer as a content URI. */
    private static void assertPdfOpensWith(Activity list, RecyclerView rv, int row, String startsWith) throws Exception {
        // The PDF is downloaded asynchronously before the viewer intent is started, so the start
        // is polled for.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.telrerio.modules.provider.SampleDoctor", uri.getAuthority());
        // Without the read grant the viewer could not open the provider's URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider resolves the URI to the downloaded file.
        try (Cursor c = list.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            File file = new File(new File(list.getFilesDir(), "mydir"), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // ISO_8859_1 maps each byte to one character, so the prefix check compares the raw
            // bytes.
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(content, content.startsWith(startsWith));
            // The provider's reported size must match the file on disk.
            assertEquals(file.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // A second peek being empty means the tap started exactly one activity.
        assertNull("the viewer opens once", shadowOf(list).peekNextStartedActivity());
    }

    /**
     * Skips the picker's UI and delivers the result_file_path extra that the picker itself
     * returns.
     */
    private static void pickPdfOption(PrescriptionUploadActivity upload, File file) {
        upload.findViewById(R.id.card_upload_file).performClick();
        idle();
        chooseOption(upload.getString(R.string.uploadPdf));
        Intent picker = shadowOf(upload).getNextStartedActivity();
        assertNotNull(picker);
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", file.getAbsolutePath()));
        idle();
    }

    private static void chooseOption(String text) {
        // The options dialog is the latest dialog; an option is chosen by its label, not by
        // position.
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int i = indexOf(options, text);
        options.performItemClick(null, i, i);
        idle();
    }

    /**
     * Items are compared by their toString; an absent label throws AssertionError, so a renamed
     * option fails loudly.
     */
    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) return i;
        }
        throw new AssertionError(text + " not listed");
    }

    /** The list, once loaded, shows rows for the given report links instead. */
    private static ReportsListActivity listShowing(String phone, String... urls) throws Exception {
        // Waits for the module's own load to finish, so it cannot replace the adapter that is set
        // afterwards.
        ReportsListActivity list = openList(phone);
        waitFor(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        ArrayList<ReportListResponse.ReportItem> items = new ArrayList<>();
        for (String url : urls) items.add(item(url));
        rv.setAdapter(new ReportsAdapter(list, items, rv));
        idle();
        return list;
    }

    private static ReportListResponse.ReportItem item(String url) {
        // ReportItem is an inner class, so it needs an enclosing ReportListResponse instance.
        ReportListResponse.ReportItem item = new ReportListResponse().new ReportItem();
        // The title is the last path segment including any query, e.g. missing.pdf for the failing
        // link.
        item.setTitle(url.substring(url.lastIndexOf('/') + 1));
        item.setUpload_type("Report");
        item.setCreation_date("2025-12-01");
        item.setReportUrl(url);
        return item;
    }

    private static File writeFile(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // One byte per character, so the content read back later matches exactly.
            out.write(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return f;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        // Only laid-out rows have a holder; an unrendered position gives null and fails with an
        // exception.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks already posted to the main looper; background work needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Network calls run on background threads: idle the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 50 ms sleep, about 10 s; the final idle and assertion fail the
        // test if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
