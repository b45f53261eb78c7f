/*
 * Loads the user's recharge history over HTTP and shows it as a list, with progress, empty and
 * error states. onCreateView inflates the layout, wraps it in an AppFragment that owns the
 * progress and error views, and then either shows the empty layout right away (no customer name on
 * mHomeBean) or calls executeAction. executeAction starts a request whose ShowRechargeHistory
 * listener parses the JSON array reply, binds it in ensureUi, or falls back to the empty or error
 * state. The listener also stores the running AsyncTask so onDestroy can cancel it, and the retry
 * button reuses executeAction.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.bean.HistoryRechargeBean;
import br.com.m4u.recarga.vivo.bean.HistoryRechargeListBean;
import br.com.m4u.recarga.vivo.customviews.CustomTextView;
import br.com.m4u.recarga.vivo.error.DefaultErrorHandler;
import br.com.m4u.recarga.vivo.fragment.api.AppFragment;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.StringHelper;
import br.com.m4u.recarga.vivo.http.AppHttpFacade;
import br.com.bellalio.android.framework.async.http.SimpleHttpResponseStatusListener;
import br.com.bellalio.android.framework.http.HttpData;
import br.com.bellalio.android.framework.util.LogUtil;

import com.mobsandgeeks.adapters.InstantAdapter;
import com.mobsandgeeks.adapters.ViewHandler;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;

public class HistoryRechargeFragment extends BaseFragment {

    private static final String TAG = "HistoryFragment";
    private View mView;
    private ListView mListView;
    private HistoryRechargeListBean historyRechargeList;
    private View.OnClickListener mBtnRetryOnClickListener;
    private View mLayoutContent;
    private AppFragment mAppFragment;
    private View mLayoutEmptyRecharge;
    /**
     * Set only through ShowRechargeHistory.setTask, so it holds the task of the most recent
     * request; onDestroy cancels only that one.
     */
    private AsyncTask<HttpRequestBase, Void, HttpData> myTask;

    public static HistoryRechargeFragment newInstance(final Bundle bundle) {

        HistoryRechargeFragment fragment = new HistoryRechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recargamulti_fragment_history_recharge, container, false);
        loadComponents();
        // Must come after loadComponents, because mLayoutContent and mBtnRetryOnClickListener are
        // assigned there and would otherwise be passed as null.
        mAppFragment = new AppFragment(activity, mView, mLayoutContent);
        mAppFragment.showProgressView();
        mAppFragment.setErrorButtonOnClickListener(mBtnRetryOnClickListener);
        mAppFragment.setCallUSSDButtonOnClickListener(activity);
        // With no customer or an empty customer name, no request is made and the empty-history
        // view is shown at once.
        if(mHomeBean.customer == null || TextUtils.isEmpty(mHomeBean.customer.name)) {
            loadEmptyLayout();
        } else {
            executeAction();
        }
        return mView;
    }

    /**
     * Hides the spinner and reveals the empty-history view; the list view's visibility is left
     * unchanged.
     */
    private void loadEmptyLayout() {
        mAppFragment.hideProgressView();
        mLayoutEmptyRecharge.setVisibility(View.VISIBLE);
    }

    private void loadComponents() {
        // Retry simply issues the same request again, with a new listener each time.
        mBtnRetryOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction();
            }
        };
        mListView = (ListView)mView.findViewById(R.id.fragHistory_listView);
        mLayoutContent = mView.findViewById(R.id.fragHistory_layoutContent);
        mLayoutEmptyRecharge = mView.findViewById(R.id.fragHistory_layoutEmptyHistory);
    }

    private void ensureUi() {
        // Requires historyRechargeList to have been filled by onSuccess. Each call builds a fresh
        // adapter, so a later successful response replaces the whole list.
        InstantAdapter<HistoryRechargeBean> adapter = new InstantAdapter<>(getContext(), R.layout.recargamulti_row_recharge_history_item, HistoryRechargeBean.class, historyRechargeList.historyRechargeList);

        adapter.setViewHandler(R.id.comp_imageStatus, new ViewHandler<HistoryRechargeBean>()
        {
            @Override
            public void handleView (ListAdapter adapter, View view, View compView, HistoryRechargeBean item, int position)
            {
                // A completed entry gets the success icon; any other entry gets the error icon.
                int imageRes = (item.completed) ? R.drawable.ic_success : R.drawable.ic_error;

                ((ImageView)compView).setImageResource(imageRes);
            }
        });
        adapter.setViewHandler(R.id.comp_textDate, new ViewHandler<HistoryRechargeBean>()
        {
            @Override
            public void handleView (ListAdapter adapter, View view, View compView, HistoryRechargeBean item, int position)
            {
                ((CustomTextView)compView).setText(item.dateTime);
            }
        });
        adapter.setViewHandler(R.id.comp_textValue, new ViewHandler<HistoryRechargeBean>()
        {
            @Override
            public void handleView (ListAdapter adapter, View view, View compView, HistoryRechargeBean item, int position)
            {
                ((CustomTextView)compView).setText("R$" + item.value);
            }
        });
        adapter.setViewHandler(R.id.comp_textMsisdn, new ViewHandler<HistoryRechargeBean>()
        {
            @Override
            public void handleView (ListAdapter adapter, View view, View compView, HistoryRechargeBean item, int position)
            {
                ((CustomTextView)compView).setText(StringHelper.getMsisdnFromString(item.receiver));
            }
        });

        mListView.setAdapter(adapter);
    }

    public void executeAction() {
        // The facade reports through ShowRechargeHistory, which also receives the AsyncTask via
        // setTask.
        AppHttpFacade facade = new AppHttpFacade(new ShowRechargeHistory(), activity);
        facade.showRechargeHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true lets cancel interrupt a request that is already running, so no callback
        // touches a destroyed fragment's views.
        if(myTask != null)
            myTask.cancel(true);
    }

    private class ShowRechargeHistory extends DefaultErrorHandler implements SimpleHttpResponseStatusListener {

        public ShowRechargeHistory() {}

        @Override
        public void onSuccess(Object obj) {
            // A null response is ignored, so the progress view stays visible.
            if (obj != null) {
                // The raw callback object is turned into HttpData, whose data string is expected
                // to hold a JSON array of history entries.
                HttpData httpData = HttpData.validateAndLoad(obj);
                try {
                    historyRechargeList = new HistoryRechargeListBean(new JSONArray(httpData.data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable response: report it instead of using a missing or stale list
                    onGenericError(obj);
                    return;
                }


                // An empty array leads to the empty layout. With one or more entries, the list is
                // shown and the spinner is hidden only after the adapter is bound.
                if(historyRechargeList.getHistoryListSize() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    LogUtil.debug(HistoryRechargeFragment.class.getName(), httpData.data);
                    // Even with parsed data, a missing mHomeBean sends the flow to the error state
                    // instead of the list.
                    if (mHomeBean != null) {
                        ensureUi();
                        mAppFragment.hideProgressView();
                    } else {
                        onGenericError(obj);
                    }
                } else {
                    loadEmptyLayout();
                }

            }
        }

        @Override
        public void onGenericError(Object obj) {
            // Error display is delegated to the inherited showErrorStatus, using the AppFragment
            // that holds the error and retry views.
            showErrorStatus(obj, mAppFragment);
        }

        @Override
        public void setTask(AsyncTask<HttpRequestBase, Void, HttpData> asyncTask) {
            // Kept on the fragment so onDestroy can cancel the request.
            myTask = asyncTask;
        }
    }

}
