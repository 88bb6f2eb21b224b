/*
 * Shows the guide screen; a tap on its enter view opens LoginActivity and finishes this activity,
 * so Back from the login screen does not return here.
 */
package ly.org.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class GuideActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, LoginActivity.class);
                // Passes on the serializable "yljg" extra unchanged; StartTest checks that the
                // login screen receives it and lists its hospitals.
                intent.putExtra("yljg", getIntent().getSerializableExtra("yljg"));
                startActivity(intent);
                GuideActivity.this.finish();
            }
        });
    }
}
