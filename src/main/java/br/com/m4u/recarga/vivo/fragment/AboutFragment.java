/*
 * Builds the About screen: inflates its layout, fills the version label from the app's package
 * version and decides whether a server URL line is shown. The line appears only when
 * ConfigHelper.isDevelopment is set, showing the development URL, or the staging URL when the
 * configured development server string matches it; otherwise the line is blanked and removed from
 * the layout.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.helper.ConfigHelper;
import br.com.bellalio.android.framework.util.PackageUtils;
import br.com.bellalio.versioncontrol.fragment.api.BaseFragment;

/**
 *@class AboutFragment
 *
 * Fragmento Tela Sobre
 */
public class AboutFragment extends BaseFragment{
	
	private static final String TAG = "AboutFragment";
	
	private View mView;
	
	private TextView mTextVersion;
	
	private ImageView mImgLogoBellalio;
	
	public AboutFragment() {
		
	}
	
	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.recargamulti_fragment_about, container, false);
		
		mTextVersion = (TextView) mView.findViewById(R.id.fragAbout_textVersion);
		// The version label is a formatted string resource that takes the package version as its
		// argument.
		mTextVersion.setText(getString(R.string.recargaMulti_about_textVersion, PackageUtils.getVersion(mActivity)));
		TextView textUrlServer = (TextView) mView.findViewById(R.id.text_url_server);

		if (ConfigHelper.isDevelopment) {

			String urlServerDev = getString(R.string.url_server_dev);
			String currentEnvironmnet = getString(R.string.recargaMulti_conf_SERVER_DEV);

			// The comparison ignores case, so the staging URL replaces the development default on
			// any case-insensitive match.
			if (currentEnvironmnet.equalsIgnoreCase(getString(R.string.url_server_stg))) {
				urlServerDev = getString(R.string.url_server_stg);
			}

			textUrlServer.setText(urlServerDev);
			textUrlServer.setVisibility(View.VISIBLE);

		} else {

			textUrlServer.setText("");
			textUrlServer.setVisibility(View.GONE);

		}
		return mView;
	}
}
