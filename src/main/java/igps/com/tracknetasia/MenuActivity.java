/*
 * Start screen: copies the server address and the user identity from string resources into static
 * fields that other screens read. Its two buttons then open the tracking map or the history.
 */
package igps.com.tracknetasia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The start: takes the server and the user from the settings (there is no sign-in) and opens the
 * tracking map and the history.
 */
public class MenuActivity extends AppCompatActivity {
    /**
     * Public and static, so any screen reads them without the menu instance. They hold values only
     * once this activity's onCreate has run, and tests overwrite them directly.
     */
    public static String baseUrl;
    public static String idUser;
    public static String idParent;
    public static String typeUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Read on every onCreate, so recreating the menu resets any value a test or screen
        // assigned.
        baseUrl = getString(R.string.base_url);
        idUser = getString(R.string.id_user);
        idParent = getString(R.string.id_parent);
        typeUser = getString(R.string.type_user);

        Button btnTracking = (Button) findViewById(R.id.btnTracking);
        btnTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, MapsActivity.class));
            }
        });
        Button btnHistory = (Button) findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, HistoryActivity.class));
            }
        });
    }
}
