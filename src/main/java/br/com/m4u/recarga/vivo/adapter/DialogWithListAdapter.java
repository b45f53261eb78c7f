/*
 * Adapter that shows an array of strings in a list, inflating one row layout per position and
 * putting the string for that position into the row's text view.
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

public class DialogWithListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    /**
     * The same array handed to the superclass; getView reads each row's text from it by position,
     * so position must be within its bounds.
     */
    private String[] datasource;

    public DialogWithListAdapter(Context context, int resource, String[] datasource) {
        super(context, resource, datasource);
        this.inflater = LayoutInflater.from(context);
        this.datasource = datasource;
    }

    @SuppressLint("ViewHolder") @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String item = datasource[position];
        // A fresh row is inflated on every call and convertView is ignored; passing parent with
        // attachToRoot false gives the row the parent's layout params without adding it.
        View layout = inflater.inflate(R.layout.adapter_dialog_with_list, parent, false);

        TextView txtView = (TextView) layout.findViewById(R.id.txtItem);
        txtView.setText(item);

        return layout;
    }
}
