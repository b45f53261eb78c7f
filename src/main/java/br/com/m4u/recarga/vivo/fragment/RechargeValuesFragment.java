/*
 * Shows the recharge value picker for a phone top-up, either one-off or scheduled, and routes the
 * chosen value to the next screen. onCreateView inflates the layout and builds two grids: a first
 * page of values, plus an optional complementary page opened by a "more values" cell. Selection
 * state lives both in the beans' selected flags and in the rechargeValueSelected field, and row
 * rendering and clicks keep the two in step. Pressing Continue first fetches the user's credit
 * cards. The response handler then runs loadButtonContinueAction, which may show an upsell dialog
 * before doRecharge starts the confirmation, card selection or account activity.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.AccountActivity;
import br.com.m4u.recarga.vivo.activity.ConfirmRechargeActivity;
import br.com.m4u.recarga.vivo.activity.ConfirmScheduledRechargeActivity;
import br.com.m4u.recarga.vivo.activity.CreditCardListWithBaseUnicaActivity;
import br.com.m4u.recarga.vivo.activity.RechargeValuesActivity;
import br.com.m4u.recarga.vivo.adapter.RechargeValueScreenHolder;
import br.com.m4u.recarga.vivo.bean.CreditCardBean;
import br.com.m4u.recarga.vivo.bean.ProductBean;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.bean.RechargeValueBean;
import br.com.m4u.recarga.vivo.bean.UpsellBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.AdwordsHelper;
import br.com.m4u.recarga.vivo.helper.AnswersHelper;
import br.com.m4u.recarga.vivo.helper.RechargeHelper;
import br.com.m4u.recarga.vivo.helper.StringHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.DialogUtil;
import br.com.bellalio.android.framework.util.PreferencesUtils;
import br.com.bellalio.versioncontrol.VersionControl;

import com.google.android.gms.analytics.ecommerce.Product;
import com.mobsandgeeks.adapters.InstantAdapter;
import com.mobsandgeeks.adapters.ViewHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;

/**
 * Fragment that reads mHomeBean, mBalanceBean, activity and analyticsHelper from its base class
 * and the RechargeBean from its arguments; mHomeBean and activity are dereferenced while the view
 * is built, so they must be available by onCreateView.
 */
