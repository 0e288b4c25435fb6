/*
 * Builds a mail intent from the typed text when Send is pressed. If no app can take the intent,
 * startActivity throws, and a long toast is shown in place of a crash.
 */
package com.utilities.mortgagecalculator.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.utilities.mortgagecalculator.R;

/**
 * Lets the user type feedback and hands it to a mail app, with the app name in the subject.
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText txtFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        txtFeedback = (EditText) findViewById(R.id.txtFeedback);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a bare "mailto:" uri offers only apps that handle mailto. No
                // recipient is set, so the user supplies the address in the mail app.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
                // The text is read when the button is tapped, so an empty field sends an empty
                // body.
                intent.putExtra(Intent.EXTRA_TEXT, txtFeedback.getText().toString());
                try {
                    startActivity(intent);
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(), "An error has occurred, sorry for the inconveniences.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
