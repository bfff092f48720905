/*
 * Supplies an ExpandableListView with material categories as group rows and each category's
 * materials as child rows. The constructor sorts the caller's category list in place: categories
 * are alphabetical, except "Custom", which goes last. Group positions are indexes into that sorted
 * list. Each category string is the key into the map that holds its materials. Row views are
 * reused through holders kept in each view's tag, and a group row's background shows whether it is
 * expanded.
 */
package com.norvatra.spike.app.materials.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.materials.models.Material;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MaterialsListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/**
	 * Collections.sort reorders this same list object, so the caller's list ends up in sorted
	 * order too.
	 */
	private List<String> categoriesList;
	/**
	 * Every entry of categoriesList must be a key here, because the child lookups call get(key)
	 * and use the result directly.
	 */
	private Map<String, List<Material>> categoriesMaterialsMap;

	/**
	 * For binding and reuse optimization
     */
	static class CategoryViewHolder {
		TextView categoryName;
		public CategoryViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * For binding and reuse optimization
     */
	static class MaterialViewHolder {
		TextView longName;
		public MaterialViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	public MaterialsListAdapter(Context context, List<String> categoriesList, Map<String, List<Material>> categoriesMaterialsMap) {
		mContext = context;
		this.categoriesList = categoriesList;
		this.categoriesMaterialsMap = categoriesMaterialsMap;
		// Sorting happens before any row is requested, because group positions index this list.
		sortCategoriesList();
	}

	/**
	 * Sort the list of categories, placing the 'Custom' category last
     */
	private void sortCategoriesList() {
		Collections.sort(categoriesList, new MaterialCategoriesComparator());
	}

	@Override
	public int getGroupCount() {
		return categoriesList.size();
	}

	@Override
	public int getChildrenCount(int indexGroup) {
		String key = categoriesList.get(indexGroup);
		return categoriesMaterialsMap.get(key).size();
	}

	@Override
	public Object getGroup(int indexGroup) {
		return categoriesList.get(indexGroup);
	}

	@Override
	public Object getChild(int indexGroup, int indexChild) {
		String key = categoriesList.get(indexGroup);
		return categoriesMaterialsMap.get(key).get(indexChild);
	}

	@Override
	public long getGroupId(int indexGroup) {
		return indexGroup;
	}

	@Override
	public long getChildId(int indexGroup, int indexChild) {
		// The child id is the child index alone, so equal indexes in different groups give equal
		// ids.
		return indexChild;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int indexGroup, boolean isExpanded, View convertView, ViewGroup parent) {

		CategoryViewHolder holder;
		// A recycled row already carries its holder in its tag, so the layout is neither inflated
		// nor bound again.
		if (convertView != null) {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		else {
			//Inflate the row layout for this category
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_materials_list_category, parent, false);

			holder = new CategoryViewHolder(convertView);
			convertView.setTag(holder);
		}

		String categoryName = (String) getGroup(indexGroup);
		holder.categoryName.setText(categoryName);

		// Recycled rows keep whatever background they had before, so both branches must set it.
		if (isExpanded)
		{
			//highlight the expanded category row
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.material_grey_300));
		} else {
			//make sure to revert back to white
			 convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	@Override
	public View getChildView(int indexGroup, int indexChild, boolean isLastChild, View convertView,
							 ViewGroup parent) {

		MaterialViewHolder holder;
		if (convertView != null) {
			holder = (MaterialViewHolder) convertView.getTag();
		} else {
			//Inflate the row layout for this material
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_materials_list_material, parent, false);
			holder = new MaterialViewHolder(convertView);
			convertView.setTag(holder);
		}

		// The cast holds because getChild returns elements of the map's Material lists.
		Material material = (Material) getChild(indexGroup, indexChild);
		holder.longName.setText(material.getLongName());

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int indexGroup, int indexChild) {
		// Every material row is selectable, so the view's child click listener receives every tap.
		return true;
	}

	/**
	 * Constraints used for sort the list of categories
	 * Will place the 'Custom' category last
     */
	public class MaterialCategoriesComparator implements Comparator<String> {

		/**
		 * For example, sorting ["Paint", "Custom", "Brick"] gives ["Brick", "Paint", "Custom"].
		 * Two "Custom" values fall through to compareTo and compare equal. compareTo is
		 * case-sensitive, so "apple" sorts after "Zinc".
		 */
		@Override
		public int compare(String lhs, String rhs) {

			//Always put Custom at the bottom. Else do the compareTo.
			if (
					lhs.equals("Custom")
					&& !rhs.equals("Custom")
			) {
				return 1;
			}
			else if (
					rhs.equals("Custom")
					&& !lhs.equals("Custom")
			) {
				return -1;
			} else {
				return lhs.compareTo(rhs);
			}
		}
	}
}
