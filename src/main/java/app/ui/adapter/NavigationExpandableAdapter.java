/*
 * Backs an ExpandableListView whose groups are navigation components and whose children are each
 * group's filtered components. setGroups copies in only the groups that have filtered children and
 * triggers a redraw. The count, child and view methods then read that filtered list by position.
 * Group and child rows reuse convertView, so each bind resets the title, colour, visibility,
 * layout params and arrow state that an earlier bind may have changed.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendenia.marionnaudfrance.R;
import com.fendenia.marionnaudfrance.ui.widget.NormalTextView;
import com.gartetra.consumeraswatson.model.navigationmenu.NavigationMenuResponse;


import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Expandable adapter for the navigation menu groups.
 */
public final class NavigationExpandableAdapter extends BaseExpandableListAdapter {

    private final Context                                 context;

    /**
     * Starts as an empty list; after setGroups it holds a filtered copy, not the caller's list.
     */
    private       List<NavigationMenuResponse.Component> groups;

    public final List<NavigationMenuResponse.Component> getGroups() {

        return this.groups;
    }

    public final void setGroups(final List<NavigationMenuResponse.Component> value) {

        // Compares against the filtered copy, so passing the same list again still rebuilds and
        // notifies whenever the earlier call had dropped a group from it.
        if (!Intrinsics.areEqual(this.groups, value)) {

            // only groups that have child components are kept
            this.groups = new ArrayList<>();
            for (final NavigationMenuResponse.Component component : value) {

                final List<NavigationMenuResponse.Component> filteredComponents = component.getFilteredComponents();
                // A null filtered list counts as no children.
                final List<NavigationMenuResponse.Component> filteredChildComponents = filteredComponents != null ? filteredComponents : CollectionsKt.emptyList();

                if (!filteredChildComponents.isEmpty()) {

                    this.groups.add(component);
                }
            }

            // Without this the list view keeps showing the old groups and counts.
            this.notifyDataSetChanged();
        }
    }

    public NavigationExpandableAdapter(final Context context) {

        super();
        this.context = context;
        this.groups = CollectionsKt.emptyList();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        final List<NavigationMenuResponse.Component> childFilteredComponents = this.groups.get(groupPosition).getFilteredComponents();
        // Throws NullPointerException if the group's filtered list is null; setGroups only keeps
        // groups whose list was non-null and non-empty.
        Intrinsics.checkNotNull(childFilteredComponents);

        return childFilteredComponents.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Packs both indexes into one id, for example group 2 child 5 gives 2005; ids stay
        // distinct only while every group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses the recycled row when the list offers one, otherwise inflates a new child layout
        // without a parent.
        if (convertView == null) {

            final LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.item_expandable_list_child, null);
        }

        final NavigationMenuResponse.Component groupComponent = this.groups.get(groupPosition);

        final List<NavigationMenuResponse.Component> childFilteredComponents = this.groups.get(groupPosition).getFilteredComponents();
        Intrinsics.checkNotNull(childFilteredComponents);

        final NavigationMenuResponse.Component component = childFilteredComponents.get(childPosition);

        // a child named like its group links to the whole group
        if (groupComponent.getName().equals(component.getName())) {

            ((NormalTextView) convertView.findViewById(R.id.childTitle)).setText(this.context.getString(R.string.view_all));
            ((NormalTextView) convertView.findViewById(R.id.childTitle)).setTextColor(ContextCompat.getColor(this.context, R.color.colorPrimary));

        } else {

            ((NormalTextView) convertView.findViewById(R.id.childTitle)).setText(component.getName());
            ((NormalTextView) convertView.findViewById(R.id.childTitle)).setTextColor(ContextCompat.getColor(this.context, R.color.textColor));
        }

        final View view = convertView;

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        final List<NavigationMenuResponse.Component> filteredComponents = this.groups.get(groupPosition).getFilteredComponents();
        final List<NavigationMenuResponse.Component> filteredChildComponents = filteredComponents != null ? filteredComponents : CollectionsKt.emptyList();

        return filteredChildComponents.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final String fontPath;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.item_expandable_list_header, null);
        }

        final NavigationMenuResponse.Component groupComponent = this.groups.get(groupPosition);
        // Default font for groups with children; the childless branch swaps in a different one.
        Object typeFace = Typeface.createFromAsset(this.context.getAssets(), "fonts/Futura-Dem.otf");

        final List<NavigationMenuResponse.Component> filteredComponents = groupComponent.getFilteredComponents();
        final List<NavigationMenuResponse.Component> filteredChildComponents = filteredComponents != null ? filteredComponents : CollectionsKt.emptyList();
        final boolean groupHasNoChildren = filteredChildComponents.isEmpty();

        // setGroups drops childless groups, so this branch only applies if a kept group's filtered
        // list has since become empty; it collapses the row to zero height and hides it with its
        // arrow.
        if (groupHasNoChildren) {

            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            convertView.setLayoutParams(layoutParams);

            fontPath = "fonts/Futura-Boo.otf";
            typeFace = Typeface.createFromAsset(this.context.getAssets(), fontPath);


            ((ImageView) convertView.findViewById(R.id.groupArrow)).setVisibility(View.GONE);
            convertView.setVisibility(View.GONE);

        } else {

            // A recycled view may have been collapsed by the branch above, so size and visibility
            // are restored on every bind.
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(layoutParams);

            ((ImageView) convertView.findViewById(R.id.groupArrow)).setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.groupArrow)).setRotation(isExpanded ? -90.0F : 90.0F);

            convertView.setVisibility(View.VISIBLE);
        }

        ((TextView) convertView.findViewById(R.id.groupTitle)).setTypeface((Typeface) typeFace);
        ((TextView) convertView.findViewById(R.id.groupTitle)).setText(this.groups.get(groupPosition).getName());
        // The slide-in animation starts on every bind of a group row.
        convertView.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.views_transition_in_right));

        final View view = convertView;

        return view;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are derived from positions, so they change whenever the groups change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Lets child rows receive clicks.
        return true;
    }
}
