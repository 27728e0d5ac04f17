/*
 * Flattens a tree of skill or certificate entries into a filterable row list for a ListView.
 * setSkillsCerts links the parents and rebuilds the rows. The filter only normalises the typed
 * text; publishResults stores that text and rebuilds the rows on the UI thread. getView indents
 * each row by its depth along the parent chain. When the subclass allows it, a click on a row
 * toggles a leaf's selection, sets hasChanges and tells the listener.
 */
package com.cyrelor.utils.skillscertsadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyrelor.utils.R;
import com.cyrelor.utils.entities.GeekSkillCert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shows skill or certificate trees as a flat list, each group followed by its entries, indented
 * by depth. The filter keeps the entries whose name, or a group's name above or an entry's name
 * below, contains the typed text. Subclasses tell whether the leaves can be checked.
 */
public abstract class GeekSkillsCertsListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Receives the new state each time the user toggles a leaf.
	 */
	public interface OnItemCheckedListener {
		void onItemChecked(boolean isChecked);
	}

	protected final Context context;
	/**
	 * The tree as it was given; rows is the flattened, filtered view of it, and list positions
	 * index into rows.
	 */
	protected List<GeekSkillCert> rootSkillsCerts = new ArrayList<GeekSkillCert>();
	protected List<GeekSkillCert> rows = new ArrayList<GeekSkillCert>();
	/**
	 * Kept trimmed and lower-cased; the empty string matches every non-null name, so all rows show
	 * until text is typed.
	 */
	private String filterText = "";
	/**
	 * Set once the user checks or unchecks an entry.
	 */
	public boolean hasChanges;
	private OnItemCheckedListener onItemCheckedListener;

	public GeekSkillsCertsListAdapter(Context context) {
		this.context = context;
	}

	protected abstract boolean isCheckable();

	protected int getRowLayout() {
		return R.layout.skill_cert_row;
	}

	public void setSkillsCerts(List<GeekSkillCert> skillsCerts) {
		// A null list becomes an empty one, so buildRows and select can loop without checks; a
		// non-null list is kept as given, not copied.
		rootSkillsCerts = skillsCerts == null ? new ArrayList<GeekSkillCert>() : skillsCerts;
		// Parents must be linked before any row is drawn, because getView measures depth by
		// walking the parent chain.
		GeekSkillCert.setParents(rootSkillsCerts);
		buildRows();
	}

	public List<GeekSkillCert> getRootSkillsCerts() {
		return rootSkillsCerts;
	}

	/**
	 * Checks the leaves whose ids are among the given entries' ids.
	 */
	public void setSelectedSkillsCerts(List<GeekSkillCert> selected) {
		Set<Long> ids = new HashSet<Long>();
		for (GeekSkillCert item : selected) {
			// Header entries in the selection are skipped, so only the ids of non-headers count.
			if (!item.isHeader) {
				ids.add(item.Id);
			}
		}
		// Only ever sets leaves to selected; a leaf that is already selected but absent from ids
		// stays selected.
		select(rootSkillsCerts, ids);
		notifyDataSetChanged();
	}

	private void select(List<GeekSkillCert> items, Set<Long> ids) {
		for (GeekSkillCert item : items) {
			// An entry with children is walked into and never selected itself, even when its own
			// id is in the set.
			if (item.hasChildren()) {
				select(item.Children, ids);
			} else if (ids.contains(item.Id)) {
				item.setSelected(true);
			}
		}
	}

	public void setOnItemCheckedListener(OnItemCheckedListener listener) {
		onItemCheckedListener = listener;
	}

	private void buildRows() {
		rows = new ArrayList<GeekSkillCert>();
		// Tracks the entries already placed, so an entry reached twice is listed only once.
		Set<GeekSkillCert> added = new HashSet<GeekSkillCert>();
		for (GeekSkillCert item : rootSkillsCerts) {
			addRows(item, false, added);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the item and its entries when it, a group above or an entry below matches the filter.
	 */
	private boolean addRows(GeekSkillCert item, boolean groupMatches, Set<GeekSkillCert> added) {
		if (added.contains(item)) {
			return false;
		}
		// A header always matches. A non-header matches when an enclosing non-header matched
		// (groupMatches) or when its own name contains the text.
		boolean matches = groupMatches || item.isHeader || matches(item);
		// Saves this item's slot, because its children are appended first and the item is then
		// inserted above them.
		int position = rows.size();
		boolean childMatches = false;
		if (item.Children != null) {
			for (GeekSkillCert child : item.Children) {
				// A header passes false down, so a header alone never pulls in its entries; a
				// matching non-header group passes true, so all its descendants show.
				childMatches |= addRows(child, matches && !item.isHeader, added);
			}
		}
		// Example: with the filter "java", a group "Languages" does not match but its leaf "Java"
		// does; the leaf returns true, so the group is inserted at its saved slot above it.
		if (matches || childMatches) {
			rows.add(position, item);
			added.add(item);
			// A header reports false to its parent, so a header alone never keeps its parent's row
			// visible.
			return !item.isHeader;
		}
		return false;
	}

	private boolean matches(GeekSkillCert item) {
		// The name is lower-cased with the default locale, as the filter text is, so the test
		// ignores case; a null name never matches.
		return item.Name != null && item.Name.toLowerCase(Locale.getDefault()).contains(filterText);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Runs on a worker thread; only the normalised text is passed on, and the rows are
				// rebuilt in publishResults on the UI thread.
				results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filterText = (String) results.values;
				buildRows();
			}
		};
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public GeekSkillCert getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the entries' own Id values.
		return rows.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view when one is given, so a row keeps whatever padding and listener
		// it had until they are reset below.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(getRowLayout(), parent, false);
		final GeekSkillCert item = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.skill_cert_name);
		final CheckBox check = (CheckBox) row.findViewById(R.id.skill_cert_check);
		int depth = 0;
		// Depth counts the parents above the entry: a root entry is 0 and its child is 1.
		for (GeekSkillCert group = item.parent; group != null; group = group.parent) {
			depth++;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// The left padding is 8 dp plus 24 dp per level, in pixels; for example, depth 2 at
		// density 2.0 gives (8 + 48) * 2 = 112 px.
		row.setPadding((int) ((8 + 24 * depth) * density), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
		name.setText(item.Name);
		// An entry with children counts as a group even without isHeader, so it is drawn bold and
		// is never checkable.
		boolean group = item.isHeader || item.hasChildren();
		name.setTypeface(null, group ? Typeface.BOLD : Typeface.NORMAL);
		row.setActivated(item.isHeader);
		boolean checkable = isCheckable() && !group;
		check.setVisibility(checkable ? View.VISIBLE : View.GONE);
		// The box is set even when hidden, so a recycled row never shows the previous entry's
		// state.
		check.setChecked(item.IsSelected);
		if (checkable) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry's own flag holds the state and the box only mirrors it, so a
					// checked state survives row recycling.
					item.setSelected(!item.IsSelected);
					check.setChecked(item.IsSelected);
					hasChanges = true;
					if (onItemCheckedListener != null) {
						onItemCheckedListener.onItemChecked(item.IsSelected);
					}
				}
			});
		} else {
			// A recycled row may still carry a click listener from a checkable entry, so it is
			// removed here.
			row.setOnClickListener(null);
			row.setClickable(false);
		}
		return row;
	}
}
