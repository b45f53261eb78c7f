/*
 * Lets the user set up a recurring recharge in two steps: first a period, then a day or date range
 * from a list that depends on that period. Both choices are written into the RechargeBean passed
 * in the arguments, and the confirm button hands that bean to RechargeValuesActivity. The period
 * picker has to run before the date picker, because it fills periodsChosen and dialogTitle, which
 * the date dialog reads. Each picker uses a builder dialog on Lollipop and later and a DialogUtils
 * list dialog on older versions.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.activity.RechargeValuesActivity;
import br.com.m4u.recarga.vivo.bean.RechargeBean;
import br.com.m4u.recarga.vivo.constants.Constants;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.util.DialogUtils;
import br.com.bellalio.android.framework.util.DialogUtil;

public class NewScheduleRechargeByPeriodFragment extends BaseFragment {

    /**
     * Options for the second picker; null until a period is chosen, which keeps the date-interval
     * click from opening anything.
     */
    private String[] periodsChosen;
    /**
     * Title for the date dialog, set together with periodsChosen.
     */
    private String dialogTitle;

    /**
     * Localized period labels in dialog order (0 weekly, 1 biweekly, 2 monthly), filled in
     * onCreate.
     */
    private String[] periods = new String[3];

    /**
     * Carried through the whole flow; receives period and dateInterval as the user picks them.
     */
    private RechargeBean mRechargeBean;

    /**
     * Kept in fields so the item handlers can dismiss the dialog that called them.
     */
    private AlertDialog periodDialog;
    private AlertDialog dateDialog;

    private View mViewPeriod;
    private View mViewDateInterval;

    private TextView mTextPeriod;
    private TextView mTextPeriodInterval;
    private TextView mTextDateInterval;

    private Button mBtnConfirm;

    private View mView;

    public static NewScheduleRechargeByPeriodFragment newInstance(Bundle args) {
        NewScheduleRechargeByPeriodFragment scheduleFragment = new NewScheduleRechargeByPeriodFragment();
        scheduleFragment.setArguments(args);
        return scheduleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean is read only when the arguments carry it, and the selection handlers write into
        // it, so the flow needs it supplied.
        if (getArguments() != null && getArguments().containsKey(Constants.RECHARGE_BEAN)) {
            mRechargeBean = (RechargeBean) getArguments().getSerializable(Constants.RECHARGE_BEAN);
        }

        // Built from the same string resources that periodsDialogClickListener compares against,
        // so each label matches exactly one branch there.
        periods[0] = getString(R.string.schedule_recharge_period_weekly);
        periods[1] = getString(R.string.schedule_recharge_period_biweekly);
        periods[2] = getString(R.string.schedule_recharge_period_monthly);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mView because loadViewComponents looks up every child
        // through it.
        mView = inflater.inflate(R.layout.recargamulti_fragment_schedule_recharge_by_period, container, false);
        loadViewComponents();
        return mView;
    }

    private void loadViewComponents() {
        // mBalanceBean is inherited from BaseFragment; when present, the balance header shows
        // either the value or the error container.
        if (mBalanceBean != null) {

            RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.balance_container_success);
            RelativeLayout layoutError = (RelativeLayout) mView.findViewById(R.id.balance_container_error);
            TextView valueView = (TextView) mView.findViewById(R.id.top_id_balance_value);
            TextView validityLabelView = (TextView) mView.findViewById(R.id.top_label_balance_validity_id);
            TextView validityView = (TextView) mView.findViewById(R.id.top_id_balance_validate);

            // A null or empty value counts as a failed balance lookup: the success container is
            // hidden and the error one shown.
            if (mBalanceBean.getValue() == null || mBalanceBean.getValue().isEmpty()) {
                if (layout != null)
                    layout.setVisibility(View.GONE);
                if (layoutError != null)
                    layoutError.setVisibility(View.VISIBLE);
            } else {
                if (layout != null)
                    layout.setVisibility(View.VISIBLE);
                if (layoutError != null)
                    layoutError.setVisibility(View.GONE);

                mBalanceBean.setValue(mBalanceBean.getValue());
                valueView.setText(mBalanceBean.getValue());

            }

            // The validity text is replaced only when there is one; otherwise the layout's text
            // stays.
            if (mBalanceBean.getValidity() != null && !mBalanceBean.getValidity().isEmpty()) {
                mBalanceBean.setValidity(mBalanceBean.getValidity());
                validityView.setText(mBalanceBean.getValidity());
            }
        }

        mTextPeriod = (TextView) mView.findViewById(R.id.fragScheduleByPeriod_txtPeriod);
        mTextPeriodInterval = (TextView) mView.findViewById(R.id.fragScheduleByPeriod_txtPeriodInterval);
        mTextDateInterval = (TextView) mView.findViewById(R.id.fragScheduleByPeriod_txtDateInterval);

        mBtnConfirm = (Button) mView.findViewById(R.id.fragScheduleByPeriod_btnContinue);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues only when a product value list exists and its check for the chosen
                // period returns true; in every other case, including a missing list, the user
                // gets a not-allowed dialog and stays on this screen.
                if (mHomeBean.productValueList != null && mHomeBean.productValueList.hasAnyScheduledRechargeValueDisabledForSelectedPeriod(mRechargeBean.period)) {
                    analyticsHelper.sendEvent("App_Recarga_RecargaProgramada", "Continuar_Periodo", "Btn_Clicou");
                    // The whole bean, with period and dateInterval filled in, goes to the values
                    // screen.
                    RechargeValuesActivity.start(activity, mRechargeBean);
                } else {
                    AlertDialog alertDialog = DialogUtil.showAlertDialog(activity,
                            getString(R.string.dialog_title_scheduled_recharge),
                            getString(R.string.dialog_message_scheduled_recharge_for_period_not_allowed),
                            getString(R.string.recargaMulti_button_correct),
                            true,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    DialogUtils.customizeDialog(activity, alertDialog);
                }
            }
        });

        mViewPeriod = mView.findViewById(R.id.fragScheduleByPeriod_btnPeriod);
        mViewPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lollipop and later use a stock list dialog, older versions the DialogUtils list
                // dialog; both pass the tapped index to periodsDialogClickListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.schedule_recharge_period)
                            .setItems(periods, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    periodsDialogClickListener(position);
                                }
                            });
                    periodDialog = builder.create();
                    periodDialog.show();
                } else {
                    periodDialog = DialogUtils.showCustomAlertDialogWithList(activity,
                            getString(R.string.schedule_recharge_period), periods,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                    periodsDialogClickListener(position);
                                }
                            });
                }

                // Styling is applied to whichever dialog variant was just created.
                DialogUtils.customizeDialog(activity, periodDialog);
            }
        });
        mViewDateInterval = mView.findViewById(R.id.fragScheduleByPeriod_btnDateInterval);
        mViewDateInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date list opens only once a period pick has filled periodsChosen.
                if (periodsChosen != null && periodsChosen.length > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(dialogTitle)
                                .setItems(periodsChosen, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int position) {
                                        dateDialogClickListener(position);
                                    }
                                });
                        dateDialog = builder.create();
                        dateDialog.show();
                    } else {
                        dateDialog = DialogUtils.showCustomAlertDialogWithList(activity,
                                dialogTitle, periodsChosen,
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                        dateDialogClickListener(position);
                                    }
                                });
                    }

                    DialogUtils.customizeDialog(activity, dateDialog);
                }
            }
        });
    }

    /**
     * Applies a period pick by index into periods: it clears any earlier date choice, loads the
     * matching date options and dialog title, updates both labels and the bean, then closes the
     * period dialog. For example, position 1 gives the biweekly label, so periodsChosen becomes
     * biweekly_array and both the interval label and the date title show the days-of-month string.
     */
    public void periodsDialogClickListener(int i) {

        // A new period invalidates the shown date, so confirming is blocked until
        // dateDialogClickListener runs again.
        mBtnConfirm.setEnabled(false);
        mTextDateInterval.setText(getString(R.string.schedule_recharge_select));

        String period = periods[i];
        // Fallback label, kept only if the chosen text matches none of the three periods.
        String periodIntervalText = getString(R.string.schedule_recharge_period_dates);

        // Matching compares against the same localized strings, ignoring case, rather than using
        // the position.
        if (getString(R.string.schedule_recharge_period_weekly).equalsIgnoreCase(period)) {
            periodsChosen = getResources().getStringArray(R.array.weekly_array);
            dialogTitle = getString(R.string.schedule_recharge_period_weekdays);
            periodIntervalText = getString(R.string.schedule_recharge_period_weekdays);
        }

        if (getString(R.string.schedule_recharge_period_biweekly).equalsIgnoreCase(period)) {
            periodsChosen = getResources().getStringArray(R.array.biweekly_array);
            dialogTitle = getString(R.string.schedule_recharge_period_days_month);
            periodIntervalText = getString(R.string.schedule_recharge_period_days_month);
        }

        if (getString(R.string.schedule_recharge_period_monthly).equalsIgnoreCase(period)) {
            periodsChosen = getResources().getStringArray(R.array.monthly_array);
            dialogTitle = getString(R.string.schedule_recharge_period_day_month);
            periodIntervalText = getString(R.string.schedule_recharge_period_day_month);
        }

        analyticsHelper.sendEventForScheduleRechargeSelectedX("Escolheu_Periodo", period);
        mTextPeriodInterval.setText(periodIntervalText);
        mTextPeriod.setText(period);

        // The bean's dateInterval is left as it was here; it is overwritten only when a new date
        // is picked.
        mRechargeBean.period = period;

        // Closed by the handler itself rather than relying on either dialog variant to close on
        // its own.
        periodDialog.dismiss();
    }

    /**
     * Applies a date pick by index into periodsChosen, the same array the date dialog listed. It
     * shows the text, stores it in the bean and re-enables confirm, which completes the two-step
     * selection.
     */
    public void dateDialogClickListener(int i) {
        mBtnConfirm.setEnabled(true);
        String dateInterval = periodsChosen[i];
        mTextDateInterval.setText(dateInterval);
        mRechargeBean.dateInterval = dateInterval;

        analyticsHelper.sendEventForScheduleRechargeSelectedX("Escolheu_Datas", dateInterval);
        dateDialog.dismiss();
    }
}
