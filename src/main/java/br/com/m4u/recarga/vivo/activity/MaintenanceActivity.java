/*
 * Shows a static maintenance screen by inflating only the activity_maintenance layout, with no
 * fragment, analytics or drawer, on AppCompatActivity directly.
 */
package br.com.m4u.recarga.vivo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.m4u.recarga.vivo.R;

public class MaintenanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }
}
