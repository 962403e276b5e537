// Stand-in for the Facebook SDK login (not the library itself): a local login screen, built in
// code, that answers with a made-up token and user id (Continuar) or a cancel (Cancelar, back).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.UUID;

/**
 * Unlike the Facebook SDK's own activity, which carries out a real login with Facebook, this stub
 * contacts nothing: it shows its own screen and returns a random UUID token and a random user id
 * from 1 to 2^62, or a cancel.
 */
public class FacebookActivity extends Activity {
    public static final int REQUEST_CODE = 4017;
    public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView text = new TextView(this);
        String permissions = getIntent().getStringExtra(EXTRA_PERMISSIONS);
        text.setText("Facebook login stand-in (not the real Facebook login)."
                + (permissions != null ? "\nPermissions: " + permissions : ""));
        layout.addView(text);

        Button continueButton = new Button(this);
        continueButton.setText("Continuar");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
                data.putExtra(EXTRA_USER_ID, String.valueOf(1 + (new Random().nextLong() & (Long.MAX_VALUE >> 1))));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(continueButton);

        Button cancelButton = new Button(this);
        cancelButton.setText("Cancelar");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancelButton);

        setContentView(layout);
    }
}
