package br.com.m4u.recarga.vivo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.listeners.HashifyListener;
import br.com.m4u.recarga.vivo.push.RegisterService;
import br.com.m4u.sdk.android.security.hashify.helper.HashifyHelper;
import br.com.m4u.sdk.android.security.hashify.service.HashifyServiceBuilder;
import br.com.m4u.sdk.android.security.service.SecuritySdkService;
import br.com.m4u.sdk.android.security.service.SecuritySdkServiceBuilder;

/**
 * @class AuthenticationFragment
 * <p>
 * Fragment Tela Autenticacao
 * <p>
 * Autentica o cliente pelo SecuritySdkService e, se ja autenticado,
 * abre a Activity home do aplicativo.
 */

public class AuthenticationFragment extends BaseFragment {

    private static final String TAG = "AuthenticationFragment";

    /**
     * That is 60 seconds of waiting before the confirm button is offered again.
     */
    private static final int PUSH_TIME = 60000;

    private Button buttonConfirm;

    private ProgressBar progressBar;

    private View mView;

    public SecuritySdkService authService;

    public HashifyHelper helper;

    public CountDownTimer mCountDownTimer;

    public AuthenticationFragment() {

    }

    public static AuthenticationFragment newInstance() {
        return new AuthenticationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_push_authentication, container, false);

        // Order matters here. authenticateAction needs authService, helper and the views, so all
        // three are set up before it runs.
        initAuthService();

        initHelper();

        loadViewComponents();

        // notifyCallback authenticates once the push registration's upload has been answered.
        startTime();
        RegisterService registerService = new RegisterService(activity);
        registerService.setCallBack(this);
        registerService.register();

        return mView;
    }

    @Override
    public void onDestroyView() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Instancia a classe HashifyHelper, responsavel por manter
     * o usuario autenticado no App.
     */
    private void initHelper() {
        helper = new HashifyHelper(getContext());
    }

    /**
     * Configura a classe SecuritySdkService, responsavel por realizar
     * todo o processo de autenticacao.
     */
    private void initAuthService() {
        SecuritySdkServiceBuilder builder = new HashifyServiceBuilder(activity, new HashifyListener(this));

        builder.setApiKey(activity.getResources().getString(R.string.hashify_api_key));
        builder.setCryptographyKey(activity.getResources().getString(R.string.hashify_key));
        builder.setUrl(activity.getResources().getString(R.string.hashify_url));

        authService = builder.build();
    }

    /**
     * Carrega os componentes de tela
     *
     */
    public void loadViewComponents() {
        progressBar = (ProgressBar) mView.findViewById(R.id.pull_to_refresh_progress);
        buttonConfirm = (Button) mView.findViewById(R.id.fragMyNumber_btnConfirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android .view.View)
             */
            @Override
            public void onClick(View v) {
                authenticateAction();
            }
        });
    }

    /**
     * Inicia um countdown de PUSH_TIME milissegundos, cada tick possui o tempo de 50 mili segundos e após
     * o termino do countdown a barra de progresso é escondida e o botão de confirmacao é exibido
     */
    public void startTime() {
        progressBar.setVisibility(View.VISIBLE);
        hideConfirmButton();
        // The 50 ms tick does nothing. Only onFinish affects the screen.
        mCountDownTimer = new CountDownTimer(PUSH_TIME, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
                showConfirmButton();
            }

        }.start();
    }

    /**
     * Cancela o countdown e chama o metodo onFinish para o termino do mesmo
     */
    public void stopTime() {
        // Cancelling alone would leave the spinner showing, so onFinish is called directly to hide
        // the progress bar and bring back the button. This does nothing if no timer was ever
        // started.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.onFinish();
        }
    }

    /**
     * Esconde o botão de confirmacao.
     */
    public void hideConfirmButton() {
        buttonConfirm.setVisibility(View.GONE);
    }

    /**
     * Mostra o botão de confirmacao.
     */
    public void showConfirmButton() {
        buttonConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * Executa a acao de iniciar o countdown, e autenticar o cliente
     */
    private void authenticateAction() {
        // The timer starts first, so the progress bar is visible while authentication runs.
        startTime();
        authenticateOrRedirect();
    }

    /**
     * Verifica pela classe helper, se o cliente esta autenticado
     * se nao faz a autenticação com a classe SecuritySdkService, SE SIM
     * redireciona para a próxima tela.
     */
    private void authenticateOrRedirect() {
        // When the device is already authenticated, the SDK call is skipped and the user goes
        // straight home.
        if (!helper.isAuthenticatedByDeviceEncrypt()) {
            authService.authenticate(activity.getResources().getString(R.string.recargaMulti_conf_HEADER_CHANNEL));
        } else {
            nextActivity();
        }
    }

    /**
     * Método responsavel por iniciar nova activity home do aplicativo.
     */
    public void nextActivity() {
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TASK with NEW_TASK makes Home the root, so Back does not return to authentication.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Método de callback do listener
     *
     * @param status - status da autenticação
     */
    @Override
    public void notifyCallback(boolean status) {
        authenticateOrRedirect();
    }
}
