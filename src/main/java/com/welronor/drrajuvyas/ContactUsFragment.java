/*
 * An activity that composes a support email from a subject chosen in a spinner and a typed
 * message. The spinner offers three fixed subjects, and its listener stores the chosen text in
 * Subject_line. The send button passes the message body to sendEmail, which opens a chooser for an
 * ACTION_SEND intent. That intent carries one fixed recipient, the stored subject and the body.
 */
package com.welronor.drrajuvyas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ContactUsFragment extends AppCompatActivity {
    public EditText EmailBody;
    Spinner SubjectSpinner;
    /**
     * Used as the subject until the spinner's listener reports a selection.
     */
    private String Subject_line = "General";
    Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_us);
        EmailBody = (EditText) findViewById(R.id.Feedback_message);
        SubjectSpinner = (Spinner) findViewById(R.id.subject_line);
        Button sendEmail = (Button) findViewById(R.id.send_button);
        List<String> subjectChoices = new ArrayList<>();
        subjectChoices.add("Feedback");
        subjectChoices.add("Issue Faced");
        subjectChoices.add("General");
        mActivity = this;
        ArrayAdapter<String> SubjectArray = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, subjectChoices);
        SubjectArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SubjectSpinner.setAdapter(SubjectArray);
        SubjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the label text itself, so the email subject is exactly one of the three
                // choices.
                Subject_line = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(EmailBody.getText().toString());
            }
        });

    }


    /**
     * Builds the mail intent from the current Subject_line and the given text; an empty message is
     * still sent as an empty body.
     */
    public void sendEmail(String Message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email apps rather than every share
        // target.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@clinic-support.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, Subject_line);
        intent.putExtra(Intent.EXTRA_TEXT, Message);
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

}
