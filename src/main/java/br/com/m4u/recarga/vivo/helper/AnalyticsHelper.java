/*
 * Sends app analytics to Google Analytics through a shared Tracker, and passes every screen view
 * to the Facebook app-event logger and to AdwordsHelper as well. Callers pass the category,
 * action, label and screen-name constants declared here. Event helpers fill the "%s" label
 * templates with the ddd preference read once at construction, or with a value the caller gives.
 * Screen helpers set the tracker's screen name (and the "&uid" user id where given) before
 * sending. Product helpers attach enhanced-ecommerce Product data, so value clicks and impressions
 * share the list names "Escolha de Valor" and "Lista Rápida"; most sends also write their strings
 * to the debug log.
 */
package br.com.m4u.recarga.vivo.helper;

import android.content.Context;
import android.util.Log;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.bean.ProductBean;
import br.com.m4u.recarga.vivo.util.AnalyticsApplication;
import br.com.bellalio.android.framework.util.PreferencesUtils;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.HitBuilders.AppViewBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.List;

/**
 * Each instance holds its own tracker reference and its own ddd snapshot, so an instance created
 * before the ddd preference is saved keeps the empty default for its whole life.
 */
public class AnalyticsHelper {

    //Categorias utilizadas para registrar eventos no Analytics
    public static final String CATEGORY_SELECT_A_NUMBER     = "App_Recarga_EscolhaNumero";
    public static final String CATEGORY_FIRST_ACCOUNT       = "App_Recarga_PrimeiroCadastro";
    public static final String CATEGORY_PERSONAL_DATA       = "App_Recarga_DadosPessoais";
    public static final String CATEGORY_ACCESS_CODE         = "App_Recarga_CodigoAcesso";
    public static final String CATEGORY_RECHARGE_TYPE       = "App_Recarga_TipoRecarga";
    public static final String CATEGORY_MENU                = "App_Recarga_Menu";
    public static final String CATEGORY_PERSONAL_DATA_FROM_MENU    = "App_Recarga_Menu_AlterarDados";
    public static final String CATEGORY_CHANGE_CREDIT_CARD         = "App_Recarga_AlterarCartao";
    public static final String CATEGORY_NEW_CREDIT_CARD            = "App_Recarga_NovoCartao";
    public static final String CATEGORY_ADD_CREDIT_CARD_FROM_MENU  = "App_Recarga_Menu_NovoCartao";
    public static final String CATEGORY_CHANGE_CREDIT_CARD_FROM_MENU = "App_Recarga_Menu_AlterarCartao";
    public static final String CATEGORY_RECHARGE_VALUE      = "App_Recarga_ValorRecarga";
    public static final String CATEGORY_CREDIT_CARD         = "App_Recarga_CartaoCredito";
    public static final String CATEGORY_ERROR               = "App_Recarga_Erro";
    public static final String CATEGORY_SUCCESS             = "App_Recarga_Sucesso";
    public static final String CATEGORY_SCHEDULE_RECHARGE   = "App_Recarga_RecargaProgramada";
    public static final String CATEGORY_NOTIFICATION        = "App_Recarga_Menu_Notificacoes";

