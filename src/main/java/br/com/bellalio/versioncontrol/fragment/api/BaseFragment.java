/*
 * Gives subclasses the host activity through mActivity, which is null until onAttach runs and is
 * not cleared here afterwards.
 */
package br.com.bellalio.versioncontrol.fragment.api;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Fragment base que guarda a activity em mActivity ao ser anexado.
 */
public class BaseFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
