package ly.org.mylibrary;

import android.app.Activity;
import android.os.Bundle;

public class GuideActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }
}
