/*
 * Shows the activity_seekbar_test layout and nothing else; it holds no state or behaviour.
 */
package app.h2.calrorel.h2app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SeekbarTest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seekbar_test);
    }
}