    //Ações utilizadas para registrar eventos no Analytics
    public static final String ACTION_OTHER_CREDIT_CARD     = "Outro_Cartao";
    public static final String ACTION_OTHER_NUMBER          = "Outro_Numero";
    public static final String ACTION_CLICK_MENU            = "Clique_Menu";
    public static final String ACTION_REGISTRED_NUMBER      = "Numero_Cadastrado";
    public static final String ACTION_NUMBER                = "Numero";
    public static final String ACTION_DDD                   = "DDD";
    public static final String ACTION_NOT_NOW               = "Agora_Nao";
    public static final String ACTION_FULL_NAME             = "Nome_Completo";
    public static final String ACTION_ACCESS_CODE           = "Codigo_Acesso";
    public static final String ACTION_RESEND_SMS            = "Reenviar_SMS";
    public static final String ACTION_MAIL                  = "Email";
    public static final String ACTION_INSERT_MANUALLY       = "Inserir_Manualmente";
    public static final String ACTION_RECHARGED_HISTORY     = "Historico_Recargas";
    public static final String ACTION_CHANGE_DATA           = "Alterar_Dados";
    public static final String ACTION_CONFIRM               = "Confirmar";
    public static final String ACTION_REMOVE                = "Excluir";
    public static final String ACTION_ACCEPT                = "Aceito";
    public static final String ACTION_CREDIT_CARD_NUMBER    = "Numero_Cartao";
    public static final String ACTION_CREDIT_CARD_VALID_YEAR = "Ano_validade";
    public static final String ACTION_CREDIT_CARD_VALID_MONTH = "Mes_validade";
    public static final String ACTION_SECURITY_CODE         = "Codigo_Seguranca";
    public static final String ACTION_CONFIRM_RECHARGE      = "Confirmar_Recarga";
    public static final String ACTION_DATES_CHOOSEN         = "Escolheu_Datas";
    public static final String ACTION_NEW_RECHARGE          = "Nova_Recarga";
    public static final String ACTION_SCHEDULE_RECHARGE     = "Recarga_Programada";
    public static final String ACTION_CONTINUE_VALUES       = "Continuar_Valor";
    public static final String ACTION_HOME                  = "Inicio";
    public static final String ACTION_SCHEDULE_RECHARGE_AFTER_SUCCESS     = "Fazer_Recarga_Programada";
    public static final String ACTION_PERIOD_CHOOSEN        = "Escolheu_Periodo";
    public static final String ACTION_SCHEDULE_RECHARGE_BY_PERIOD     = "Recarga_PorPeriodo";
    public static final String ACTION_NUMBER_CHOOSEN        = "Escolha_Numero";
    public static final String ACTION_QUICK_RECHARGE        = "Recarga_Rapida";
    public static final String ACTION_BACK                  = "Voltar";
    public static final String ACTION_CREDIT_CARD           = "Cartao_de_Credito";
    public static final String ACTION_PERSONAL_DATA         = "Dados_de_Cadastro";
    public static final String ACTION_PERIOD_CONTINUE       = "Continuar_Periodo";
    public static final String ACTION_SMS_VALIDATE          = "Validar_SMS";
    public static final String ACTION_READ_TERMS_AGREEMENT  = "Ler_Termo_Adesao";
    public static final String ACTION_ACCEPT_TERMS_AGREEMENT= "Aceitar_Termo_Adesao";
    public static final String ACTION_LOGOUT                = "Sair_da_Conta";
    public static final String ACTION_ABOUT                 = "Sobre_App";
    public static final String ACTION_NOT_SHOW              = "Nao_Exibir";
    public static final String ACTION_INFO                  = "Informacoes_Ofertas";
    public static final String ACTION_POPUP_SIM             = "Popup_Sim";
    public static final String ACTION_POPUP_EDIT            = "Popup_Editar";
    public static final String ACTION_NOTIFICATION          = "Notificacoes";
    public static final String ACTION_READ_CREDIT_CARD      = "Ler_Cartao";
    public static final String ACTION_CONTINUE              = "Continuar";
    /**
     * The "%s" is replaced with the chosen value formatted without decimals, so a value of 20.0
     * gives the action "Recarga_20".
     */
    public static final String ACTION_RECHARGE_VALUE        = "Recarga_%s";
    public static final String ACTION_ADD = "Adicionar";
    public static final String ACTION_BACK_HOME = "Voltar_Inicio";

