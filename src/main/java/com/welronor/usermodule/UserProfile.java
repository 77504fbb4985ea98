/*
 * Fragment that shows the user's profile. It first fills its views from values cached in MyPrefs,
 * then posts the stored phone number and pin to the profile endpoint and overwrites both the views
 * and the cache with the reply. The request is a deferred Observable run on the io scheduler with
 * results on the main thread, and its Disposable is kept so onStop can end delivery. A floating
 * button or the edit menu item swaps in UserProfileEdit on the back stack. Camera and gallery
 * images are size-checked, shown, and stored as Base64 JPEG under "pref_image_url", the key
 * onCreateView decodes.
 */
package com.welronor.usermodule;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.BitmapCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends Fragment {

    private Activity mContext;
    private TextView mName;
    private TextView mDob;
    private TextView gender;
    private TextView nameCard;
    private CircleImageView mImage;
    RelativeLayout rl_user_profile;
    ProgressBar progressBar;
    /**
     * Set in onSubscribe of GetProfile and disposed in onStop. Only the latest request is held.
     */
    Disposable disposable;
    /**
     * MediaStore row created before the camera launches; it is passed through EXTRA_OUTPUT as the
     * place to write the capture.
     */
    Uri mCapturedImageURI;
    /**
     * Permission request codes, kept apart from the activity-result codes 1 (camera) and 2
     * (gallery) that onActivityResult checks.
     */
    final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    final int EXT_STORAGE_PERMISSION_REQUEST_CODE = 200;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setStateoffragment("UserProfile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mContext = getActivity();

        View view = inflater.inflate(R.layout.module_user_profile_material, container, false);


        rl_user_profile = (RelativeLayout) view.findViewById(R.id.rl_user_profile);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Starts the request before the text views are looked up. Its onNext and onError run on
        // the main thread, which is busy in this method, so they cannot fire until the lookups
        // below are done.
        GetProfile();

        mName = (TextView) view.findViewById(R.id.user_name);
        mDob = (TextView) view.findViewById(R.id.user_dob);
        gender = (TextView) view.findViewById(R.id.gender_profile);
        mImage = (CircleImageView) view.findViewById(R.id.profileimage_edit);
        final TextView phoneno = (TextView) view.findViewById(R.id.user_phone);
        nameCard = (TextView) view.findViewById(R.id.name_card);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_profile_edit);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Replaces the host's R.id.placeholder content and adds the change to the back
                // stack. Back then pops to this fragment and rebuilds its view, which sends a new
                // request.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                UserProfileEdit newFragment = new UserProfileEdit();
                transaction.replace(R.id.placeholder, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });
        // The title is set only when the host is MedicalProfile; other hosts keep their own title.
        if (getActivity() instanceof MedicalProfile) {
            MedicalProfile medicalProfile = (MedicalProfile) getActivity();
            medicalProfile.getSupportActionBar().setTitle("Profile");
        }


        setHasOptionsMenu(true);


        // Cached prefs fill the views at once, and an empty value keeps the layout's default text.
        // The network reply replaces these values later.
        if (MyPrefs.getString(getActivity(),"pref_student_dob", "").length() > 0) {
            mDob.setText(MyPrefs.getString(getActivity(),"pref_student_dob", ""));
        }
        if (MyPrefs.getString(getActivity(),"phone_id", "").length() > 0) {
            phoneno.setText(MyPrefs.getString(getActivity(),"phone_id", ""));
        }
        String firstname = MyPrefs.getString(getActivity(),"pref_first_name", "");
        if (firstname.length() > 0) {
            mName.setText(firstname);
        }
        if (MyPrefs.getString(getActivity(),"pref_gender", "").length() > 0) {
            gender.setText(MyPrefs.getString(getActivity(),"pref_gender", ""));
        }
        if (firstname.length() > 0) {
            nameCard.setText(firstname);
        }
        // The stored image is Base64 JPEG written by onActivityResult. decodeByteArray returns
        // null for bytes that aren't an image, which leaves the view empty.
        String pref_image = MyPrefs.getString(getActivity(),"pref_image_url", "");
        if (!pref_image.equalsIgnoreCase("")) {

            byte[] decodedString = Base64.decode(pref_image, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            // Same view as mImage, looked up again by the same id.
            ImageView profileImage=(ImageView) view.findViewById(R.id.profileimage_edit);
            profileImage.setImageBitmap(decodedByte);
        }


        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Any non-null "link_to_doctor" argument scrolls to the bottom. post delays the scroll
        // until after layout, so the full height is known.
        if (getArguments() != null) {
            String link_to_doctor = getArguments().getString("link_to_doctor");

            if (link_to_doctor != null) {
                final ScrollView scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
                scroll_view.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

            }
        }

        return view;
    }

    /**
     * Asks for camera, then storage, one at a time. Each grant comes back through
     * onRequestPermissionsResult, which calls this again to check the next one, and the camera
     * starts only once both are held. Below API 23 both checks are skipped.
     */
    private void openCameraForResult() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXT_STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // Concatenation runs left to right, so a draw of 42 gives the title "Image File
            // name42111".
            values.put(MediaStore.Images.Media.TITLE, "Image File name" + new Random().nextInt(198989) + 111);
            mCapturedImageURI = getContext().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            // Request code 1 is matched by the camera branch of onActivityResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                // Only the first result is read, because each prompt asks for a single permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openCameraForResult();
                else
                    Toast.makeText(getContext(), "App needs to access your camera to click images", Toast.LENGTH_LONG).show();
                break;
            case EXT_STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openCameraForResult();
                else {
                    Toast.makeText(getContext(), "App needs to access your storage to save images", Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item opens the same editor as the floating button; other items fall through to
        // the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            UserProfileEdit newFragment = new UserProfileEdit();
            transaction.replace(R.id.placeholder, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1)//Camera
        {
            if (resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                // Camera branch: the bitmap is read from the intent's "data" extra.
                Bitmap bitmap = (Bitmap) extras.get("data");
                int sizeofimage = BitmapCompat.getAllocationByteCount(bitmap);
                // Integer division rounds down to whole MiB, so anything under 2 MiB passes:
                // 2,000,000 bytes gives 1 and is kept, 2,097,152 gives 2 and is refused. The count
                // is the bitmap's in-memory allocation, not a file size.
                if ((sizeofimage / (1024 * 1024)) < 2) {

                    mImage.setImageBitmap(bitmap);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 100, then Base64 with DEFAULT flags, which is the encoding
                    // onCreateView decodes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    MyPrefs.putString(getActivity(),"pref_image_url", image_str);

                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Add image size less than 2 Mb.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                }
            }
        } else if (requestCode == 2) {//Pick image from gallery
            if (resultCode == Activity.RESULT_OK) {

                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column, then decodes that file.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getActivity().getContentResolver().query(selectedImage,filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);

                // The same size rule and storage as the camera branch apply here.
                int sizeofimage= BitmapCompat.getAllocationByteCount(bitmap);
                if((sizeofimage/(1024*1024))<2){

                    mImage.setImageBitmap(bitmap);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                    MyPrefs.putString(getActivity(),"pref_image_url", image_str);

                } else {




                    new AlertDialog.Builder(getActivity())
                            .setMessage("Add image size less than 2 Mb.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }

            }

        }
    }

    /**
     * Sends the stored "phone_id" and "pref_pin" as username and device_id, then applies the reply
     * to the views and prefs. progressBar must already be found, since it is shown at once.
     */
    private void GetProfile(){
        progressBar.setVisibility(View.VISIBLE);
        final JSONObject json=new JSONObject();
        try {
            json.put("username",MyPrefs.getString(getActivity(),"phone_id",""));
            json.put("device_id",MyPrefs.getString(getActivity(),"pref_pin",""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {
                OkhttpClientManager okhttpClientManager = OkhttpClientManager.getInstance(UserDelegate.APP_NAME,UserDelegate.VERSION_CODE);
                String response = okhttpClientManager.postRequest("https://api.carehub.example/core/get_user_profile", json.toString());
                return Observable.just(response);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onStop can stop delivery to this observer.
                disposable = d;
            }

            @Override
            public void onNext(String s) {
                JSONObject jsonResponse;
                try {
                    jsonResponse = new JSONObject(s);
                    if (jsonResponse.getString("result").equals("SUCCESS"))
                    {
                        // Fields are filled first, and rl_user_profile is made visible only after
                        // they are set.
                        progressBar.setVisibility(View.INVISIBLE);
                        String name= jsonResponse.get("name").toString();
                        mName.setText(name);
                        nameCard.setText(name);
                        String dob=jsonResponse.get("dob").toString();
                        // The dob string is parsed and reformatted through HelperFunctions. The
                        // formatted text is what gets cached below under pref_student_dob.
                        mDob.setText(HelperFunctions.convertLongToDate(HelperFunctions.convertDateStringTolong(dob,1),5));
                        gender.setText(jsonResponse.get("gender").toString());
                        rl_user_profile.setVisibility(View.VISIBLE);
                        // These writes run in order inside one try. A name without a space makes
                        // array[1] throw, which ends them after pref_gender.
                        try {
                            String[] array = name.split(" ");
                            MyPrefs.putString(getActivity(),"pref_first_name", array[0]);
                            MyPrefs.putString(getActivity(),"pref_student_dob", mDob.getText().toString());
                            MyPrefs.putString(getActivity(),"pref_gender",gender.getText().toString());
                            MyPrefs.putString(getActivity(),"pref_last_class", array[1]);
                            MyPrefs.putString(getActivity(),"USER_PACK", jsonResponse.get("user_pack").toString());
                            // The user pack is also copied to the static Constants.USER_PACK.
                            Constants.USER_PACK = jsonResponse.get("user_pack").toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if (jsonResponse.getString("result").equals("FAILURE"))
                    {
                        // FAILURE shows the server's error_reason and leaves the screen. Any other
                        // result string changes nothing, and the progress bar stays up.
                        progressBar.setVisibility(View.INVISIBLE);
                        HelperFunctions.displayDialog(getActivity(), jsonResponse.getString("error_reason"));
                        getActivity().onBackPressed();
                    }
                } catch (JSONException e) {
                    // Reached when the body isn't JSON or lacks result, name, dob, gender or
                    // error_reason. getActivity is checked because the fragment may have detached
                    // by then.
                    progressBar.setVisibility(View.INVISIBLE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to fetch user info\nCheck Internet connection",
                                Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Request errors end the same way as an unreadable body.
                progressBar.setVisibility(View.INVISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Unable to fetch user info\nCheck Internet connection", Toast.LENGTH_LONG).show();
                    getActivity().onBackPressed();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disposing keeps later onNext or onError calls from touching the views after the fragment
        // stops. The request is sent again only when onCreateView runs.
        if(disposable!=null)
            disposable.dispose();
    }
}
