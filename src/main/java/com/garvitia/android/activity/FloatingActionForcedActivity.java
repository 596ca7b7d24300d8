/*
 * Shows a full-screen menu with bind, profile, event and customer-service buttons plus a close
 * button. Bind and profile first read the login flag from SharedPreferencesManager, and show a
 * short "Please Login First" toast when it is unset. Event and customer service need no login.
 * Each action that opens a screen through the static Garvitia helpers hides v_root, and onResume
 * makes it visible again, so the menu reappears when this activity resumes.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.manager.SharedPreferencesManager;

public class FloatingActionForcedActivity extends Activity {

    /**
     * Looked up once in onCreate; onResume can use it because Android always runs onCreate before
     * the first onResume.
     */
    View v_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.floating_button_forced);

        v_root = findViewById(R.id.v_root);

        View x_button = findViewById(R.id.x_button);
        x_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, which this class does not override, so the
                // default behaviour finishes the activity.
                onBackPressed();
            }
        });

        View v_bind = findViewById(R.id.v_bind);
        v_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on every click rather than cached, so a login made elsewhere
                // takes effect the next time the button is pressed.
                boolean userIsNotLoggedIn = !SharedPreferencesManager.getInstance(
                        FloatingActionForcedActivity.this).isUserLoggedIn();

                if (userIsNotLoggedIn) {
                    Toast.makeText(FloatingActionForcedActivity.this, "Please Login First",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Garvitia.bindAccount(FloatingActionForcedActivity.this);
                    // The menu is only hidden and the activity is not finished; onResume shows the
                    // menu again later.
                    v_root.setVisibility(View.GONE);
                }
            }
        });

        View v_profile = findViewById(R.id.v_profile);
        v_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean userIsNotLoggedIn = !SharedPreferencesManager.getInstance(
                        FloatingActionForcedActivity.this).isUserLoggedIn();

                if (userIsNotLoggedIn) {
                    Toast.makeText(FloatingActionForcedActivity.this, "Please Login First",Toast.LENGTH_SHORT).show();
                } else {
                    Garvitia.openProfile(FloatingActionForcedActivity.this);
                    v_root.setVisibility(View.GONE);
                }
            }
        });

        View v_event = findViewById(R.id.v_event);
        v_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Garvitia.openEvent(FloatingActionForcedActivity.this);
                // Same pattern as the other actions: open the screen, then hide the menu until
                // onResume.
                v_root.setVisibility(View.GONE);
            }
        });

        View v_cs = findViewById(R.id.v_cs);
        v_cs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Garvitia.openCS(FloatingActionForcedActivity.this);
                v_root.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        v_root.setVisibility(View.VISIBLE);
    }
}
