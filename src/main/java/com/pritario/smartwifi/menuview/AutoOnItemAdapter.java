/*
 * Builds list rows for auto-on entries, reusing a recycled row when one is given. In debuggable
 * builds the title shows the item title and the summary shows the number of stored cells followed
 * by each cell id. Otherwise the title prefers the user-given name and the summary shows the
 * title. Each row also shows or clears an auto-on and an auto-off icon with its label.
 */
package com.pritario.smartwifi.menuview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritario.smartwifi.smartwifipro_googleplay.DeviceInfo;
import com.pritario.smartwifi.smartwifipro_googleplay.R;

import java.util.List;

/**
 * Adapter to convert {@code AutoOnItem} objects into views
 */
public final class AutoOnItemAdapter extends ArrayAdapter {
    /**
     * The same list passed to the base adapter; getView reads entries from it by position.
     */
    private List items;
    private Context context;
    private LayoutInflater inflater;

    public AutoOnItemAdapter(final Context context, final List items) {
        super(context, R.layout.autoon_list_row, items);
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        // Only a null convertView is inflated; a recycled row keeps its old contents until they
        // are overwritten below.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.autoon_list_row, null);
        }

        // Entries are cast to AutoOnItem; a null entry returns the row unchanged.
        final AutoOnItem item = (AutoOnItem) items.get(position);

        if (item != null) {
            final TextView title = (TextView) view.findViewById(R.id.my_title);
            final TextView content = (TextView) view.findViewById(R.id.my_summary);
            // Selecting the title is what lets a marquee ellipsize scroll it.
            title.setSelected(true);
            
            if (DeviceInfo.debuggable) {
                String ids = null;
                
                // Example: two cells with ids 10 and 20 give "2 / 10 / 20", and no cell list gives
                // "0".
                if (item.getCellIds() == null) {
                    ids = "0";
                } else {
                    ids = "" + item.getCellIds().size();

                    for (AutoOnItem.CellIds cellId : item.getCellIds()) {
                        ids = ids + " / " + cellId.cellId;
                    }
                }
                
                title.setText(item.getTitle());
                content.setText(ids);
                content.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                // A null or empty name falls back to the title, so an unnamed item still shows a
                // heading.
                if (item.getName() != null && item.getName().length() > 0) {
                    title.setText(item.getName());
                } else {
                    title.setText(item.getTitle());
                }
                
                content.setText(item.getTitle());
                title.setSelected(true);
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
            
            // The icon and label are written when the flag is set and cleared, as in a new row,
            // when it is off, since a recycled row may still show another item's.
            if (item.isAutoOn()) {
                ImageView autoOnImage = (ImageView) view.findViewById(R.id.autoon_image);
                TextView autoOnLabel = (TextView) view.findViewById(R.id.autoon_label);
                autoOnImage.setImageResource(R.drawable.on);
                autoOnLabel.setText(context.getString(R.string.auto_on));
            } else {
                ((ImageView) view.findViewById(R.id.autoon_image)).setImageDrawable(null);
                ((TextView) view.findViewById(R.id.autoon_label)).setText("");
            }
            
            if (item.isAutoOff()) {
                ImageView autoOffImage = (ImageView) view.findViewById(R.id.autooff_image);
                TextView autoOffLabel = (TextView) view.findViewById(R.id.autooff_label);
                autoOffImage.setImageResource(R.drawable.off);
                autoOffLabel.setText(context.getString(R.string.auto_off));
            } else {
                ((ImageView) view.findViewById(R.id.autooff_image)).setImageDrawable(null);
                ((TextView) view.findViewById(R.id.autooff_label)).setText("");
            }
        }

        return view;
    }
}
