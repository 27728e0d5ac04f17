package com.cyrelor.utils.entities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A skill or certificate: a node of the catalogue tree (a group has Children) with the geek's
 * status and the user's selection. The parent link is kept out of the JSON, as it makes a cycle.
 */
public class GeekSkillCert implements Cloneable {

	/**
	 * The geek's status for an entry; the int the server sends is the ordinal.
	 */
	public enum CertGeekStatus {
		None, Waiting, Approved, Declined
	}

	public long Id;
	public String Name;
	public int Status;
	public Long ParentId;
	public boolean IsSubGroup;
	public boolean IsSelected;
	public ArrayList<GeekSkillCert> Children;
	public transient GeekSkillCert parent;
	/**
	 * A list header row (see the String, boolean constructor), not an entry.
	 */
	public transient boolean isHeader;

	public GeekSkillCert(long id, String name, int status, Long parentId, boolean isSubGroup,
			ArrayList<GeekSkillCert> children) {
		Id = id;
		Name = name;
		Status = status;
		ParentId = parentId;
		IsSubGroup = isSubGroup;
		Children = children;
	}

	public GeekSkillCert(String name, boolean isHeader) {
		Name = name;
		this.isHeader = isHeader;
	}

	public CertGeekStatus getGeekStatus() {
		return Status >= 0 && Status < CertGeekStatus.values().length ? CertGeekStatus.values()[Status]
				: CertGeekStatus.None;
	}

	public boolean isSelected() {
		return IsSelected;
	}

	public void setSelected(boolean selected) {
		IsSelected = selected;
	}

	public boolean hasChildren() {
		return Children != null && !Children.isEmpty();
	}

	/**
	 * Ids of the selected leaves of the trees under roots.
	 */
	public static ArrayList<Long> getSelectedSkillsCertsIds(List<GeekSkillCert> roots) {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (roots != null) {
			for (GeekSkillCert item : roots) {
				if (item.hasChildren()) {
					ids.addAll(getSelectedSkillsCertsIds(item.Children));
				} else if (item.IsSelected) {
					ids.add(item.Id);
				}
			}
		}
		return ids;
	}

	/**
	 * Ids of every selected node under roots, groups included (hiring may pick a whole group).
	 */
	public static ArrayList<Long> getSelectedSkillsCertsIdsForHiring(List<GeekSkillCert> roots) {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (roots != null) {
			for (GeekSkillCert item : roots) {
				if (item.IsSelected) {
					ids.add(item.Id);
				}
				ids.addAll(getSelectedSkillsCertsIdsForHiring(item.Children));
			}
		}
		return ids;
	}

	/**
	 * Links every child to its group, through the whole tree.
	 */
	public static void setParents(List<GeekSkillCert> items) {
		if (items != null) {
			for (GeekSkillCert item : items) {
				if (item.Children != null) {
					for (GeekSkillCert child : item.Children) {
						child.parent = item;
					}
					setParents(item.Children);
				}
			}
		}
	}

	/**
	 * Turns the list into the flat list of its trees, each group followed by its descendants, with
	 * the parent links set. A list that is already expanded stays as it is.
	 */
	public static void expandAll(List<GeekSkillCert> items) {
		setParents(items);
		ArrayList<GeekSkillCert> expanded = new ArrayList<GeekSkillCert>();
		Map<GeekSkillCert, Boolean> added = new IdentityHashMap<GeekSkillCert, Boolean>();
		for (GeekSkillCert item : items) {
			expand(item, expanded, added);
		}
		items.clear();
		items.addAll(expanded);
	}

	private static void expand(GeekSkillCert item, List<GeekSkillCert> expanded, Map<GeekSkillCert, Boolean> added) {
		if (added.put(item, Boolean.TRUE) == null) {
			expanded.add(item);
			if (item.Children != null) {
				for (GeekSkillCert child : item.Children) {
					expand(child, expanded, added);
				}
			}
		}
	}

	/**
	 * Adds the item to target after those of its groups that target lacks, outermost first.
	 */
	public static void addSkillCertWithParents(List<GeekSkillCert> target, GeekSkillCert item) {
		if (item.parent != null) {
			addSkillCertWithParents(target, item.parent);
		}
		if (!target.contains(item)) {
			target.add(item);
		}
	}

	/**
	 * Copies an expanded list: each copy's parent and children are the copies of those in the
	 * list, so the copy holds exactly the listed entries.
	 */
	public static List<GeekSkillCert> cloneExpandedList(List<GeekSkillCert> items) {
		Map<GeekSkillCert, GeekSkillCert> copies = new IdentityHashMap<GeekSkillCert, GeekSkillCert>();
		ArrayList<GeekSkillCert> result = new ArrayList<GeekSkillCert>();
		for (GeekSkillCert item : items) {
			GeekSkillCert copy = item.clone();
			copy.Children = new ArrayList<GeekSkillCert>();
			copies.put(item, copy);
			result.add(copy);
		}
		for (GeekSkillCert item : items) {
			GeekSkillCert copy = copies.get(item);
			copy.parent = copies.get(item.parent);
			if (copy.parent != null) {
				copy.parent.Children.add(copy);
			}
		}
		return result;
	}

	@Override
	public GeekSkillCert clone() {
		try {
			return (GeekSkillCert) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
