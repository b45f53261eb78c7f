/*
 * Shows the version-control message and an update button; the data comes from the launching
 * intent, falling back to what VersionControl returns for this context.
 */
package br.com.bellalio.versioncontrol.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.bellalio.versioncontrol.R;
import br.com.bellalio.versioncontrol.VersionControl;
import br.com.bellalio.versioncontrol.model.VersionData;

/**
 * Tela de bloqueio/atualização: mostra a mensagem do controle de versão e abre a URL de atualização.
 */
public class MCVersionControlActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_control);

		// The extra travels with the notification; the preferences are cleared by the next validate.
		VersionData versionData = (VersionData) getIntent().getSerializableExtra("extraVersionData"); //$NON-NLS-1$
		if (versionData == null) {
			versionData = VersionControl.getVersionData(this);
		}

		TextView message = (TextView) findViewById(R.id.versionControl_message);
		// A null or empty message shows the default blocking text instead.
		message.setText(TextUtils.isEmpty(versionData.message)
				? getString(R.string.VersionControl_Block_default_message) : versionData.message);

		// Copied to a final local so the click listener can capture it.
		final String updateUrl = versionData.updateUrl;
		Button update = (Button) findViewById(R.id.versionControl_update);
		// With no URL the button stays disabled, so onClick never parses a null or empty string.
		update.setEnabled(!TextUtils.isEmpty(updateUrl));
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW lets the system choose the app that handles the URL, such as a
				// browser.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
			}
		});
	}
}
