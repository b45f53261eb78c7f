/*
 * Adapter that lists notification records, showing each one's message in a row. Drawing a row also
 * sets that record's wasRead flag and calls save on it, so displaying the list changes stored read
 * state.
 */
package br.com.m4u.recarga.vivo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.m4u.recarga.vivo.R;
import br.com.m4u.recarga.vivo.bean.database.NotificationBean;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationBean> {

    private List<NotificationBean> datasource;
    private LayoutInflater inflater;

    public NotificationAdapter(Context context, int resource, List<NotificationBean> datasource) {
        super(context, resource, datasource);
        this.inflater = LayoutInflater.from(context);
        this.datasource = datasource;
    }

    @SuppressLint("ViewHolder") @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NotificationBean item = datasource.get(position);
        // The flag is set and saved each time the row is drawn, so scrolling a row back into view
        // saves it again, and every notification the list draws ends up read.
        item.wasRead = true;
        item.save();
        View layout = inflater.inflate(R.layout.list_item_notification, parent, false);

        TextView text = (TextView) layout.findViewById(R.id.text_notification);
        text.setText(item.message);

        return layout;
    }
}
