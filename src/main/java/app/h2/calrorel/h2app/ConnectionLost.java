/*
 * Blocks the app behind a lost-connection screen. Its single button opens LoginActivity, and the
 * back key is ignored.
 */
package app.h2.calrorel.h2app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class ConnectionLost extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_lost);

        findViewById(R.id.connection_lost_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen opens on top, and this activity is not finished.
                Intent i = new Intent(ConnectionLost.this, LoginActivity.class);
                ConnectionLost.this.startActivity(i);
            }
        });
    }

    /**
     * Left empty, so back cannot return to screens that need the lost connection.
     */
    @Override
    public void onBackPressed() {
        //do nothing.
    }

}
