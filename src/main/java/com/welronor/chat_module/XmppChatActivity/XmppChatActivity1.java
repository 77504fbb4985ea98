/*
 * Runs a one-to-one chat screen between the local user, keyed by the phone_id preference, and the
 * contact whose number arrives as DOCTOR_NO, over the XMPP connection that
 * XmppMessagingReceivingService holds in a static field. On start it loads stored history for that
 * contact on a background task, and while resumed it listens for local "NEW MESSAGE" broadcasts
 * and appends those sent by the same contact. Each sent text or attachment becomes two stanzas:
 * one straight to the contact, and a copy to a relay account that carries the real receiver and
 * the sender type. Each sent item is also added to the list and saved through XmppChatPrefs.
 * Attachments pass through a bottom sheet, a runtime-permission check and a camera, gallery or
 * file picker, then an OkHttp multipart upload run with RxJava, whose returned file path is sent
 * as a JSON message body; the attachmentType and attachmentFile fields carry state between these
 * steps.
 */
package com.welronor.chat_module.XmppChatActivity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welronor.chat_module.AttachmentItem;
import com.welronor.chat_module.FileInfoItem;
import com.welronor.chat_module.FilePathFetcher;
import com.welronor.chat_module.MessageItem;
import com.welronor.chat_module.R;
import com.welronor.chat_module.XmppChatDelegate;
import com.welronor.chat_module.XmppChatPrefs;
import com.welronor.chat_module.XmppMessagingReceivingService;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import es.dmoral.toasty.Toasty;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class XmppChatActivity1 extends AppCompatActivity implements View.OnClickListener {

    EditText et_message;
    ImageButton btn_send;
    RecyclerView recyclerView;
    /**
     * Backing list for the adapter, shared by the broadcast receiver, both send paths and the
     * history task; all of them touch it from the UI thread, since doInBackground builds its own
     * separate list.
     */
    ArrayList<MessageItem>arrayListMessages;
    /**
     * Stays null until the first message or the loaded history needs it, so each place that adds a
     * row either creates it or notifies the existing one.
     */
    ChatMessagesAdapter messagesAdapter;
    ImageView img_empty;
    /**
     * doctor_no is matched against each broadcast's SENDER, and it also builds the chat address,
     * the prefs key and the upload's receiver field.
     */
    String doctor_name,doctor_no;
    XmppChatPrefs xmppChatPrefs1;
    TextView tv_empty;
    Typeface typeface;
    /**
     * Both chats are created in onCreate from the service's shared connection; chat_telrerio
     * points at the relay account and chat_doctor at the contact.
     */
    Chat chat_doctor,chat_telrerio;
    ImageView img_btn_send;

    Activity mActivity;

    BottomSheetDialog bottomSheetDialog;
    /**
     * Activity-result codes 2, 3 and 4 are distinct from the permission request codes 11, 12 and
     * 13 used in onClick, so the two kinds of callback never share a code.
     */
    int REQUEST_CODE_IMAGE_CAMERA=2;
    int REQUEST_CODE_IMAGE_GALERY=3;
    int REQUEST_CODE_PDF=4;
    /**
     * Set by openCamera just before the camera launches, and read back in onActivityResult to find
     * the captured image.
     */
    Uri uriImageCapturedUri;
    /**
     * Holds "Image" or "Pdf". It is set in onActivityResult before an upload starts, and both
     * uploadPdf and sendAttachmentMessage read it to pick their type labels.
     */
    String attachmentType;
    /**
     * Assigned by uploadPdf on the io thread and read later in onNext on the main thread, which
     * supplies the sent message's size and name.
     */
    File attachmentFile;


    /**
     * Receives broadcasts only between onResume and onPause; onReceive runs on the main thread, so
     * it can change the list and views directly.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any MESSAGE_TYPE other than "MESSAGE" is handled as an attachment in the else
            // branch.
            if(intent.getStringExtra("MESSAGE_TYPE").equals("MESSAGE")){

                String message=intent.getStringExtra("MESSAGE");

                String time=intent.getStringExtra("TIMESTAMP");

                String from=intent.getStringExtra("SENDER");

                // Broadcasts whose SENDER differs from this screen's contact are ignored here.
                if(from.equals(doctor_no)){

                    MessageItem item=new MessageItem();

                    item.setIsMyMessage(false);
                    item.setMessageType("MESSAGE_TYPE_CHAT");
                    item.setMessage(message);
                    item.setSenderNo(from);
                    item.setTime(time);

                    arrayListMessages.add(item);

                    // The first incoming message on an empty screen creates and attaches the
                    // adapter; later ones only notify it and scroll to the new last row.
                    if(messagesAdapter==null){

                        messagesAdapter=new ChatMessagesAdapter(mActivity,arrayListMessages,doctor_no,recyclerView);

                        recyclerView.setAdapter(messagesAdapter);


                        recyclerView.scrollToPosition(arrayListMessages.size()-1);
                    }
                    else {

                        messagesAdapter.notifyDataSetChanged();

                        recyclerView.scrollToPosition(arrayListMessages.size()-1);
                    }

                    tv_empty.setVisibility(View.GONE);
                    img_empty.setVisibility(View.GONE);

                }



            }
            else {

                String dataUrl=intent.getStringExtra("DATA_URL");

                String thumbnailUrl=intent.getStringExtra("THUMBNAIL_URL");

                String attachmentSize=intent.getStringExtra("ATTACHMENT_SIZE");

                String from=intent.getStringExtra("SENDER");

                String fileName=intent.getStringExtra("DATA_URL");

               // Keeps only the text after the last "/", so "files/abc/report.pdf" becomes
               // "report.pdf". When there is no "/", lastIndexOf returns -1, the substring starts
               // at 0 and the whole string is kept.
               fileName=fileName.substring(fileName.lastIndexOf("/")+1);

               // This local variable shadows the attachmentType field, so an incoming attachment
               // leaves the type of any upload the user has in progress unchanged.
               String attachmentType=intent.getStringExtra("ATTACHMENT_TYPE");

                if(from.equals(doctor_no)){

                    MessageItem item=new MessageItem();

                    item.setIsMyMessage(false);

                    AttachmentItem attachmentItem=new AttachmentItem();

                    attachmentItem.setFileUrl(dataUrl);

                    attachmentItem.setFileSize(attachmentSize);

                    // Only "MESSAGE_TYPE_IMAGE" gets a thumbnail URL; any other attachment type is
                    // shown as a PDF.
                    if(attachmentType.equals("MESSAGE_TYPE_IMAGE")){

                        attachmentItem.setThumbnailUrl(thumbnailUrl);
                        attachmentItem.setFileName(fileName);
                        attachmentItem.setFileSize(attachmentSize);

                        item.setMessageType("MESSAGE_TYPE_IMAGE");
                    }
                    else {

                        attachmentItem.setFileName(fileName);
                        attachmentItem.setFileSize(attachmentSize);

                        item.setMessageType("MESSAGE_TYPE_PDF");
                    }

                    item.setAttachmentItem(attachmentItem);

                    item.setSenderNo(from);

                    arrayListMessages.add(item);

                    // For attachments the adapter is always rebuilt over the list, rather than
                    // notifying the existing one.
                    messagesAdapter=new ChatMessagesAdapter(mActivity,arrayListMessages,doctor_no,recyclerView);

                        recyclerView.setAdapter(messagesAdapter);

                        recyclerView.scrollToPosition(arrayListMessages.size()-1);

                        img_empty.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.GONE);

                }



            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_center);


        mActivity=this;
        // Both extras come from the launching intent; doctor_no must be present, because the chat
        // address and every SENDER comparison depend on it.
        doctor_name=getIntent().getStringExtra("DOCTOR_NAME");
        doctor_no=getIntent().getStringExtra("DOCTOR_NO");


        Toolbar toolbar_message=(Toolbar)findViewById(R.id.toolbar_message);

        toolbar_message.setTitle(doctor_name);

        setSupportActionBar(toolbar_message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Applies the bold font to the toolbar title; the body views use the semibold face loaded
        // below.
        HelperFunctions.changeToolbarTitle(toolbar_message,"BarlowBold.otf");


        tv_empty=(TextView)findViewById(R.id.tv_empty);
        img_empty=(ImageView)findViewById(R.id.empty_img);

        et_message=(EditText)findViewById(R.id.et_message);

        recyclerView=(RecyclerView)findViewById(R.id.listview_message);

        LinearLayoutManager llm=new LinearLayoutManager(mActivity);

        recyclerView.setLayoutManager(llm);

        // Fixed size tells RecyclerView that content changes don't resize the view itself, which
        // saves layout passes as rows are added.
        recyclerView.setHasFixedSize(true);

        typeface=Typeface.createFromAsset(getAssets(),"BarlowSemiBold.otf");

        tv_empty.setTypeface(typeface);

        et_message.setTypeface(typeface);

        arrayListMessages=new ArrayList<>();

        // Both chats use the connection stored statically by the service, so the service must have
        // created it before this screen opens.
        ChatManager chatManager1=ChatManager.getInstanceFor(XmppMessagingReceivingService.xmppConnection);

        chat_telrerio=chatManager1.createChat("relay@chat.example");

        ChatManager chatManager2=ChatManager.getInstanceFor(XmppMessagingReceivingService.xmppConnection);

        // Prefixing doctor_no onto the chat domain gives the contact's address; the same address
        // is repeated inside each relay payload.
        chat_doctor=chatManager2.createChat(doctor_no+"@chat.example");

        ImageView img_attachment=(ImageView)findViewById(R.id.img_attachment);
        img_attachment.setOnClickListener(this);

        img_btn_send=(ImageView)findViewById(R.id.img_btn_send);

        img_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Blank input sends nothing and changes no state.
                    if (TextUtils.isEmpty(et_message.getText().toString())) {

                        return;
                    }

                    // Sending needs an authenticated, connected session. Otherwise the else branch
                    // shows a toast and queues work on the service, and nothing is sent or stored.
                    if (XmppMessagingReceivingService.xmppConnection.isAuthenticated() && XmppMessagingReceivingService.xmppConnection.isConnected()) {



                        String message = et_message.getText().toString();

                        // The data-time extension carries the send time. The same element object
                        // goes on both the direct message and the relay copy.
                        DefaultExtensionElement element = new DefaultExtensionElement("data-time", "urn:xmpp:data_time");
                        element.setValue("time", HelperFunctions.convertLongToDate(System.currentTimeMillis(), 2));

                        Message msg = new Message();
                        msg.setBody(message);


                        msg.addExtension(element);

                        // Copy for the relay account, carrying the real receiver and the sender type
                        Message message1 = new Message();
                        DefaultExtensionElement element1 = new DefaultExtensionElement("data", "urn:xmpp:data");
                        element1.setValue("actual_receiver", doctor_no + "@chat.example");
                        DefaultExtensionElement element3 = new DefaultExtensionElement("data-user_type", "urn:xmpp:data_user_type");
                        element3.setValue("user_type", "patient");
                        ArrayList<ExtensionElement> arrayList = new ArrayList<>();
                        arrayList.add(element1);
                        arrayList.add(element);
                        arrayList.add(element3);
                        message1.addExtensions(arrayList);

                        // The relay body is the text, the "#--**--#" separator, then the contact's
                        // address, "patient" and the send time, joined by commas.
                        message1.setBody(message + "#--**--#" + doctor_no + "@chat.example,patient," + HelperFunctions.convertLongToDatetime(System.currentTimeMillis()));

                        // The direct send happens first. If it throws, the catch shows the
                        // connection toast and skips the relay copy, the list entry and the saved
                        // copy.
                        chat_doctor.sendMessage(msg);

                        chat_telrerio.sendMessage(message1);

                        // The input is cleared only after both sends have returned without
                        // throwing.
                        et_message.setText("");

                        MessageItem messageItem = new MessageItem();
                        messageItem.setIsMyMessage(true);
                        messageItem.setTime(HelperFunctions.convertLongToDate(System.currentTimeMillis(), 2));
                        messageItem.setLongtime(System.currentTimeMillis());
                        messageItem.setMessageType("MESSAGE_TYPE_CHAT");
                        messageItem.setMessage(message);
                        messageItem.setSenderNo(doctor_no);

                        arrayListMessages.add(messageItem);

                        // The first message on an empty screen creates the adapter; later messages
                        // notify it and scroll to the newest row.
                        if (messagesAdapter == null) {

                            messagesAdapter = new ChatMessagesAdapter(mActivity,
                                    arrayListMessages, doctor_no, recyclerView);
                            recyclerView.setAdapter(messagesAdapter);
                        } else {

                            messagesAdapter.notifyDataSetChanged();

                            recyclerView.scrollToPosition(arrayListMessages.size() - 1);
                        }

                        tv_empty.setVisibility(View.GONE);

                        img_empty.setVisibility(View.GONE);

                        // phone_id is the local user's key; the history task compares each stored
                        // "from" with this same value to mark the user's own messages.
                        String userKey = MyPrefs.getString(mActivity, "phone_id", "");

                        // Saved under doctor_no with type MESSAGE_TYPE_CHAT, so
                        // GetMessagesAsyncTask finds it as plain text the next time the screen
                        // opens.
                        xmppChatPrefs1.saveMessageToPrefs(message, userKey, HelperFunctions.convertLongToDate(System.currentTimeMillis(), 2), doctor_no, "MESSAGE_TYPE_CHAT");


                    } else {

                        Toast.makeText(mActivity, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(mActivity, XmppMessagingReceivingService.class);

                        // enqueueWork hands this intent to the service as queued work instead of
                        // starting it directly.
                        XmppMessagingReceivingService.enqueueWork(mActivity, intent);

                    }
                } catch (Exception e) {

                    // Any exception thrown while building or sending lands here and shows the same
                    // toast as the offline branch.
                    e.printStackTrace();

                    Toast.makeText(mActivity, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Must be assigned before the history task starts, because doInBackground calls it; the
        // send listener uses it only later, on a click.
        xmppChatPrefs1=new XmppChatPrefs(mActivity);

        GetMessagesAsyncTask getMessagesAsyncTask=new GetMessagesAsyncTask();

        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        getMessagesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Builds the attachment bottom sheet; its three rows report back through this activity's
     * onClick.
     */
    void showAttachmentOptionsDialog(){

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sheetView = inflater.inflate(R.layout.dialog_attachment_options, null);


        RelativeLayout rl_camera=(RelativeLayout)sheetView.findViewById(R.id.rl_image_camera);
        RelativeLayout rl_gallery=(RelativeLayout)sheetView.findViewById(R.id.rl_image_gallery);
        RelativeLayout rl_pdf=(RelativeLayout)sheetView.findViewById(R.id.rl_pdf);

        rl_gallery.setOnClickListener(this);
        rl_pdf.setOnClickListener(this);
        rl_camera.setOnClickListener(this);

        bottomSheetDialog=new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(sheetView);


        View view=null;

        BottomSheetBehavior<View> bottomSheetBehavior=null;

        // After setContentView, the sheet view's parent is the dialog's bottom-sheet container,
        // which BottomSheetBehavior.from needs.
        view= (View) sheetView.getParent();

        bottomSheetBehavior= BottomSheetBehavior.from(view);

        // Peek height is in pixels, so the sheet opens showing up to 1000 pixels of its content
        // rather than a short strip.
        bottomSheetBehavior.setPeekHeight(1000);

        bottomSheetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same key is sent as the uploader's "from user" inside file_info.
        String loginKey= MyPrefs.getString(mActivity, "phone_id","");




        // Each request code is checked on its own; a result other than RESULT_OK, such as a
        // cancel, starts no upload.
        if (requestCode == REQUEST_CODE_IMAGE_GALERY && resultCode == RESULT_OK) {
            attachmentType="Image";
            // data.getData() is the picked image's content URI; it is turned into a file path
            // because uploadPdf reads the upload from a File.
            String imagePath = getGalleryImagePath(data.getData());
            uploadFileWithRx(imagePath,loginKey);

        }

        if (requestCode == REQUEST_CODE_IMAGE_CAMERA && resultCode == RESULT_OK) {
            attachmentType="Image";
            // The camera's result intent is not used, because the image was written to
            // uriImageCapturedUri, which openCamera set.
            String realPath = getRealPathFromUri(uriImageCapturedUri);
            uploadFileWithRx(realPath,loginKey);

        }

        if (requestCode == REQUEST_CODE_PDF && resultCode == RESULT_OK) {
            attachmentType="Pdf";
            // The file picker returns the chosen file's path in the "result_file_path" extra.
            String mFilePath = data.getStringExtra("result_file_path");

            File file=new File(mFilePath);

            String mimeType=FilePathFetcher.getMimeType(file);

            // A file is uploaded only when its detected type is application/pdf; any other file
            // shows a dialog and nothing is sent.
            if(mimeType.equals("application/pdf")&&!mimeType.equals("")){
                uploadFileWithRx(mFilePath,loginKey);
            }
            else {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setMessage("Please select a pdf file");


                alertDialog.setPositiveButton("OK", null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
            }

        }


    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column of the first row.
     * It returns "" when the query gives a null cursor; getColumnIndex returns -1 when the column
     * is absent.
     */
    String getGalleryImagePath(Uri uri){
        String imagePath = "";
        String[] filePath = {MediaStore.Images.Media.DATA};

        Cursor cursor = XmppChatActivity1.this.getContentResolver().query(uri, filePath, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePath[0]);
            imagePath = cursor.getString(columnIndex);
            cursor.close();
        }

        return imagePath;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Static flag in Constants: true from onResume, false from here, marking whether this chat
        // screen is in the foreground.
        Constants.isChatActivityRunning=false;

        // Pairs with the registration in onResume, so the receiver never updates the views of a
        // paused screen.
        LocalBroadcastManager.getInstance(XmppChatActivity1.this).unregisterReceiver(broadcastReceiver);
        // Every pause posts a status update for this contact to the server.
        readMessagesCall();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Constants.isChatActivityRunning=true;


        IntentFilter filter=new IntentFilter();
        // Only the "NEW MESSAGE" action reaches the receiver.
        filter.addAction("NEW MESSAGE");

        // Only this app's own message listener can reach the open chat.
        LocalBroadcastManager.getInstance(XmppChatActivity1.this).registerReceiver(broadcastReceiver,filter);

    }

    /**
     * Same lookup as getGalleryImagePath, but it returns null for a null cursor, and
     * getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is missing.
     */
    String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor =XmppChatActivity1.this.getContentResolver().query(contentUri, proj,
                null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String realPath = cursor.getString(idx);
            cursor.close();
            return realPath;
        }
        return null;
    }


    /**
     * Shows a progress dialog, runs the upload on Schedulers.io and delivers its single result to
     * the subscriber on the main thread, where the views may be touched.
     */
    void uploadFileWithRx(final String path, final String userKey){

        final ProgressDialog progressDialog=ProgressDialog.show(mActivity,"Uploading",null,false);

        DisposableSubscriber<String>disposableSubscriber=new DisposableSubscriber<String>() {
            @Override
            public void onNext(String s) {

                // Dismissed first in both onNext and onError, so the dialog closes whatever the
                // outcome.
                progressDialog.dismiss();

                if(s!=null){

                    String serverPath=null;

                    try {

                        // The server reply must be JSON holding "file_path"; a missing key or
                        // unparsable text throws into the catch and shows FAIL.
                        JSONObject jsonObject=new JSONObject(s);
                        serverPath=jsonObject.getString("file_path");

                        FileInfoItem fileInfoItem=new FileInfoItem();
                        // attachmentFile was set by uploadPdf before this result was emitted, so
                        // it refers to the file just uploaded.
                        fileInfoItem.setSize(attachmentFile.length()+"");
                        fileInfoItem.setName(attachmentFile.getName());
                        fileInfoItem.setToUser(doctor_no);

                        sendAttachmentMessage(serverPath,fileInfoItem);

                        Toasty.success(mActivity, "UPLOAD SUCCESSFUL").show();

                    }catch (Exception e){
                        e.printStackTrace();
                        HelperFunctions.displayToast(mActivity,"FAIL");
                    }
                }
                else {
                    HelperFunctions.displayToast(mActivity,"FAIL");
                }
            }

            // uploadPdf catches its own exceptions and returns null. Flowable.just then throws a
            // NullPointerException inside defer, which RxJava 2 delivers here instead of to
            // onNext.
            @Override
            public void onError(Throwable t) {

                progressDialog.dismiss();
                HelperFunctions.displayToast(mActivity,"FAIL");
            }

            @Override
            public void onComplete() {


            }
        };

        getObservable(path,userKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(disposableSubscriber);
    }

    /**
     * Makes a blocking OkHttp call, so it must run off the main thread; it is called only from
     * getObservable, which is subscribed on the io scheduler. It returns the response text on a
     * success status, and null on a failure status or any exception.
     */
    String uploadPdf(String path, String userKey, String uploadType) {

        // Removing "/api/" from the base address makes the upload path attach directly to the
        // host.
        String uploadUrl ="https://portal.example/api/".replace("/api/","")+ "/mcenter/upload/fileShare";

        attachmentFile = new File(path);

        String fileName=path.substring(path.lastIndexOf("/")+1);

        // The file part's media type comes from FilePathFetcher for this file.
        RequestBody requestBody2 = RequestBody.create(MediaType.parse(FilePathFetcher.getMimeType(attachmentFile)), attachmentFile);

        FileInfoItem fileInfoItem=new FileInfoItem();
        fileInfoItem.setFromUser(userKey);
        fileInfoItem.setName(path.substring(path.lastIndexOf("/")+1));
        fileInfoItem.setSize(attachmentFile.length()+"");

        // The upload type is always "report"; the image or pdf type comes from attachmentType, set
        // in onActivityResult.
        fileInfoItem.setUploadType("report");

        if(attachmentType.equals("Image")){
            fileInfoItem.setType("image");
        }
        else {
            fileInfoItem.setType("pdf");
        }

        fileInfoItem.setToUser(doctor_no);

        // The file_info JSON travels as a plain form field next to the file part in one multipart
        // request.
        String fileInfoJson=new Gson().toJson(fileInfoItem).toString();

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file_info", fileInfoJson )
                .addFormDataPart("file", fileName, requestBody2)
                .build();

        Request request =new Request.Builder()
                .url(uploadUrl)
                .post(requestBody)
                .build();

        try {
            Response response=OkhttpClientManager.getClient().newCall(request).execute();

            if(response.isSuccessful()){

                // body().string() reads the whole reply and closes the body; the failure branch
                // closes the response itself.
                String json=response.body().string();

                return  json;
            }
            else {
                response.close();
                return null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends an uploaded file's server path to the contact and the relay, then shows and saves it.
     * The whole method does nothing if the session is not authenticated and connected.
     */
    void sendAttachmentMessage(String serverPath,FileInfoItem myFileInfoItem){
        if (XmppMessagingReceivingService.xmppConnection.isAuthenticated() && XmppMessagingReceivingService.xmppConnection.isConnected()) {


            JSONObject object = new JSONObject();

            try {
                // These keys make up the attachment body. The history task later reads data_url
                // and data_size back from the saved copy of this JSON.
                object.put("doc_name", doctor_name);
                object.put("timestamp", System.currentTimeMillis());
                object.put("data_url", serverPath);
                object.put("thumbnail_url",myFileInfoItem.getThumbnailUrl());
                object.put("data_type",myFileInfoItem.getUploadType());
                object.put("data_size",myFileInfoItem.getSize());
            } catch (Exception e) {
                e.printStackTrace();

            }

            DefaultExtensionElement element = new DefaultExtensionElement("data-time", "urn:xmpp:data_time");
            element.setValue("time", HelperFunctions.convertLongToDatetime(System.currentTimeMillis()));




            Message message = new Message();
            message.setBody(object.toString());
            message.setTo(doctor_no + "@chat.example");
            message.setType(Message.Type.normal);



            message.addExtension(element);

           // addTo attaches a receipt request and returns the stanza id, which is later matched
           // against incoming receipts.
           String deilveryReceiptId= DeliveryReceiptRequest.addTo(message);


            try{
                // If the direct send fails, the method returns before the relay copy, the receipt
                // listener, the list entry and the saved copy.
                XmppMessagingReceivingService.xmppConnection.sendPacket(message);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(mActivity, "Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                return;
            }

            DefaultExtensionElement element1 = new DefaultExtensionElement("data", "urn:xmpp:data");
            element1.setValue("actual_receiver", doctor_no + "@chat.example");


            DefaultExtensionElement element3 = new DefaultExtensionElement("data-user_type", "urn:xmpp:data_user_type");
            element3.setValue("user_type", "patient");


            Message message1 = new Message();

            ArrayList<ExtensionElement>arrayList=new ArrayList<>();

            arrayList.add(element1);
            arrayList.add(element);
            arrayList.add(element3);

            message1.addExtensions(arrayList);


            message1.setType(Message.Type.normal);
            message1.setTo("relay@chat.example");
            // Same body layout as the text relay: the JSON body, the separator, then the address,
            // "patient" and the time, joined by commas.
            message1.setBody(object.toString()+ "#--**--#"+doctor_no + "@chat.example,patient," + HelperFunctions.convertLongToDatetime(System.currentTimeMillis()));


            try {
                // A failed relay send is only logged; the message is still shown and saved.
                XmppMessagingReceivingService.xmppConnection.sendPacket(message1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            DeliveryReceiptManager deliveryReceiptManager =DeliveryReceiptManager.getInstanceFor(XmppMessagingReceivingService.xmppConnection);

            // Registered on the connection's shared DeliveryReceiptManager. Each receipt's id (the
            // third string) is compared with this message's id; on a match the listener removes
            // itself and posts the toast through runOnUiThread, because Smack calls it off the UI
            // thread.
            deliveryReceiptManager.addReceiptReceivedListener(new ReceiptReceivedListener() {
                @Override
                public void onReceiptReceived(String s, String s1, String s2, Stanza stanza) {
                    if(deilveryReceiptId.equals(s2)){

                        deliveryReceiptManager.removeReceiptReceivedListener(this);

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(mActivity,"DELIVERY",Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            });

            MessageItem messageItem=new MessageItem();

            messageItem.setIsMyMessage(true);

            AttachmentItem attachmentItem=new AttachmentItem();

            attachmentItem.setFileName(myFileInfoItem.getName());
            attachmentItem.setFileSize(myFileInfoItem.getSize());
            attachmentItem.setFileUrl(serverPath);

            messageItem.setAttachmentItem(attachmentItem);

            // "Pdf" maps to MESSAGE_TYPE_PDF; any other value, in practice "Image", maps to
            // MESSAGE_TYPE_IMAGE.
            String messageType=attachmentType.equals("Pdf")? "MESSAGE_TYPE_PDF": "MESSAGE_TYPE_IMAGE";

            messageItem.setMessageType(messageType);

            arrayListMessages.add(messageItem);

            // Saving the JSON body means GetMessagesAsyncTask later parses it as an attachment;
            // the time is saved as a millisecond string.
            xmppChatPrefs1.saveMessageToPrefs(object.toString(), MyPrefs.getString(mActivity, "phone_id", ""),System.currentTimeMillis()+"",doctor_no,messageType);



            // The adapter is rebuilt over the list rather than notified, then the list scrolls to
            // the new row.
            messagesAdapter=new ChatMessagesAdapter(mActivity,arrayListMessages,doctor_no,recyclerView);

            recyclerView.setAdapter(messagesAdapter);

            recyclerView.scrollToPosition(arrayListMessages.size()-1);

            tv_empty.setVisibility(View.INVISIBLE);
            img_empty.setVisibility(View.INVISIBLE);


        }
    }


    /**
     * defer postpones uploadPdf until subscription, so it runs on the thread chosen by subscribeOn
     * instead of when getObservable is called.
     */
    public Flowable<String> getObservable(final String path, final String userkey){
        return Flowable.defer(new Callable<Publisher<? extends String>>() {
            @Override
            public Publisher<? extends String> call() throws Exception {

                return Flowable.just(uploadPdf(path,userkey,""));
            }
        });
    }


    /**
     * Loads the stored history for doctor_no on a worker thread, then merges it with any live
     * messages on the UI thread.
     */
    public class GetMessagesAsyncTask extends AsyncTask<Void,Void,ArrayList<MessageItem>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected ArrayList<MessageItem> doInBackground(Void... voids) {

            // clearNewMessages is called for this contact before its stored list is read.
            xmppChatPrefs1.clearNewMessages(doctor_no);

            ArrayList<JSONObject> tempMessageList=xmppChatPrefs1.getArrayListOfMessages(doctor_no);

            ArrayList<MessageItem> arrayListMessageItems=new ArrayList<>();

            // A null stored list yields an empty result, which onPostExecute shows as the empty
            // state.
            if(tempMessageList!=null){

                for(int i=0;i<tempMessageList.size();i++){

                    JSONObject message=tempMessageList.get(i);

                    try {


                        JSONObject jsonObject = null;

                        boolean attachment=false;

                        // Attachment messages are stored as a JSON body, plain chat as text
                        try{

                            // A "message" value that parses as a JSON object is treated as an
                            // attachment body like those sendAttachmentMessage saves; a
                            // JSONException means plain text.
                            jsonObject=new JSONObject(message.getString("message"));

                            attachment=true;

                        }
                        catch (JSONException e){

                            attachment=false;

                            e.printStackTrace();

                        }

                        if(attachment){

                            MessageItem messageItem=new MessageItem();



                            // A message counts as the user's own when its stored "from" equals the
                            // phone_id preference.
                            messageItem.setIsMyMessage(   message.getString("from").equals(MyPrefs.getString(mActivity,"phone_id","")));

                            messageItem.setSenderNo(message.getString("from"));

                            String url=jsonObject.getString("data_url");

                            AttachmentItem attachmentItem=new AttachmentItem();

                            attachmentItem.setFileSize(jsonObject.getString("data_size"));

                            attachmentItem.setFileName(url.substring(url.lastIndexOf("/")+1));

                            attachmentItem.setFileUrl(url);

                           // The query string is dropped before the extension check, so
                           // "x/report.pdf?sig=1" is a PDF and any other ending is an image.
                           if(url.split("\\?")[0].endsWith("pdf")){
                               messageItem.setMessageType("MESSAGE_TYPE_PDF");
                           }
                           else {
                               messageItem.setMessageType("MESSAGE_TYPE_IMAGE");
                           }

                           messageItem.setAttachmentItem(attachmentItem);

                           arrayListMessageItems.add(messageItem);

                        }
                        else {

                            MessageItem messageItem=new MessageItem();

                            messageItem.setMessage(message.getString("message"));

                            messageItem.setSenderNo(message.getString("from"));

                            messageItem.setMessageType(message.getString("type"));

                            messageItem.setIsMyMessage(message.getString("from").equals(MyPrefs.getString(mActivity,"phone_id","")));
                            messageItem.setTime(message.getString("time"));
                            messageItem.setMessageType("MESSAGE_TYPE_CHAT");

                            arrayListMessageItems.add(messageItem);
                        }

                    }catch (Exception e){

                        // A malformed entry is skipped and the remaining entries still load.
                        e.printStackTrace();
                    }

                }

            }

            return arrayListMessageItems;

        }

        @Override
        protected void onPostExecute(ArrayList<MessageItem> messageItems) {
            // History goes first, followed by any messages the receiver or send button added while
            // loading, so stored messages stay above newer ones.
            if(messageItems!=null){
                messageItems.addAll(arrayListMessages);
            }
            arrayListMessages=messageItems;

            if(messageItems==null){
                img_empty.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.VISIBLE);
                return;
            }

            // A non-empty merged list gets a fresh adapter scrolled to its last row; an empty list
            // shows the empty-state views.
            if(arrayListMessages.size()>0){

                messagesAdapter=new ChatMessagesAdapter(mActivity,arrayListMessages,doctor_no,recyclerView);

                recyclerView.setAdapter(messagesAdapter);

                recyclerView.scrollToPosition(arrayListMessages.size()-1);

            }
            else {
                img_empty.setVisibility(View.VISIBLE);

                tv_empty.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Posts patient_number, doctor_number and in_chat_window true for this contact; any failure is
     * only printed.
     */
    void readMessagesCall(){
        String url="https://portal.example/api/".replace("/api/","")+"/messaging/post/xmpp/status";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("patient_number", MyPrefs.getString(mActivity, "phone_id", ""));
            jsonObject.put("doctor_number", doctor_no);
            jsonObject.put("in_chat_window", true);

            // off the UI thread, where Android refuses network calls
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OkhttpClientManager.getInstance(XmppChatDelegate.APP_NAME, XmppChatDelegate.VERSION_CODE).postRequest(url, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow finishes the screen; returning true for every item marks each one as
        // handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Dispatches by view id: the attachment icon opens the sheet, and each sheet row dismisses it
     * and opens its picker once permissions allow.
     */
    @Override
    public void onClick(View view) {

        final PackageManager packageManager = getPackageManager();

        if(view.getId()==R.id.img_attachment){
            showAttachmentOptionsDialog();
        }

        if(view.getId()==R.id.rl_image_gallery){

            bottomSheetDialog.dismiss();
            // Below API 23 permissions are granted at install time, so the picker opens without a
            // runtime check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int writeExternalStoragePermission=packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,mActivity.getPackageName());



                // The gallery is gated on write storage alone, but storage and camera are
                // requested together under code 12.
                if(!(writeExternalStoragePermission==PackageManager.PERMISSION_GRANTED)){
                    String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
                    checkPermissionsForMarshMallow(permissions,12);
                    return;
                }

            }

            openGallery();
        }

        if(view.getId()==R.id.rl_pdf){

            bottomSheetDialog.dismiss();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int writeExternalStoragePermission=packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,mActivity.getPackageName());


                if(!(writeExternalStoragePermission==PackageManager.PERMISSION_GRANTED)){
                    // PDF selection is gated on write storage; read, write and camera are
                    // requested under code 13.
                    String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
                    checkPermissionsForMarshMallow(permissions,13);
                    return;
                }

            }

            selectPDF();
        }

        if(view.getId()==R.id.rl_image_camera){

            bottomSheetDialog.dismiss();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int cameraPermission=packageManager.checkPermission(Manifest.permission.CAMERA,mActivity.getPackageName()) ;
                int writeExternalStoragePermission=packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,mActivity.getPackageName()) ;


                // The camera needs both camera and write storage; a missing one triggers a request
                // under code 11.
                if(!(cameraPermission==PackageManager.PERMISSION_GRANTED&&writeExternalStoragePermission==PackageManager.PERMISSION_GRANTED)){
                    String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
                    checkPermissionsForMarshMallow(permissions,11);
                    return;
                }

            }

            openCamera();
        }
    }

    /**
     * Requests only the permissions not yet granted, and does nothing if all are granted. The
     * result arrays can therefore be shorter than the input: for code 11 with storage already
     * granted, only CAMERA is requested and grantResults[0] is the camera result.
     */
    private void checkPermissionsForMarshMallow(String[] permissions,int requestCode) {

        List<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty())
            ActivityCompat.requestPermissions(mActivity, permissionList.toArray(new String[permissionList.size()]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers no results
        if(grantResults.length==0){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Code 11 is the camera. The first result must be granted, and a second result, when
        // present, must be granted too; a single granted result opens the camera.
        if(requestCode==11){

            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){

                if(grantResults.length>1){

                    if(grantResults[1]==PackageManager.PERMISSION_GRANTED){
                        openCamera();
                    }

                    else {

                        boolean b = false;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            b = shouldShowRequestPermissionRationale(permissions[1]);

                        }

                        // Right after a denial, the rationale check returns false when the user
                        // chose not to be asked again, so the dialog sends them to app settings;
                        // when it is true, nothing more happens until the next tap.
                        if (!b) {
                            showRequestDialog("Camera Permission Required", "We require permissions to use camera.Please grant camera permissions from app settings", requestCode);


                        }
                    }

                }
                else {

                        openCamera();

                }




            }
            else {

                boolean b = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    b = shouldShowRequestPermissionRationale(permissions[0]);

                }

                if (!b) {
                    showRequestDialog("Camera & Storage Permission Required", "We require permission to store pictures taken from your camera. Please grant " +
                            " camera and external storage permissions from app settings ", requestCode);

                }

            }
        }
        else
        if(requestCode==12){

            // Code 12 is the gallery; only the first result decides the outcome.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){

                openGallery();
            }
            else {

                boolean b = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    b = shouldShowRequestPermissionRationale(permissions[0]);

                }

                if (!b) {
                    showRequestDialog("Storage Permission Required", "We require permission to access external storage. Please grant external storage permissions from app settings ", requestCode);

                }
            }

        }
        else {

            // Any code other than 11 or 12 is handled as the PDF request (13), again judged on the
            // first result only.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){

                selectPDF();
            }
            else {

                boolean b = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    b = shouldShowRequestPermissionRationale(permissions[0]);

                }

                if (!b) {
                    showRequestDialog("Storage Permission Required", "We require permission to access external storage. Please grant external storage permissions from app settings ", requestCode);

                }
            }

        }

        // super is called after handling, so the base class still sees every non-empty result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Explains a denied permission and, on OK, opens this app's system settings page so the user
     * can grant it there.
     */
    private void showRequestDialog(String title,String message,int requestCode){
        AlertDialog.Builder builder;
        // From Lollipop on, the device-default light dialog theme is used; older versions get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(XmppChatActivity1.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        } else {


            builder = new AlertDialog.Builder(XmppChatActivity1.this);
        }
        builder.setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent=new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        intent.setData(Uri.fromParts("package", getPackageName(), null));

                        // The settings screen returns with code 11, 12 or 13, which matches none
                        // of onActivityResult's checks, so coming back does nothing more.
                        XmppChatActivity1.this.startActivityForResult(intent,requestCode);
                    }
                })

                .show();
    }

    /**
     * Inserts a MediaStore row to get a URI that the camera app writes the full image into, and
     * keeps that URI in a field for onActivityResult.
     */
    private  void openCamera(){
        Intent intent = new android.content.Intent("android.media.action.IMAGE_CAPTURE");
        Random random=new Random();
        ContentValues values = new ContentValues();
        // The 111 is appended as text, not added, so nextInt returning 42 gives the title
        // "ImageFile42111".
        values.put(MediaStore.Images.Media.TITLE, "ImageFile"+random.nextInt(198989)+111);

        uriImageCapturedUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriImageCapturedUri);

        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
    }

    private void openGallery(){
        // ACTION_PICK on external images returns the chosen image's content URI as data.getData().
        startActivityForResult(
                new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_CODE_IMAGE_GALERY);

    }

    /**
     * Launches the file picker; its result returns under REQUEST_CODE_PDF with the path in
     * "result_file_path".
     */
    private void selectPDF(){
        new MaterialFilePicker()
                .withActivity(mActivity)
                .withRequestCode(REQUEST_CODE_PDF)
                .start();
    }

}
