/*
 * Shows stored notifications as a list, in reverse of the order NotificationHelper returns them
 * and capped at five, or an empty-state view when there are none. onCreateView fetches the list
 * and picks between the two views, and loadListView reorders, trims and binds it.
 */
package br.com.m4u.recarga.vivo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.adapter.NotificationAdapter;
import br.com.m4u.recarga.vivo.bean.database.NotificationBean;
import br.com.m4u.recarga.vivo.fragment.api.BaseFragment;
import br.com.m4u.recarga.vivo.helper.NotificationHelper;

import java.util.Collections;
import java.util.List;

public class NotificationListFragment extends BaseFragment {

    private static final String TAG = NotificationListFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Reordered in place and possibly replaced by a subList view in loadListView.
     */
    private List<NotificationBean> notifications;

    public static NotificationListFragment newInstance(Bundle args){
        NotificationListFragment listFragment = new NotificationListFragment();
        listFragment.setArguments(args);
        return listFragment;
    }

    public NotificationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        LinearLayout viewEmpty = (LinearLayout) view.findViewById(R.id.view_empty_list);

        // A null result is treated the same as an empty list.
        notifications = NotificationHelper.getNotificationsList();

        if(notifications == null || notifications.isEmpty()) {
            viewEmpty.setVisibility(View.VISIBLE);
        } else {
            viewEmpty.setVisibility(View.GONE);
            loadListView();
        }

        return view;
    }

    private void loadListView() {
        // Reverses in place, so the last entry returned by the helper is shown first.
        Collections.reverse(notifications);
        // Keeps the first five after reversal: with 8 entries, the list shows original positions 8
        // down to 4. subList returns a view backed by the reversed list.
        if(notifications.size() > 5) {
            notifications = notifications.subList(0, 5);
        }
        NotificationAdapter adapter = new NotificationAdapter(activity, 0,  notifications);
        listView.setAdapter(adapter);
    }
}
