/*
 * Builds the navigation menu rows, each showing a title from the string array and an icon chosen
 * from icons by the same position. The second row also shows a badge with the current user's
 * following count. The badge is hidden when that count is zero and on every other row. A holder is
 * cached in each row's tag so recycled rows skip the view lookups.
 */
package com.prilalio.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalio.android.R;
import com.prilalio.android.constant.Constants;
import com.prilalio.android.dao.User;

import java.util.Arrays;
import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<String> {

    Context context;
    int layoutResourceId;
    List<String> data = null;

    /**
     * Indexed by row position, so the titles array must follow this order and have at most six
     * entries; position 6 or beyond would go past the end.
     */
    private Integer[] icons = new Integer[]{
            R.drawable.addrigs_icon,
            R.drawable.following_icon,
            R.drawable.how_to_follow_icon,
            R.drawable.contact_us_icon,
            R.drawable.paywall_icon,
            R.drawable.terms_icon
    };

    public MenuItemAdapter(Context context, int layoutResourceId, String[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = Arrays.asList(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        NamedDaoHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new NamedDaoHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
            holder.txtCount = (TextView) row.findViewById(R.id.txtCount);
            holder.icon = (ImageView) row.findViewById(R.id.imgThumbnail);

            row.setTag(holder);
        } else {
            holder = (NamedDaoHolder) row.getTag();
        }

        String name = data.get(position);
        holder.txtTitle.setText(name);
        holder.icon.setBackgroundResource(icons[position]);

        // Position 1 is the only row with a count; when no user is set the count is 0, which hides
        // the badge.
        if (position == 1) {
            User user = Constants.getUser();
            long followingCount = user == null ? 0 : user.countFollowings();
            holder.txtCount.setVisibility(followingCount > 0 ? View.VISIBLE : View.GONE);
            holder.txtCount.setText(String.valueOf(followingCount));
        }
        else {
            // Explicitly hiding the badge keeps a recycled view from position 1 from showing its
            // count on another row.
            holder.txtCount.setVisibility(View.GONE);
        }
        return row;
    }

    static class NamedDaoHolder {
        TextView txtTitle;
        TextView txtCount;
        ImageView icon;
    }
}
