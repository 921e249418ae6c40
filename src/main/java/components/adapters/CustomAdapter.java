/*
 * ArrayAdapter that binds each item to a row view implementing ShowItem, passing every row one
 * shared parent object. Rows are reused through convertView when the list offers one. The layout
 * resource's root view must implement ShowItem<C, P>, or the cast in getView fails.
 */
package components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import components.interfaces.ShowItem;

import java.util.List;

public class CustomAdapter<C, P> extends ArrayAdapter<Object> {

    private final int sViewResourceId;
    /**
     * The object handed to every row's show call; it is not the ViewGroup parameter of getView.
     */
    private final Object parent;

    public CustomAdapter(Context context, int sViewResourceId, List<C> items, P parent) {
        // The raw cast lets a List<C> be given to an ArrayAdapter<Object> constructor.
        super(context, sViewResourceId, (List) items);
        this.sViewResourceId = sViewResourceId;
        this.parent = parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        if (convertView == null) {
            // attachToRoot false: the list view adds the row itself, and parent is used only for
            // layout params.
            view = inflater.inflate(sViewResourceId, parent, false);
        } else {
            view = convertView;
        }

        ShowItem<C, P> child = (ShowItem<C, P>) view;
        // Recycled rows are bound again with the new position's item, so show must reset
        // everything it displays.
        child.show((C) getItem(position), (P)this.parent);

        return view;
    }
}
