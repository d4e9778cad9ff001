/*
 * Builds list rows that show each filtering item's SSID, inflating a row only when no recycled one
 * is passed in.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.List;

/**
 * Adapter to convert {@code FilteringItem} objects into views
 */
public final class FilteringItemAdapter extends ArrayAdapter {
    private List items;
    private Context context;
    private LayoutInflater inflater;

    public FilteringItemAdapter(final Context context, final List items) {
        super(context, R.layout.filtering_list_row, items);
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            view = this.inflater.inflate(R.layout.filtering_list_row, null);
        }

        // Entries are cast to FilteringItem; a null entry returns the row as it was, so a recycled
        // row then keeps the SSID it showed before.
        final FilteringItem item = (FilteringItem) this.items.get(position);

        if (item != null) {
            final TextView textView = (TextView) view.findViewById(R.id.my_title);

            if (textView != null) {
                textView.setText(item.ssid);
            }
            
            // Marks the text selected, which a marquee ellipsize needs in order to scroll.
            textView.setSelected(true);
        }

        return view;
    }
}