    /**
     * These templates are filled with String.replace, not String.format, so every literal "%s" is
     * swapped for the ddd or for a caller value; with ddd "11", LABEL_CLICKED_BUTTON_X becomes
     * "11_Btn_Clicou" and LABEL_FIELD_FILLED_X becomes "11_Campo_Inseriu".
     */
    public static final String LABEL_FIELD_FILLED_X          = "%s_Campo_Inseriu";
    public static final String LABEL_CLICKED_BUTTON_X        = "%s_Btn_Clicou";
    public static final String LABEL_BUTTON_SELECTED_X       = "%s_Btn_Selecionou";
    //Labels utilizadas para registrar eventos no Analytics
    public static final String LABEL_CLICKED_BUTTON          = "Btn_Clicou";
    public static final String LABEL_BUTTON_SELECTED         = "Btn_Selecionou";
    public static final String LABEL_ERROR                   = "Erro_Exibiu";
    /**
     * Filled by sendEventForScheduleRechargeSelectedX with the caller's value and always sent
     * under CATEGORY_SCHEDULE_RECHARGE; for example, value "A" gives "Selecionou_A".
     */
    public static final String LABEL_SCHEDULE_RECHARGE_SELECTED_X     = "Selecionou_%s";



    //Nomes das telas utilizadas no Analytics
    public static final String SCREEN_NAME_ACCOUNT          = "Dados Pessoais";
    public static final String SCREEN_NAME_INFORME_NUMERO_VIVO = "Informe o Número Vivo";
    public static final String SCREEN_NAME_AUTENTICACAO = "Autenticação";
    public static final String SCREEN_NAME_ADICIONAR_CONTA = "Adicionando conta";
    public static final String SCREEN_NAME_VALIDACAO_CODIGO_DE_ACESSO = "Validação do Código de Acesso";
    public static final String SCREEN_NAME_NEW_RECHARGE     = "Escolha do Número para Recarga";
    public static final String SCREEN_NAME_RECHARGE_VALUES  = "Escolha do Valor de Recarga";
    public static final String SCREEN_NAME_CREDIT_CARD      = "Dados do Cartão de Crédito";
    public static final String SCREEN_NAME_CREDIT_CARD_LIST = "Lista de Cartões de Crédito";
    public static final String SCREEN_NAME_CREDIT_CARD_LIST_MSISDM = "Lista de Cartões de Crédito do msisdm";
    public static final String SCREEN_NAME_RECHARGE_CONFIRM = "Confirmação de Dados da Recarga";
    public static final String SCREEN_NAME_RECHARGE_HISTORY = "Histórico de Recarga";
    public static final String SCREEN_NAME_SCHEDULE_RECHARGE = "Recarga Programada";
    public static final String SCREEN_NAME_SCHEDULE_RECHARGE_BY_PERIOD = "Recarga Programada por Período";
    public static final String SCREEN_NAME_ABOUT             = "Sobre o Aplicativo";
    public static final String SCREEN_NAME_NOTIFICATION = "Notificacoes";
    public static final String SCREEN_NAME_RECHARGE_TYPE = "Tipo de Recarga";

    /**
     * Google Analytics tracker taken from AnalyticsApplication. Values set on it, such as the
     * screen name and "&uid", stay on the tracker and go out with later hits from any method that
     * uses it.
     */
    private Tracker tracker;

    /**
     * ddd preference captured once in the constructor, with an empty string as the default when
     * nothing is stored. The label helpers that take no value substitute this text.
     */
    private String ddd;

    /**
     * The context serves both the tracker lookup and the preference read. The ddd is never
     * reloaded afterwards, so a helper must be created again to pick up a changed preference.
     */
    public AnalyticsHelper(Context context) {
        tracker = AnalyticsApplication.getTracker(context);
        ddd = PreferencesUtils.getStringPreference(context, R.string.prefKey_ddd, "");
    }

