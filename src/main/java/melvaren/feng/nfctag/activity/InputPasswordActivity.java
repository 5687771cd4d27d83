/*
 * Asks for a password of at least four characters and hands it back to the activity that started
 * this screen. It returns result code 17 with the characters under "password" and their count
 * under "password_lenght", put on the activity's own launch intent.
 */
package melvaren.feng.nfctag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import melvaren.feng.nfctag.R;

public class InputPasswordActivity extends AppCompatActivity {
    private long lastBackPressTime = 0;
    private long previousBackPressTime = 0;
    private ImageView backImage;
    Bundle passwordBundle = new Bundle();

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password);

        backImage = findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void onSave(View view) {
        EditText passwordText = findViewById(R.id.password_edit);
        String passwordStr = passwordText.getText().toString();
        // Any input shorter than four characters is rejected with a toast, and the screen stays
        // open.
        if ("".equals(passwordStr) || passwordStr.length() < 4) {
            Toast.makeText(InputPasswordActivity.this, R.string.password_check, Toast.LENGTH_LONG).show();
        } else {
            int password_length = passwordStr.length();
            char[] password = passwordStr.toCharArray();
            passwordBundle.putCharArray("password", password);
            passwordBundle.putInt("password_lenght", password_length);

            Intent intent = getIntent();
            // The extras go on the intent that launched this activity, which is then passed back
            // to the caller.
            intent.putExtras(passwordBundle);
            setResult(17, intent);
            finish();
        }
    }

}
