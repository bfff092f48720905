/*
 * Shows material categories and their materials in an expandable list and reports a tapped
 * material to one registered listener. When the view has been inflated from XML, it reads the
 * category-to-materials map from the MaterialDataStorageProvider singleton. It builds an adapter
 * over a copy of that map's keys. It then installs a child click handler that turns the clicked
 * group and child positions into a Material and passes it to the listener.
 */
package com.norvatra.spike.app.materials.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.norvatra.spike.app.materials.models.Material;
import com.norvatra.spike.app.materials.models.MaterialDataStorageProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view containing the list of material categories and the material items contained within each
 * category. The material categories of the {@link com.norvatra.spike.app.materials.models.MaterialDataStorageProvider}
 * instance are used to load the list of categories and materials.
 *
 */
public class MaterialsListView extends ExpandableListView {

	private Map<String, List<Material>> categoriesMaterialsMap;
	private MaterialsListAdapter adapter;

	/**
	 * An interface for supporting callbacks for events occurring in this view.
	 *
     */
	public interface Callbacks {

		/**
		 * Called when the user selects a material item from the list.
		 *
		 * @param material the selected material object
		 */
		public void onMaterialSelected(Material material);
	}

	// The callback listener
	private MaterialsListView.Callbacks callbackListener;

	/**
	 * Neither constructor loads data; that happens in onFinishInflate, so a view built in code
	 * without inflation has no adapter.
	 */
	public MaterialsListView(Context context) {
		super(context);
	}

	public MaterialsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * Setup a callback listener to be notified of events in this view.
	 */
	public void setCallbackListener(MaterialsListView.Callbacks listener) {
		// Only one listener is held: each call replaces the previous one, and null stops
		// notifications.
		this.callbackListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		categoriesMaterialsMap = MaterialDataStorageProvider.getInstance().getMaterialCategories();
		// The adapter needs a List it can sort in place, so the keys are copied into a new
		// ArrayList and the map's own key set is not reordered.
		List<String> categoryList = new ArrayList<>(categoriesMaterialsMap.keySet());
		adapter = new MaterialsListAdapter(getContext(), categoryList, categoriesMaterialsMap);
		setAdapter(adapter);

		/**
		 * Adds a onChildClick listener. The ExpandableListView doesn't provide a listener
		 * that provides the child object so we create a simple anonymous object wrapper.
		 *
		 * Once we have the material object we delegate the event to any callback listeners
		 * registered with this view.
         */
		setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
										int childPosition, long id) {

				// Get the material by looking up the child for the group/child position coords.
				Material selectedMaterial = (Material)adapter.getChild(groupPosition, childPosition);

				// Pass the material object back to any registered callback listeners.
				if (callbackListener != null)
				{
					callbackListener.onMaterialSelected(selectedMaterial);
				}
				// Returning true marks the click as handled, even when no listener is registered.
				return true;
			}
		});
	}
}