    /**
     * Category-only event: the action and label are left unset on the hit.
     */
    public void sendEvent(String category) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .build());
        // Log.d takes the fixed text as its tag and the category as the message, so the debug
        // output is keyed by that tag.
        Log.d("Analytics event category: ", category);
    }

    /**
     * The debug log maps a null action to an empty string, but the hit itself is built with the
     * action exactly as passed.
     */
    public void sendEvent(String category,
                          String action) {
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .build()
        );
        Log.d("Analytics event category: ", category);
        Log.d("Analytics event action: ", action == null ? "" : action);
    }

    /**
     * Base for the label helpers below: each one only builds the label string and delegates here,
     * so their hits are also written to the debug log.
     */
    public void sendEvent(String category,
                          String action,
                          String label) {
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );
        Log.d("Analytics event category: ", category);
        Log.d("Analytics event action: ", action == null ? "" : action);
        Log.d("Analytics event label: ", label == null ? "" : label);
    }

    //obtem um tipo de evento padronizado (LABEL_FIELD_FILLED_X)
    //o %s sera trocado pelo DDD
    private String getFilledFieldX() {
        // The ddd text is inserted verbatim. With the empty default, the label becomes
        // "_Campo_Inseriu".
        return LABEL_FIELD_FILLED_X.replace("%s", this.ddd);
    }

    //obtem um tipo de evento padronizado (LABEL_CLICKED_BUTTON_X)
    //o %s sera trocado pelo DDD
    private String getClickedButtonX() {
        return LABEL_CLICKED_BUTTON_X.replace("%s", this.ddd);
    }

    /**
     * The two-argument form labels the hit with the stored ddd. The three-argument overload
     * further down takes the substitute from the caller instead.
     */
    public void sendEventForLabelClickedButtonX(String category, String action) {
        sendEvent(category, action, getClickedButtonX());
    }

    /**
     * Same pattern with LABEL_BUTTON_SELECTED_X, so a ddd of "11" gives the label
     * "11_Btn_Selecionou".
     */
    public void sendEventForLabelButtonSelectedX(String category, String action) {
        sendEvent(category, action, LABEL_BUTTON_SELECTED_X.replace("%s", this.ddd));
    }

    /**
     * The category is fixed and value fills the label. A null value makes String.replace throw a
     * NullPointerException before anything is sent.
     */
    public void sendEventForScheduleRechargeSelectedX(String action, String value) {
        sendEvent(AnalyticsHelper.CATEGORY_SCHEDULE_RECHARGE, action, LABEL_SCHEDULE_RECHARGE_SELECTED_X.replace("%s", value));
    }

    public void sendEventForLabelFilledFieldX(String category, String action) {
        sendEvent(category, action, getFilledFieldX());
    }

    /**
     * The caller's value replaces the ddd, so value "A" gives the label "A_Btn_Clicou".
     */
    public void sendEventForLabelClickedButtonX(String category, String action, String value) {
        sendEvent(category, action, LABEL_CLICKED_BUTTON_X.replace("%s", value));
    }

    /**
     * Same as the overload above, but the label is LABEL_FIELD_FILLED_X filled with value; for
     * example, "A" gives "A_Campo_Inseriu".
     */
    public void sendEventForLabelFilledFieldX(String category, String action, String value) {
        sendEvent(category, action, LABEL_FIELD_FILLED_X.replace("%s", value));
    }

    /**
     * Uses the same list name as the impressions in sendScreenRechargeValues, so these clicks pair
     * with those impressions in the ecommerce reports.
     */
    public void sendEventForSelectedProductInRechargesValues(String category, double value) {
        sendEventForSelectedValeuInSectionList(category, value, "Escolha de Valor");
    }

    /**
     * Category fixed to CATEGORY_RECHARGE_VALUE, and list name "Lista Rápida", matching the
     * impressions sent by sendScreenViewHomeWithQuickRecharges.
     */
    public void sendEventForSelectedProductInQuickRecharge(double value) {
        sendEventForSelectedValeuInSectionList(CATEGORY_RECHARGE_VALUE, value, "Lista Rápida");
    }

    /**
     * Builds a one-unit Product from the id, name, category and price fields of ProductBean for
     * value, and wraps it in a click ProductAction naming sectionList. It sends this as an event
     * whose action is the value rounded to no decimals and whose label uses the stored ddd.
     * String.format rounds half-up, so 12.5 gives "Recarga_13". Unlike the public sendEvent
     * overloads, this writes nothing to the debug log.
     */
    private void sendEventForSelectedValeuInSectionList(String category, double value, String sectionList) {

        //Cria o objeto do produto que sera enviado nesse evento
        ProductBean productBean = new ProductBean(value);
        //Parametros referentente ao produto
        Product product = new Product()
                .setId(productBean.id)
                .setName(productBean.name)
                .setCategory(productBean.category)
                .setPrice(productBean.price)
                .setQuantity(1);
        //Define a açoa que esta sendo tomada
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
                .setProductActionList(sectionList);

        //Registra o evento
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(ACTION_RECHARGE_VALUE.replace("%s", String.format("%1.0f", value)))
                        .setLabel(getClickedButtonX())
                        .addProduct(product)
                        .setProductAction(productAction)
                        .build()
        );
    }

    /**
     * Sends a screen view that carries impressions for the quick-recharge products. The list must
     * hold at least one product, because products.get(0) runs before its size is checked.
     */
    public void sendScreenViewHomeWithQuickRecharges(String name, String userID, List<Product> products, Context context) {

        sendFullTrackingView(name, context);

        // Set screen name.
        tracker.setScreenName(name);
        // Adiciona o userID
        tracker.set("&uid", userID);

        // Default builder with a single impression. Custom dimension 1 carries userID on this hit,
        // alongside the "&uid" field already set on the tracker.
        ScreenViewBuilder builder = new ScreenViewBuilder()
                .setCustomDimension(1, userID)
                .addImpression(products.get(0), "Lista Rápida");
        // Sizes 2 and 3 replace the builder with one impression per product. For example, a list
        // of 3 reports products 0, 1 and 2.
        switch (products.size()) {
            case 3:
                builder = new ScreenViewBuilder()
                        .setCustomDimension(1, userID)
                        .addImpression(products.get(0), "Lista Rápida")
                        .addImpression(products.get(1), "Lista Rápida")
                        .addImpression(products.get(2), "Lista Rápida");
                break;
            case 2:
                builder = new ScreenViewBuilder()
                        .setCustomDimension(1, userID)
                        .addImpression(products.get(0), "Lista Rápida")
                        .addImpression(products.get(1), "Lista Rápida");
                break;
            // A size of 1, or more than 3, keeps the single-impression builder, so a 4-item list
            // reports only products.get(0).
            default:
                break;
        }
        // Send a screen view.
        tracker.send(builder.build());

        Log.d("Analytics screen name: ", name);
    }

    /**
     * Same flow as the quick-recharge screen, but for up to six products listed under "Escolha de
     * Valor". It also needs a non-empty list, because products.get(0) is read first.
     */
    public void sendScreenRechargeValues(String name, String userID, List<Product> products, Context context) {

        sendFullTrackingView(name, context);

        // Set screen name.
        tracker.setScreenName(name);
        // Adiciona o userID
        tracker.set("&uid", userID);


        ScreenViewBuilder builder = new ScreenViewBuilder()
                .setCustomDimension(1, userID)
                .addImpression(products.get(0), "Escolha de Valor");
        // Sizes 2 to 6 get one impression per product. A size of 1, or more than 6, keeps only the
        // first impression, so 7 products report just products.get(0).
        switch (products.size()) {
            case 6:
                builder = new ScreenViewBuilder()
                        .setCustomDimension(1, userID)
                        .addImpression(products.get(0), "Escolha de Valor")
                        .addImpression(products.get(1), "Escolha de Valor")
                        .addImpression(products.get(2), "Escolha de Valor")
                        .addImpression(products.get(3), "Escolha de Valor")
                        .addImpression(products.get(4), "Escolha de Valor")
                        .addImpression(products.get(5), "Escolha de Valor");
                break;
            case 5:
                builder = new ScreenViewBuilder()
                        .setCustomDimension(1, userID)
                        .addImpression(products.get(0), "Escolha de Valor")
                        .addImpression(products.get(1), "Escolha de Valor")
                        .addImpression(products.get(2), "Escolha de Valor")
                        .addImpression(products.get(3), "Escolha de Valor")
                        .addImpression(products.get(4), "Escolha de Valor");
                break;
            case 4:
                builder = new ScreenViewBuilder()
                        .setCustomDimension(1, userID)
                        .addImpression(products.get(0), "Escolha de Valor")
                        .addImpression(products.get(1), "Escolha de Valor")
                        .addImpression(products.get(2), "Escolha de Valor")
                        .addImpression(products.get(3), "Escolha de Valor");
                break;
            case 3:
                builder = new ScreenViewBuilder()
                        .setCustomDimension(1, userID)
                        .addImpression(products.get(0), "Escolha de Valor")
                        .addImpression(products.get(1), "Escolha de Valor")
                        .addImpression(products.get(2), "Escolha de Valor");
                break;
            case 2:
                builder = new ScreenViewBuilder()
                        .setCustomDimension(1, userID)
                        .addImpression(products.get(0), "Escolha de Valor")
                        .addImpression(products.get(1), "Escolha de Valor");
                break;
            default:
                break;
        }
        // Send a screen view.
        tracker.send(builder.build());

        Log.d("Analytics screen name: ", name);
    }

    /**
     * "&uid" is set on the shared tracker, so the id also rides on later hits, including those
     * from sendScreen(name, context), until something sets it again.
     */
    public void sendScreen(String name, String userID, Context context) {

        sendFullTrackingView(name, context);

        // Set screen name.
        tracker.setScreenName(name);
        // Adiciona o userID
        tracker.set("&uid", userID);
        // Send a screen view.
        tracker.send(new AppViewBuilder()
                .setCustomDimension(1, userID)
                .build());

        Log.d("Analytics screen name: ", name);
    }

    /**
     * No user id is set here, but a "&uid" set earlier on the same tracker stays in effect for
     * this hit.
     */
    public void sendScreen(String name, Context context) {

        sendFullTrackingView(name, context);

        // Set screen name.
        tracker.setScreenName(name);
        // Send a screen view.
        tracker.send(new AppViewBuilder()
                .build());

        Log.d("Analytics screen name: ", name);
    }

    /**
     * Sends a checkout-step screen view for the product built from valueInProduct, where step is
     * the enhanced-ecommerce checkout step. No custom dimension or uid is set and nothing is
     * logged. The tracker's screen name stays screenName for any later hits.
     */
    public void sendScreenViewCheckoutStepForValue(double valueInProduct, int step, String screenName, Context context) {

        sendFullTrackingView(screenName, context);

        //Cria o objeto do produto que sera enviado nesse evento
        ProductBean productBean = new ProductBean(valueInProduct);
        //Parametros referentente ao produto
        Product product = new Product()
                .setId(productBean.id)
                .setName(productBean.name)
                .setCategory(productBean.category)
                .setPrice(productBean.price)
                .setQuantity(1);
        //Define a açãoa que esta sendo tomada
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                .setCheckoutStep(step);

        // Set screen name.
        tracker.setScreenName(screenName);

        tracker.send(new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction)
                        .build()
        );
    }

    /**
     * First step of every screen method, never called by the event methods. It logs screenName as
     * a Facebook app event through a fresh AppEventsLogger, then passes it to
     * AdwordsHelper.sendViewTracking.
     */
    private void sendFullTrackingView(String screenName, Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(screenName);
        AdwordsHelper.sendViewTracking(context, screenName);
    }
}
