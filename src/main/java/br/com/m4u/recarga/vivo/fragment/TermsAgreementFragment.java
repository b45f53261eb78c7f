/*
 * Displays the terms-of-use string resource in a TextView inflated from its layout.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;

/**
 * Fragmento Tela Termos de Uso
 */
public class TermsAgreementFragment extends BaseFragment {

    /**
     * A public no-argument constructor lets the system recreate the fragment after process death
     * or a configuration change.
     */
    public TermsAgreementFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.recargamulti_fragment_terms, container, false);
        ((TextView) view.findViewById(R.id.fragTerms_text)).setText(R.string.terms_agreement_text);
        return view;
    }
}