public class RechargeValuesFragment extends BaseFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "HomeFragment";

    /**
     * Upsell dialog of the current Continue attempt; the upsell listeners read its checkbox and
     * dismiss it.
     */
    private Dialog dialogUpsell;
    private LinearLayout layoutContent;

    /**
     * Upsell offer of the value picked at the last Continue; it is only replaced when the picked
     * value is found in the product list, so it can keep an earlier offer.
     */
    public UpsellBean mUpsellBean;
    private View mView;
    /**
     * Value of the currently chosen recharge. 15 is only the starting guess: setupValues replaces
     * it with the list's default selection, and prepareListRowHandler and changeSelected keep it
     * in step afterwards.
     */
    private double rechargeValueSelected = 15d;
    /**
     * Replaced in onCreate by the bean passed in the arguments under Constants.RECHARGE_BEAN; its
     * scheduled state decides which enabled flag every cell uses.
     */
    private RechargeBean mRechargeBean = new RechargeBean();
    // Atributos de tela
    private TextView textViewMessagePromo;
    private Button mButtonContinue;
    private String messagePromo;
    private LinearLayout errorLayout;
    private AppFragment mAppFragment;
    /**
     * Task handed to CreditCardRequest.setTask by the card request.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;
    // Lista de Grids
    private GridView mGridViewToBasicValues;
    private GridView mGridViewToComplementaryList;
    /**
     * Backs the first-page grid; its items wrap values in RechargeValueScreenHolder so the grid
     * can also hold non-value cells such as the "more values" button.
     */
    private InstantAdapter<RechargeValueScreenHolder> rechargeBasicValueListAdapter;
    /**
     * Backs the complementary grid; it is only created when mHomeBean.hasExtraValues() is true, so
     * it stays null otherwise.
     */
    private InstantAdapter<RechargeValueBean> rechargeComplementaryValueListAdapter;
    private TextView textViewEnableValuesInfo;
    // Dados de pagamento
    private List<CreditCardBean> creditCardListBaseUnica;
    /**
     * Cards marked isAssociate, filled by CreditCardRequest, or copied from the customer's stored
     * card list when parsing fails or the request errors.
     */
    private List<CreditCardBean> creditCardListMulti;
    /**
     * Card forwarded in the intents built by doRecharge: the last card parsed from the response,
     * or the customer's stored card after a request error.
     */
    private CreditCardBean creditCardBean;
    private CheckBox checkDoNotShowUpsell;

    /**
     * Analytics category for this screen, set in onCreateView from whether the recharge has a
     * period.
     */
    private String CATEGORY_VALUES;

    public RechargeValuesFragment() {
        super();
    }

    /**
     * Uses the given bundle as the fragment arguments, so it should carry the RechargeBean under
     * Constants.RECHARGE_BEAN.
     */
    public static RechargeValuesFragment newInstance(Bundle savedInstanceState) {

        RechargeValuesFragment fragment = new RechargeValuesFragment();
        fragment.setArguments(savedInstanceState);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both card lists start empty so doRecharge can check their size before any card request
        // has answered.
        creditCardListBaseUnica = new ArrayList<CreditCardBean>();
        creditCardListMulti = new ArrayList<CreditCardBean>();
        // Without arguments, or without the key, the RechargeBean created by the field initializer
        // is kept.
        if (getArguments() != null && getArguments().containsKey(Constants.RECHARGE_BEAN)) {
            mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_recharge_values, container, false);

        // A non-empty period sends events under the scheduled category; a null or empty period
        // uses the value-choice category.
        CATEGORY_VALUES = (mRechargeBean.period != null && !mRechargeBean.period.isEmpty()) ?
                "App_Recarga_RecargaProgramada"
                :
                "App_Recarga_ValorRecarga";


        // Sent before the view components load, so the screen view is recorded even when loading
        // them fails.
        sendScreenView();

        // Na recarga programada, atualiza a lista de valores com o nome do agendamento
        if (mRechargeBean.isScheduled()) {

            if (mHomeBean.hasProductValuesToShow()) {
                // Done before the grids are built so the adapters render values that already carry
                // the schedule name.
                RechargeHelper.updateRechargeValueListWithScheduleName(mHomeBean.productValueList.getList(), mRechargeBean.period);
            }
            String title = getString(R.string.recargaMulti_home_title_scheduledRecharge);
            activity.setTitle(title);
        }

        layoutContent = (LinearLayout) mView.findViewById(R.id.layoutContent);
        // Wraps the content layout so generic error states can be shown in its place.
        mAppFragment = new AppFragment(getContext(), mView, layoutContent);

        mAppFragment.setCallUSSDButtonOnClickListener(activity);

        //Clique do botão de erro
        mAppFragment.setErrorButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the error state repeats the card request that Continue also
                // starts.
                loadCreditCardList();
            }
        });
        try {
            //Carrega os componentes da tela
            loadViewComponents();
        } catch (Exception e) {
            // If the components fail to load, the error button is rewired to restart the whole
            // screen through RechargeValuesActivity with the same RechargeBean instead of retrying
            // the card request.
            mAppFragment.setErrorButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RechargeValuesActivity.start(activity, mRechargeBean);
                }
            });
            errorLayout.setVisibility(View.VISIBLE);
            mAppFragment.showGenericError();
        }
        return mView;
    }

    /**
     * Sends an ad-tracking view and an analytics screen view. When the customer's msisdn is known
     * it is hashed with MD5 and sent along. When there are product values to show, each is also
     * sent as a Product with a 1-based position; for example, values 10, 15 and 20 become
     * positions 1, 2 and 3.
     */
    public void sendScreenView() {
        AdwordsHelper.sendViewTracking(activity, "Escolha do Valor de Recarga");

        String msisdnHash = null;
        if (mHomeBean.customer != null && mHomeBean.customer.msisdn != null) {
            msisdnHash = StringHelper.md5(mHomeBean.customer.msisdn);
            if (mHomeBean.hasProductValuesToShow()) {
                List<Product> productList = new ArrayList<>();
                for (int i = 0; i < mHomeBean.productValueList.getList().size(); i++) {
                    final RechargeValueBean e = mHomeBean.productValueList.getList().get(i);
                    // ProductBean derives id, name and category from the value; position is the
                    // loop index plus one.
                    ProductBean productBean = new ProductBean(Double.valueOf(e.value), i + 1);
                    Product p = new Product();
                    p.setId(productBean.id);
                    p.setName(productBean.name);
                    p.setCategory(productBean.category);
                    p.setPosition(productBean.position);
                    productList.add(p);
                }

                analyticsHelper.sendScreenRechargeValues("Escolha do Valor de Recarga", msisdnHash,
                        productList, activity);
            } else {
                analyticsHelper.sendScreen("Escolha do Valor de Recarga", msisdnHash, activity);
            }
        } else {
            // With no customer or msisdn, the screen view goes out without a hash or products.
            analyticsHelper.sendScreen("Escolha do Valor de Recarga", activity);
        }

    }

    // Clique do botão CONTINUAR - Segue para próxima tela de acordo com a escolha do usuário
    public void loadButtonContinueAction() {
        // Called from the card request handlers once the cards are known. Looks up the bean for
        // the chosen value to get its upsell offer. If the offer is enabled and the user never
        // ticked the do-not-show box, the upsell dialog is shown and its buttons finish the flow;
        // otherwise the recharge goes straight to doRecharge with the chosen value.
        RechargeValueBean rechargeValueBean = mHomeBean.productValueList.selectByValue(rechargeValueSelected);
        if (rechargeValueBean != null) {
            mUpsellBean = rechargeValueBean.upsell;
        }

        // The preference defaults to false, so the dialog keeps appearing until a press in an
        // earlier dialog saved the box as ticked.
        if (!PreferencesUtils.getBooleanPreference(activity, R.string.prefKey_doNotshowUpsell, false) && (mUpsellBean != null && mUpsellBean.enabled)) {
            // Lollipop and later use the alert dialog helper, which takes both button listeners.
            // Older versions inflate the custom upsell layout, which only wires the accept button,
            // so the refuse button is wired by hand below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogUpsell = DialogUtils.showAlertDialogUpsel(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        upselPositiveListener();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        upselNegativeListener();
                    }
                });
            } else {
                dialogUpsell = DialogUtil.showDialogWithView(activity, R.layout.recargamulti_dialog_upsel, R.id.fragHome_upsell_btnAccept, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upselPositiveListener();
                    }
                });
                dialogUpsell.findViewById(R.id.fragHome_upsell_btnRefuse).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        upselNegativeListener();
                    }
                });
            }


            // Both dialog variants must contain the checkbox and the two message views looked up
            // here; the checkbox is read again when either button is pressed.
            checkDoNotShowUpsell = (CheckBox) dialogUpsell.findViewById(R.id.fragHome_upsell_checkDoNotShow);

            checkDoNotShowUpsell.setOnCheckedChangeListener(upselOnChangeListener());

            TextView textUspsell = (TextView) dialogUpsell.findViewById(R.id.fragHome_upsellTextMessage);
            textUspsell.setText(mUpsellBean.upsellText);

            textUspsell = (TextView) dialogUpsell.findViewById(R.id.fragHome_upsellTextQuestion);
            textUspsell.setText(mUpsellBean.upsellQuestion);
        } else {
            // With no dialog, the recharge uses the bean's own value.
            doRecharge(rechargeValueBean.value);

        }
    }

    /**
     * Binds the balance banner, promo text, Continue button and both grids, then sizes the grids.
     * The info view must be bound before setupValues uses it, and setupValues must run before the
     * grids are built because it marks the default selection that the row handlers render. The
     * complementary grid must exist before applyHeight is called for it.
     */
    public void loadViewComponents() {
        // Carregando Saldo no topo
        loadBalanceView();

        errorLayout = (LinearLayout) mView.findViewById(R.id.errorLayout);

        // Atribuindo a View Mensagem promocional
        textViewMessagePromo = (TextView) mView.findViewById(R.id.text_view_message_promo);
        textViewEnableValuesInfo = (TextView) mView.findViewById(R.id.text_view_enable_values);

        mButtonContinue = (Button) mView.findViewById(R.id.fragHome_buttonContinue);

        // Continue does not move on directly: it requests the card list, and the request handler
        // then continues through loadButtonContinueAction.
        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCreditCardList();
                analyticsHelper.sendEventForLabelClickedButtonX(CATEGORY_VALUES, "Continuar_Valor");
            }
        });
        // Lista de valores número basico
        setupValues();
        buildValueGridToBasicValuesList();
        // Lista de adicionais
        buildValueGridToComplementaryValueList();

        // Ajusta a altura dos grids de acordo com a quantidade de valores

        applyHeight(mGridViewToBasicValues, rechargeBasicValueListAdapter, new Double(mHomeBean.productValueList.getFirstPageList().size()));
        // The complementary grid and adapter only exist when there are extra values.
        if (mHomeBean.hasExtraValues()) {
            applyHeight(mGridViewToComplementaryList, rechargeComplementaryValueListAdapter, new Double(mHomeBean.productValueList.getSecondPageList().size()));
        }


    }

    /**
     * Decides the initially selected value. A value flagged as selected by default wins, and its
     * value goes into the field. Otherwise the bean matching the current field value (15 at first)
     * is marked selected, falling back to the first item of the list. The local variable shadows
     * the field, so this.rechargeValueSelected is the double while rechargeValueSelected is the
     * bean.
     */
    private void setupValues() {
        RechargeValueBean rechargeValueSelected = mHomeBean.productValueList.getSelectedValueByDefault();
        if (rechargeValueSelected != null) {
            this.rechargeValueSelected = rechargeValueSelected.value;
        } else {
            // The field is left unchanged here; when the first item is used instead,
            // prepareListRowHandler copies its value into the field once that row is rendered.
            rechargeValueSelected = (mHomeBean.productValueList.selectByValue(this.rechargeValueSelected));
            if (rechargeValueSelected == null) {
                rechargeValueSelected = mHomeBean.productValueList.getList().get(0);
            }
            rechargeValueSelected.selected = true;
        }
        // The note about unavailable values shows if any value is disabled in either mode,
        // whichever mode this recharge uses.
        if (mHomeBean.productValueList.hasAnyRechargeValueDisabled() || mHomeBean.productValueList.hasAnyScheduledRechargeValueDisabled()) {
            textViewEnableValuesInfo.setVisibility(View.VISIBLE);
        } else {
            textViewEnableValuesInfo.setVisibility(View.GONE);
        }
        analyticsHelper.sendEventForSelectedProductInRechargesValues(CATEGORY_VALUES, rechargeValueSelected.value);
    }

    /**
     * Builds the first-page grid. Each view handler runs for its part of every cell as the cell is
     * drawn. Handlers for value parts return early for non-value holders, while the
     * background_button_row handler works only on non-value holders and shows or hides that cell
     * by its isVisible flag.
     */
    private void buildValueGridToBasicValuesList() {

        mGridViewToBasicValues = (GridView) mView.findViewById(R.id.fragHome_valuesList);

        // Holders at positions past the first-page values are non-value cells; a click on one
        // opens the complementary list.
        final List<RechargeValueScreenHolder> basicValuesList = RechargeValueScreenHolder.convertToExibitionListInInstantAdapter(mHomeBean.productValueList.getFirstPageList(), mHomeBean.hasExtraValues());

        rechargeBasicValueListAdapter = new InstantAdapter<>(activity, R.layout.recargamulti_values_item_recharge, RechargeValueScreenHolder.class, basicValuesList);

        rechargeBasicValueListAdapter
                .setViewHandler(R.id.valuesListItem_row, new ViewHandler<RechargeValueScreenHolder>() {

                    @Override
                    public void handleView(ListAdapter adapter, View parent, View view, RechargeValueScreenHolder obj, int position) {
                        if (obj.isHoldingValueItem()) {
                            prepareListRowHandler(view, obj.getRechargeValueBean());
                        }
                    }

                });

        rechargeBasicValueListAdapter
                .setViewHandler(R.id.valuesListItem_CurrencySymbol, new ViewHandler<RechargeValueScreenHolder>() {

                    @Override
                    public void handleView(ListAdapter adapter, View parent, View view, RechargeValueScreenHolder obj, int position) {
                        if (!obj.isHoldingValueItem()) {
                            return;
                        }
                        // Scheduled recharges use scheduledEnabled and one-off recharges use
                        // enabled. Every handler below makes the same choice, so a value can be
                        // pickable in one mode and greyed out in the other.
                        if (mRechargeBean.isScheduled()) {
                            view.setEnabled(obj.getRechargeValueBean().scheduledEnabled);
                        } else {
                            view.setEnabled(obj.getRechargeValueBean().enabled);
                        }
                    }

                });

        rechargeBasicValueListAdapter
                .setViewHandler(R.id.valuesListItem_value, new ViewHandler<RechargeValueScreenHolder>() {

                    @Override
                    public void handleView(ListAdapter adapter, View parent, View view, RechargeValueScreenHolder obj, int position) {
                        if (!obj.isHoldingValueItem()) {
                            return;
                        }
                        ((TextView) view).setText(obj.getRechargeValueBean().getValue());

                        if (mRechargeBean.isScheduled()) {
                            view.setEnabled(obj.getRechargeValueBean().scheduledEnabled);
                        } else {
                            view.setEnabled(obj.getRechargeValueBean().enabled);
                        }
                    }

                });

        rechargeBasicValueListAdapter
                .setViewHandler(R.id.valuesListItem_validity, new ViewHandler<RechargeValueScreenHolder>() {

                    @Override
                    public void handleView(ListAdapter adapter, View parent, View view, RechargeValueScreenHolder obj, int position) {
                        if (!obj.isHoldingValueItem()) {
                            return;
                        }
                        ((TextView) view).setText(obj.getRechargeValueBean().getValidityText());

                        if (mRechargeBean.isScheduled()) {
                            view.setEnabled(obj.getRechargeValueBean().scheduledEnabled);
                        } else {
                            view.setEnabled(obj.getRechargeValueBean().enabled);
                        }

                    }

                });

        rechargeBasicValueListAdapter
                .setViewHandler(R.id.valuesListItem_upsell, new ViewHandler<RechargeValueScreenHolder>() {

                    @Override
                    public void handleView(ListAdapter adapter, View parent, View view, RechargeValueScreenHolder obj, int index) {
                        if (!obj.isHoldingValueItem()) {
                            return;
                        }
                        // The bean that drives the banner, text colour and enabled state is taken
                        // from the first-page list by cell index; the holder's bean only decides
                        // the disabled colouring in prepareUpsellHandler.
                        RechargeValueBean item = mHomeBean.productValueList.getFirstPageList().get(index);
                        prepareUpsellHandler(view, obj.getRechargeValueBean(), item);
                    }

                });

        rechargeBasicValueListAdapter
                .setViewHandler(R.id.background_button_row, new ViewHandler<RechargeValueScreenHolder>() {

                    @Override
                    public void handleView(ListAdapter adapter, View parent, View view, RechargeValueScreenHolder obj, int position) {
                        if (obj.isHoldingValueItem()) {
                            return;
                        }
                        if (obj.isVisible) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }

                });

        mGridViewToBasicValues.setAdapter(rechargeBasicValueListAdapter);

        // Positions within the first-page list select a value; any later position is the cell that
        // reveals the complementary list.
        mGridViewToBasicValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View rowView, int index, long id) {

                if (mHomeBean.productValueList.getFirstPageList().size() > index) {
                    RechargeValueBean item = mHomeBean.productValueList.getFirstPageList().get(index);
                    showMessagePromo(item);
                    changeSelected(item);
                } else {
                    // Item "mais valores": exibe a lista de valores adicionais
                    rowView.setVisibility(View.INVISIBLE);
                    // The clicked cell is made invisible rather than gone, so the grid keeps its
                    // layout; OnCLickWithParams makes it visible again when the extra list is
                    // hidden.
                    View viewRow = mView.findViewById(R.id.layoutContentExtraValuesList);
                    // The layout transition call needs Jelly Bean, and the extra list container
                    // must have a LayoutTransition set because getLayoutTransition is
                    // dereferenced.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        ((ViewGroup) viewRow).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                    }
                    viewRow.setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.moreValuesHideButton).setOnClickListener(new OnCLickWithParams(rowView));
                    // Posted so the scroll runs after the newly visible extra list has been laid
                    // out and the Continue button is at its new position.
                    postScrollToBottom();
                }
            }
        });

    }

    /**
     * Moves the selection to the clicked value if it is enabled in the current mode. The old and
     * new beans are each looked up first among the first-page holders, and in the complementary
     * adapter when that returns -1, so the flags are changed on the adapters' own items. Both
     * grids are then invalidated to redraw, the view scrolls to Continue and a selection event is
     * sent, even when the click was on a disabled value and nothing changed.
     */
    private void changeSelected(RechargeValueBean item) {
        if (mRechargeBean.isScheduled() ? item.scheduledEnabled : item.enabled) {

            // The old selection is found through the field, not through the beans' flags.
            RechargeValueBean oldSelectedValue = mHomeBean.productValueList.selectByValue(rechargeValueSelected);

            int indexToOldSelected = (rechargeBasicValueListAdapter.getPosition(new RechargeValueScreenHolder(oldSelectedValue)));
            if (indexToOldSelected == -1) {
                int indexToOldSelected2 = (rechargeComplementaryValueListAdapter.getPosition(oldSelectedValue));
                rechargeComplementaryValueListAdapter.getItem(indexToOldSelected2).selected = false;
            } else {
                rechargeBasicValueListAdapter.getItem(indexToOldSelected).getRechargeValueBean().selected = false;
            }

            int indexToNewSelected = (rechargeBasicValueListAdapter.getPosition(new RechargeValueScreenHolder(item)));
            if (indexToNewSelected == -1) {
                int indexToNewSelected2 = (rechargeComplementaryValueListAdapter.getPosition(item));
                rechargeComplementaryValueListAdapter.getItem(indexToNewSelected2).selected = true;
            } else {
                rechargeBasicValueListAdapter.getItem(indexToNewSelected).getRechargeValueBean().selected = true;
            }
            rechargeValueSelected = item.value;

        }

        // Invalidating makes every cell run its view handlers again, so the selected backgrounds
        // and upsell colours follow the new flags.
        rechargeBasicValueListAdapter.notifyDataSetInvalidated();

        if (mHomeBean.hasExtraValues()) {
            rechargeComplementaryValueListAdapter.notifyDataSetInvalidated();
        }


        moveScrollToBottom();
        analyticsHelper.sendEventForSelectedProductInRechargesValues(CATEGORY_VALUES, item.value);

    }

    /**
     * Scrolls to the Continue button after the current layout pass. It is skipped when the
     * fragment is not attached, since the scroll view is looked up through the activity.
     */
    private void postScrollToBottom() {

        if (!isAdded()) {
            return;
        }
        final ScrollView s = (ScrollView) activity.findViewById(R.id.layoutContentValuesList);
        s.post(new Runnable() {
            @Override
            public void run() {
                s.smoothScrollTo(0, mButtonContinue.getTop());
            }
        });

    }

    /**
     * Same scroll without posting, used after a selection, when the layout has not changed size.
     */
    private void moveScrollToBottom() {

        if (!isAdded()) {
            return;
        }
        ScrollView s = (ScrollView) activity.findViewById(R.id.layoutContentValuesList);
        s.smoothScrollTo(0, mButtonContinue.getTop());

    }

    /**
     * Builds the complementary grid from the second-page list. Its items are plain
     * RechargeValueBean objects, so unlike the first grid there are no non-value cells to skip,
     * and every handler works on the bean directly.
     */
    private void buildValueGridToComplementaryValueList() {
        if (!mHomeBean.hasExtraValues()) {
            return;
        }
        mGridViewToComplementaryList = (GridView) mView.findViewById(R.id.fragHome_valuesListComplementary);

        rechargeComplementaryValueListAdapter = new InstantAdapter<>(activity, R.layout.recargamulti_values_item_recharge, RechargeValueBean.class, mHomeBean.productValueList.getSecondPageList());

        rechargeComplementaryValueListAdapter
                .setViewHandler(R.id.valuesListItem_row,
                        new ViewHandler<RechargeValueBean>() {

                            @Override
                            public void handleView(ListAdapter adapter, View parent, View view,
                                                   RechargeValueBean obj, int position) {
                                prepareListRowHandler(view, obj);
                            }

                        });

        rechargeComplementaryValueListAdapter
                .setViewHandler(R.id.valuesListItem_CurrencySymbol,
                        new ViewHandler<RechargeValueBean>() {

                            @Override
                            public void handleView(ListAdapter adapter, View parent, View view,
                                                   RechargeValueBean obj, int position) {
                                if (mRechargeBean.isScheduled()) {
                                    view.setEnabled(obj.scheduledEnabled);
                                } else {
                                    view.setEnabled(obj.enabled);
                                }
                            }

                        });

        rechargeComplementaryValueListAdapter
                .setViewHandler(R.id.valuesListItem_value,
                        new ViewHandler<RechargeValueBean>() {

                            @Override
                            public void handleView(ListAdapter adapter, View parent, View view,
                                                   RechargeValueBean obj, int position) {

                                ((TextView) view).setText(obj.getValue());
                                if (mRechargeBean.isScheduled()) {
                                    view.setEnabled(obj.scheduledEnabled);
                                } else {
                                    view.setEnabled(obj.enabled);
                                }
                            }

                        });

        rechargeComplementaryValueListAdapter
                .setViewHandler(R.id.valuesListItem_validity,
                        new ViewHandler<RechargeValueBean>() {

                            @Override
                            public void handleView(ListAdapter adapter, View parent, View view,
                                                   RechargeValueBean obj, int position) {

                                ((TextView) view).setText(obj.getValidityText());

                                if (mRechargeBean.isScheduled()) {
                                    view.setEnabled(obj.scheduledEnabled);
                                } else {
                                    view.setEnabled(obj.enabled);
                                }
                            }

                        });

        rechargeComplementaryValueListAdapter
                .setViewHandler(R.id.valuesListItem_upsell,
                        new ViewHandler<RechargeValueBean>() {

                            @Override
                            public void handleView(ListAdapter adapter, View parent, View view,
                                                   RechargeValueBean obj, int index) {

                                // As in the first grid, the upsell data comes from the list entry
                                // at the cell index.
                                RechargeValueBean item = mHomeBean.productValueList.getSecondPageList().get(index);

                                prepareUpsellHandler(view, obj, item);
                            }

                        });


        mGridViewToComplementaryList.setAdapter(rechargeComplementaryValueListAdapter);

        mGridViewToComplementaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every position in this grid maps straight to the second-page list.
                RechargeValueBean item = mHomeBean.productValueList.getSecondPageList().get(position);
                showMessagePromo(item);
                changeSelected(item);

            }
        });


    }

    /**
     * Renders the row part of a value cell: visibility, enabled state by mode, and the
     * background's selected flag. Because it runs each time a cell is drawn, it also copies the
     * value of a selected bean into rechargeValueSelected, which is how the field follows the
     * flags set in setupValues.
     */
    private void prepareListRowHandler(View view, RechargeValueBean obj) {
        view.setVisibility(View.VISIBLE);

        if (mRechargeBean.isScheduled()) {
            view.setEnabled(obj.scheduledEnabled);
        } else {
            view.setEnabled(obj.enabled);
        }
        View backGround = view.findViewById(R.id.background_row);
        backGround.setVisibility(View.VISIBLE);
        backGround.setSelected(obj.selected);
        if (mRechargeBean.isScheduled()) {
            backGround.setEnabled(obj.scheduledEnabled);
        } else {
            backGround.setEnabled(obj.enabled);
        }

        // The row's selected look follows whether the background view holds focus, apart from the
        // bean's selected flag above.
        if (backGround.hasFocus()) {
            view.findViewById(R.id.valuesListItem_row).setSelected(true);
        } else {
            view.findViewById(R.id.valuesListItem_row).setSelected(false);
        }

        if (obj.selected) {
            rechargeValueSelected = obj.value;
        }

    }

    /**
     * Styles the upsell banner of a cell. item supplies the enabled state, the short banner text
     * and the colour: white for the selected value, secondary otherwise. obj then overrides this
     * with secondary text on a white background when its value is disabled in the current mode.
     */
    private void prepareUpsellHandler(View view, RechargeValueBean obj, RechargeValueBean item) {
        if (mRechargeBean.isScheduled()) {
            view.setEnabled(item.scheduledEnabled);
        } else {
            view.setEnabled(item.enabled);
        }
        // With no short banner, the text and visibility are left untouched.
        if (item.getUpsellShortBanner() != null) {
            ((TextView) view).setText(item.getUpsellShortBanner());
            view.setVisibility(View.VISIBLE);
        }
        if (item.selected) {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.recargaMulti_color_white));
        } else {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.recargaMulti_color_secondary));
        }

        TextView textView = ((TextView) view);
        if (mRechargeBean.isScheduled()) {
            if (!obj.scheduledEnabled) {
                textView.setTextColor(view.getResources().getColor(R.color.recargaMulti_color_secondary));
                textView.setBackgroundColor(view.getResources().getColor(android.R.color.white));
            }
        } else {
            if (!obj.enabled) {
                textView.setTextColor(view.getResources().getColor(R.color.recargaMulti_color_secondary));
                textView.setBackgroundColor(view.getResources().getColor(android.R.color.white));
            }

        }
    }

    /**
     * Shows the selected value's long upsell banner; a null or empty banner hides the view.
     */
    private void showMessagePromo(RechargeValueBean item) {
        messagePromo = item.getUpsellLongBanner();
        if (messagePromo != null && !"".equals(messagePromo)) {
            textViewMessagePromo.setVisibility(View.VISIBLE);
            textViewMessagePromo.setText(messagePromo);
        } else {
            textViewMessagePromo.setVisibility(View.GONE);
        }
    }


    // Calcula a altura do grid pelo número de linhas (3 itens por linha)
    private void applyHeight(GridView grid, InstantAdapter<?> adapter, double size) {
        // Rows are the item count divided by three, rounded up, so 7 values give 3 rows. The first
        // cell is measured unconstrained, its height is multiplied by the rows and a fixed 80 is
        // added; for a 100 px cell that is 380. The grid margin dimension is then added once per
        // row, or just 1 per row when extra values exist, giving 383 in that case.
        final Double numberOfModules = Math.ceil(size / 3);
        View v = adapter.getView(0, null, grid);
        v.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        int viewMeasuredHeight = v.getMeasuredHeight();
        int height = viewMeasuredHeight * numberOfModules.intValue() + 80;
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        // The ternary result is multiplied by the row count before it is added to height.
        params.height = height + (mHomeBean.hasExtraValues() ? 1 : (int) getResources().getDimension(R.dimen.recargaMulti_rechargeValue_marginGrid)) * numberOfModules.intValue();
        grid.setLayoutParams(params);
        grid.requestLayout();
    }

    /**
     * Stores the flag that loadButtonContinueAction reads; an unticked box stores false, so the
     * dialog keeps appearing.
     */
    private void saveDoNotShowUpsell(boolean isChecked) {
        PreferencesUtils.savePreference(activity, R.string.prefKey_doNotshowUpsell, Boolean.valueOf(isChecked));
    }

    /**
     * Refuse button: recharges the originally chosen value, saves the checkbox state and closes
     * the dialog.
     */
    public void upselNegativeListener() {
        analyticsHelper.sendEvent("App_Recarga_ValorRecarga", "Agora_Nao", "Btn_Clicou");
        doRecharge((mHomeBean.productValueList.selectByValue(rechargeValueSelected)).value);
        saveDoNotShowUpsell(checkDoNotShowUpsell.isChecked());
        dialogUpsell.dismiss();
    }

    /**
     * Accept button: recharges the upsell's value instead of the chosen one.
     */
    public void upselPositiveListener() {
        analyticsHelper.sendEvent("App_Recarga_ValorRecarga", "Aceito", "Btn_Clicou");
        doRecharge(mUpsellBean.value);
        saveDoNotShowUpsell(checkDoNotShowUpsell.isChecked());
        dialogUpsell.dismiss();
    }

    /**
     * Only ticking the box is reported; the preference itself is saved when a dialog button is
     * pressed.
     */
    public CompoundButton.OnCheckedChangeListener upselOnChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    analyticsHelper.sendEvent("App_Recarga_ValorRecarga", "Nao_Exibir", "Btn_Selecionou");
                }
            }
        };
    }

    /**
     * Fills the balance banner from mBalanceBean when present. A non-empty balance shows the
     * success banner with the value and hides the error one; a null or empty balance shows the
     * error banner instead. The validity text is only written when non-empty. The banner lookups
     * are null-checked, so the layout may leave them out.
     */
    private void loadBalanceView() {
        if (mBalanceBean != null) {
            RelativeLayout bannerInfo = (RelativeLayout) mView.findViewById(R.id.balance_container_success);
            RelativeLayout bannerInfoError = (RelativeLayout) mView.findViewById(R.id.balance_container_error);

            TextView textBalanceValue = (TextView) mView.findViewById(R.id.top_id_balance_value);
            TextView textValidityLabel = (TextView) mView.findViewById(R.id.top_label_balance_validity_id);
            TextView textValidityValue = (TextView) mView.findViewById(R.id.top_id_balance_validate);

            if (mBalanceBean.getValue() != null && !mBalanceBean.getValue().isEmpty()) {
                if (bannerInfo != null) {
                    bannerInfo.setVisibility(View.VISIBLE);
                }

                if (bannerInfoError != null) {
                    bannerInfoError.setVisibility(View.GONE);
                }

                mBalanceBean.setValue(mBalanceBean.getValue());
                textBalanceValue.setText(mBalanceBean.getValue());
            } else {

                if (bannerInfo != null) {
                    bannerInfo.setVisibility(View.GONE);
                }

                if (bannerInfoError != null) {
                    bannerInfoError.setVisibility(View.VISIBLE);
                }

            }

            if (mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty()) {
                mBalanceBean.setValidity(mBalanceBean.getValidity());
                textValidityValue.setText(mBalanceBean.getValidity());
            }

        }
    }

    /**
     * Stores the value in the RechargeBean, reports it and starts the next screen. A customer with
     * a card set goes to the confirmation screen, scheduled or one-off according to the bean.
     * Otherwise, any non-associated card leads to the card selection screen with the confirm
     * request code, and no such card leads to the account screen.
     */
    private void doRecharge(Double value) {
        mRechargeBean.value = value;
        AnswersHelper.product(mRechargeBean);

        Intent intent;
        if (mHomeBean == null || mHomeBean.customer.creditCard != null) {
            // Cartão já definido: segue para a confirmação da recarga simples ou programada

            if (mRechargeBean.isScheduled()) {
                intent = new Intent(activity, ConfirmScheduledRechargeActivity.class);
                intent.putExtra(Constants.CREDIT_CARD_BEAN, creditCardBean);
                intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
            } else {
                intent = new Intent(activity, ConfirmRechargeActivity.class);
                intent.putExtra(Constants.CREDIT_CARD_BEAN, creditCardBean);
                intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
            }

        } else {
            // Se não tiver nenhum cartão cadastrado manda para a tela de Método de Pagamento (Account Activity)
            if (creditCardListBaseUnica.size() > 0) {
                //Se tiver cartão com base única chama tela de seleção de cartão
                intent = new Intent(activity, CreditCardListWithBaseUnicaActivity.class);
                intent.putExtra("requestCode", Constants.REQUEST_CODE_CONFIRM_RECHARGE);
                intent.putExtra(Constants.CREDIT_CARD_BEAN, creditCardBean);
                intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);
            } else {
                intent = new Intent(activity, AccountActivity.class);
            }
        }

        // Added to every intent, so the account screen also receives the recharge with its value.
        intent.putExtra(Constants.RECHARGE_BEAN, mRechargeBean);

        // Skipped when the fragment has lost its activity.
        if (activity != null) activity.startActivity(intent);

    }

    /**
     * Recuperando lista de cartões cadastrados no usuário
     */
    private void loadCreditCardList() {
        // The results of this request arrive in CreditCardRequest.
        AppHttpFacade facade = new AppHttpFacade(new CreditCardRequest(), activity);
        facade.getListCreditCard();

    }

    /**
     * Handles the card list response. It splits cards by isAssociate and then resumes the Continue
     * flow through loadButtonContinueAction; errors fall back to the customer's stored card data
     * from mHomeBean.
     */
    private class CreditCardRequest extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> task) {
            myTask = task;
        }

        @Override
        public void onSuccess(Object objectHttpData) {
            HttpData response = HttpData.validateAndLoad(objectHttpData);

            // Cleared first so repeated Continue taps do not pile up duplicate cards.
            creditCardListBaseUnica.clear();
            creditCardListMulti.clear();


            // A response that fails validation ends the flow here, with no dialog and no next
            // screen.
            if (response != null) {

                try {
                    JSONArray listCreditCardResponse = new JSONArray(response.data);
                    for (int i = 0; i < listCreditCardResponse.length(); i++) {
                        // creditCardBean ends up as the last card in the array; that card is the
                        // one given both lists and forwarded by doRecharge.
                        creditCardBean = new CreditCardBean(listCreditCardResponse.getJSONObject(i));
                        if (creditCardBean.isAssociate) {
                            creditCardListMulti.add(creditCardBean);
                        } else {
                            creditCardListBaseUnica.add(creditCardBean);
                        }
                    }
                    if (creditCardBean != null) {
                        creditCardBean.setcreditCardBeanListBU(creditCardListBaseUnica);
                        creditCardBean.setCreditCardBeanListMulti(creditCardListMulti);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure, the associated list is rebuilt from the customer's
                    // stored cards and the flow still continues.
                    creditCardListMulti = new ArrayList<CreditCardBean>(mHomeBean.customer.creditCardList);
                }
                loadButtonContinueAction();
            }

        }

        @Override
        public void onGenericError(Object objectHttpData) {
            HttpData response = (HttpData) objectHttpData;

            // The version check uses the status code and headers of a response that carried data.
            if (response.data != null) {
                // valida o controle de versão da aplicação
                new VersionControl(activity).validate(response.statusCode, response.headers);
            }

            // Falls back to the customer's stored card and list; if that data is missing and
            // throws, the error layout is shown instead of moving on.
            try {
                creditCardBean = mHomeBean.customer.creditCard;
                creditCardBean.setCreditCardBeanListMulti(creditCardListMulti);
                creditCardListMulti = new ArrayList<CreditCardBean>(mHomeBean.customer.creditCardList);
                loadButtonContinueAction();
            } catch (Exception e) {
                errorLayout.setVisibility(View.VISIBLE);
                showErrorStatus(null, mAppFragment);
            }
        }
    }

    /**
     * Click listener for the hide button of the extra list; it keeps the "more values" cell that
     * was hidden when the list opened.
     */
    public class OnCLickWithParams implements View.OnClickListener {

        View callbackView;

        public OnCLickWithParams(View view) {
            callbackView = view;
        }

        @Override
        public void onClick(View v) {
            // Shows that cell again and hides the extra list, undoing the first grid's click.
            callbackView.setVisibility(View.VISIBLE);
            View viewRow = mView.findViewById(R.id.layoutContentExtraValuesList);
            viewRow.setVisibility(View.GONE);
        }
    }


}
