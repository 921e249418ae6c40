/*
 * Shows search matches as well rows or rig rows, chosen by match.type. An empty match list shows a
 * single "no results" row, provided the query is non-empty. Each returned view is tagged with its
 * kind, either the match type or NO_RESULTS_TAG. A recycled view is reused only when that tag
 * matches the needed layout; otherwise a new one is inflated. addResultsToCurrentResults appends
 * further matches to the same list and refreshes. Logos load through Picasso with a placeholder
 * for each type.
 */
package com.prilalio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.prilalio.android.R;
import com.prilalio.android.dao.SearchResult;
import com.prilalio.android.utils.UtilityMethods;
import com.squareup.picasso.Picasso;

import components.base.LeftIconTextView;

import java.util.List;

public class SearchResultMatchAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, so matches appended later are also visible through the
     * caller's reference.
     */
    List<SearchResult.Match> allResultMatches;
    private LayoutInflater inflater = null;
    Context context;
    /**
     * Separates the no-results view from match views, whose tags are match type strings.
     */
    private static String NO_RESULTS_TAG = "no_results";
    String initialQuery;



    public SearchResultMatchAdapter(Context context, List<SearchResult.Match> results, String query) {
        this.context = context;
        this.allResultMatches = results;
        initialQuery = query;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addResultsToCurrentResults(Context context, List<SearchResult.Match> newResults, String query) {
        this.context = context;
        this.allResultMatches.addAll(newResults);
        initialQuery = query;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        // An empty query shows no rows at all; a non-empty query with zero matches gives 1, the
        // no-results row.
        if (initialQuery.isEmpty()) {
            return 0;
        }
        else {
            return allResultMatches.size() > 0 ? allResultMatches.size() : 1;
        }
    }

    public Object getItem(int position) {
        // With no matches, position 0 is the no-results row, and it has no item.
        return allResultMatches.size()>0 ? allResultMatches.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {

        View vi =view;
        if (allResultMatches.size() > 0) {
            SearchResult.Match match = allResultMatches.get(position);
            // Any type other than "Well" is drawn as a rig row.
            if (match.type.equals("Well")) {
                vi = getWellView(view, match);
            }
            else {
                vi = getRigView(view, match);
            }
            // The tag is set after binding so that the next reuse can tell which layout the view
            // holds.
            vi.setTag(match.type);
        }
        else {
            vi = getNoResultsView(view);

        }
        return vi;
    }

    public void dataSetChanged () {
        this.notifyDataSetChanged();
    }

    private View getRigView(View view, SearchResult.Match match) {
        // Rig rows bind only the title and logo; the well-only fields do not exist in this layout.
        view = inflatedInstance(view, match.type, R.layout.search_result_rig_item);
        setTitle(view, match.title);

        setLogo(view, R.drawable.landing_rig, match.thumb());
        return view;
    }

    private View getWellView(View view, SearchResult.Match match) {
        View vi = inflatedInstance(view, match.type, R.layout.search_result_well_item);
        setTitle(vi, match.title);
        setOperator(vi, match.details.operatorName);
        setSubstance(vi, match.details.simplifiedSubstance);
        setUwi(vi, match.details.uwi);
        setLogo(vi, R.drawable.well_icon, match.thumb());
        return vi;
    }

    private void setUwi(View view, String uwi) {

        TextView thirdText = (TextView)view.findViewById(R.id.third_text);
        if (uwi != null) {
            // A dash separates the UWI from the operator; INVISIBLE rather than GONE keeps the row
            // layout the same when it is missing.
            thirdText.setText(" - " + uwi);
            thirdText.setVisibility(View.VISIBLE);
        }
        else {
            thirdText.setVisibility(View.INVISIBLE);
        }
    }

    private void setSubstance(View view, String simplifiedSubstance) {
        LeftIconTextView substance = (LeftIconTextView)view.findViewById(R.id.substance);
        // Uses the small variant of the icon matched to the substance.
        substance.set(simplifiedSubstance, UtilityMethods.getSimplifiedSubstanceIcon(simplifiedSubstance).small);
    }

    private void setOperator (View view, String operatorName) {
        TextView secondText = (TextView)view.findViewById(R.id.second_text);
        // A null operator empties the text, so a recycled view does not keep the previous one.
        if (operatorName != null) {
            secondText.setText(operatorName);
        } else {
            secondText.setText("");
        }
    }

    private View inflatedInstance(View view, String type,  int layout) {
        // Reuse needs an exact tag match, so a rig view, a well view or a no-results view is never
        // rebound as another kind. It relies on every returned view having a non-null tag.
        return view == null || !view.getTag().equals(type) ? inflater.inflate(layout, null) : view;
    }

    private void setLogo(View view, int placeHolder, String thumbUrl) {
        RoundedImageView logo = (RoundedImageView)view.findViewById(R.id.logo);
        // The placeholder shows until the thumbnail loads, and also when it fails to load.
        Picasso.with(context).load(thumbUrl).placeholder(placeHolder).into(logo);
    }

    private void setTitle(View view, String titleText) {
        TextView title = (TextView)view.findViewById(R.id.firstText);
        title.setText(titleText);

    }

    private View getNoResultsView(View view) {
        if (view == null || !view.getTag().equals(NO_RESULTS_TAG)) {
            view =  inflater.inflate(R.layout.search_result_no_results, null);
        }
        TextView text = (TextView)view.findViewById(R.id.text);
        // E.g. the query abc produces: No results found for "abc".
        text.setText("No results found for \"" + initialQuery + "\"");
        view.setTag(NO_RESULTS_TAG);
        return view;
    }
}
