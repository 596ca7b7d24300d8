/*
 * Opens a full-screen, untitled window and shows the floating action menu built by ActionManager.
 * onCreate initialises one manager and calls its onDestroy. It then creates and initialises a
 * second manager, and only that second instance has show called on it. The remaining callbacks
 * pass this activity and their arguments to the Garvitia singleton.
 */
package com.garvitia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.ActionManager;
import com.garvitia.android.controller.NavigationController;

import java.util.ArrayList;

/**
 * Full-screen host for the floating action menu; lifecycle and result callbacks are forwarded to
 * the Garvitia instance.
 */
public class FloactingActionActivity extends Activity {
    private ArrayList<NavigationController> mNavigatorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFlags uses FLAG_FULLSCREEN as both value and mask, so only that one window flag
        // changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_floating);

        // This first manager is initialised with this activity and then handed to onDestroy below,
        // without ever having show called on it.
        ActionManager actionManager = new ActionManager();
        actionManager.init(this);

        if(actionManager!=null){
            actionManager.onDestroy();
        }

        // A fresh manager replaces the first one; it is initialised with this activity before
        // show, the same order as above.
        actionManager = new ActionManager();

        actionManager.init(this);

        actionManager.show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Garvitia.getInstance(this).onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Garvitia.getInstance(this).onStop(this);
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        Garvitia.getInstance(this).onConfigurationChanged_local(aNewConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Garvitia.getInstance(this).onDestroy_lib(this, false);
    }

    /**
     * super.onActivityResult is not called; the result reaches only the Garvitia instance.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Garvitia.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Permission results are passed through with this activity and are not handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Garvitia.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
