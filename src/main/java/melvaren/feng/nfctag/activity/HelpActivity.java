package melvaren.feng.nfctag.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import melvaren.feng.nfctag.R;

/**
 * A short text on how to use the app, and a back button.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }
}
