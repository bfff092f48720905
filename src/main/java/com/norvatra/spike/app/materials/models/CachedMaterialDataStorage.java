/*
 * Holds the material catalogue, region codes and region names parsed from a JSON materials file
 * kept in the app cache directory. That file is copied from the bundled asset of the same name
 * whenever it is missing. load reparses the file for a region. update parses a new region array in
 * memory and, only if materials were found, writes it over the cache file. Both add three fixed
 * custom materials and then publish a freshly built MaterialData through the volatile field, so
 * readers never see one that is half filled.
 */
package com.norvatra.spike.app.materials.models;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.utils.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Caches material data loaded from a pre-provided JSON file.
 * 
 *
 */
/* package */ class CachedMaterialDataStorage implements MaterialDataStorage 
{

	private final static String TAG = "CachedMaterialDataStorage";
	
	private final static String MATERIALS_FILE = "materials.json";
	
	/**
	 * The file is an object whose "result" array holds regions. Each region has "value" (its
	 * code), "label" (its name) and a "materialLocales" array. Each locale has a "value" such as
	 * "en-US" and a "materials" array. Each entry of that array has a "category" and an "items"
	 * array of material objects.
	 */
	private final static String REGION_ARRAY_KEY = "result";
	private final static String REGION_KEY = "value";
	private final static String REGION_NAME_KEY = "label";
	private final static String MATERIAL_LOCALES_KEY = "materialLocales";
	private final static String MATERIALS_KEY = "materials";
	private final static String LOCALE_KEY = "value";
	private final static String CATEGORY_KEY = "category";
	private final static String ITEMS_KEY = "items";
	private final static String TYPE_KEY = "type";
	private final static String NAME_KEY = "name";
	private final static String COVERAGE_LABEL_KEY = "coverageLabel";
	private final static String UNIT_NAME_KEY = "unitName";
	private final static String AREA_KEY = "area";
	private final static String X_KEY = "x";
	private final static String Y_KEY = "y";
	private final static String MIN_KEY = "min";
	private final static String MAX_KEY = "max";
	
	/**
	 * These are the accepted values of a material's "type" field; parseMaterial returns null for
	 * any other value.
	 */
	private final static String MATERIAL_TYPE_COVERAGE = "area_coverage";
	private final static String MATERIAL_TYPE_XY_COVERAGE = "xy_coverage";
	private final static String MATERIAL_TYPE_MIN_MAX_COVERAGE = "min_max_coverage";
	
	/**
	 * Starts as MaterialData.EMPTY, so the getters have an object to read before the first load.
	 */
	private volatile MaterialData materialData = MaterialData.EMPTY;
	
	@Override
	public synchronized Map<String, List<Material>> getMaterialCategories()
	{
		// Synchronized with load and the locked part of update, so this call waits while a
		// replacement is in progress; the other getters read the volatile field without locking.
		return materialData.getMaterials();
	}
	
	@Override
	public String[] getRegionCodes()
	{
		return materialData.getRegionCodes();
	}

	@Override
	public String[] getRegionNames()
	{
		return materialData.getRegionNames();
	}
	
	@Override
	public String getCurrentRegionCode()
	{
		return materialData.getCurrentRegionCode();
	}
	
	@Override
	public synchronized void load(String newRegionCode)
	{
		// Runs before parsing so that the first load reads the bundled asset copied into the
		// cache.
		createCacheFileFromAssetsIfNeeded();
		
		MaterialData materialData = new MaterialData();
		// A missing or unparsable file gives null here, leaving a MaterialData with only the
		// custom materials and no regions.
		JsonElement materialsJson = parseMaterialsFile();
		if (materialsJson != null) {
			Locale preferredLocale = getMaterialsLocale(newRegionCode);
			findAndLoadMaterials(materialData, materialsJson, preferredLocale);
		}
		addCustomMaterials(materialData);
		replaceMaterialData(materialData);
	}
	
	@Override
	public void update(JsonArray materialsJson)
	{
		// Since we use a combined structure for the materials file we have to
		// write the new region data to the existing combined structure.
		JsonObject newFileJson = new JsonObject();
		// Wrapping the array under "result" gives it the same shape as the file, so it can go
		// through findAndLoadMaterials and be written back as the whole file.
		newFileJson.add(REGION_ARRAY_KEY, materialsJson);
		
		MaterialData newData = new MaterialData();
		// Uses the region chosen by the last load or update, so the new data keeps the current
		// region if it is still present.
		Locale preferredLocale = getMaterialsLocale(materialData.getCurrentRegionCode());
		// Parsing runs outside the lock; only the file write and the swap are locked.
		boolean gotJson = findAndLoadMaterials(newData, newFileJson, preferredLocale);
		// When nothing could be parsed, both the cache file and the current data stay as they
		// were.
		if (gotJson)
		{
			synchronized (this) 
			{
				updateCacheFileFromJson(newFileJson);
				addCustomMaterials(newData);
				replaceMaterialData(newData);
			}
		}
	}
	
	private static Locale getMaterialsLocale(String regionCode)
	{
		Locale defaultLocale = Locale.getDefault();
		// The language always comes from the device, and the device country is used only when no
		// region code is given. For example, device en_GB with region code "US" gives en_US.
		if (TextUtils.isEmpty(regionCode))
		{
			regionCode = defaultLocale.getCountry();
		}
		
		return new Locale(defaultLocale.getLanguage(), regionCode);
	}
	
	private static File getCacheMaterialsFile()
	{
		File cacheDir = SpikeApplication.getAppContext().getCacheDir();
		File materialsFile = new File(cacheDir, MATERIALS_FILE);
		return materialsFile;
	}
	
	private static void createCacheFileFromAssetsIfNeeded()
	{
		File materialsFile = getCacheMaterialsFile();
		// The asset is copied only when the cache file is absent, so once update has rewritten the
		// cache file, the asset is no longer read.
		if (!materialsFile.exists())
		{
			Context context = SpikeApplication.getAppContext();
			try
			{
				InputStream assetStream = context.getAssets().open(MATERIALS_FILE);
				FileHelper.writeFileFromInputStream(assetStream, materialsFile);
			}
			catch (IOException e)
			{
				// On failure no cache file exists, so parseMaterialsFile logs and returns null,
				// and the next load tries the copy again.
				Log.e(TAG, "Can't open materials file from assets", e);
			}
		}
	}
	
	private static void updateCacheFileFromJson(JsonElement materialsJson)
	{
		File materialsFile = getCacheMaterialsFile();
		if (materialsFile.exists())
		{
			materialsFile.delete();
		}
		
		Gson gson = new Gson();
		// Gson turns the tree into JSON text, which parseMaterialsFile reads back on the next
		// load.
		String rawFileText = gson.toJson(materialsJson);
		FileHelper.writeStringToFile(rawFileText, materialsFile);
	}

	private static JsonElement parseMaterialsFile()
	{
		JsonElement materialsJson = null;
		JsonReader reader = null;
		try
		{
			FileInputStream fileStream = new FileInputStream(getCacheMaterialsFile());
			reader = new JsonReader(new InputStreamReader(fileStream));
			// Lenient mode accepts some malformed JSON, such as unquoted names, instead of
			// throwing.
			reader.setLenient(true);

			JsonParser parser = new JsonParser();
			materialsJson = parser.parse(reader);
		}
		catch (Exception e)
		{
			Log.e(TAG, "JSON parsing exception", e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					Log.e(TAG, "Can't close materials file", e);
				}
			}
		}
		return materialsJson;
	}
	
	private static boolean findAndLoadMaterials(MaterialData materialData,
												JsonElement materialsJson,
												Locale locale)
	{
		// didLoad stays true when no exception occurs; after an exception, the result depends on
		// whether a loadMaterials call had completed.
		boolean didLoad = true;
		boolean didLoadMaterials = false;
		try
		{
			String regionCode = locale.getCountry();
			String language = locale.getLanguage();
			
			Log.d(TAG, "Preferred locale: " + language + "-" + regionCode);
			
			boolean didGetCustomLocale = false;
			
			JsonArray regions = getArrayFrom(materialsJson, REGION_ARRAY_KEY);
			// Region whose first locale is used when no preferred locale is found
			JsonElement fallbackRegion = regions.get(0);
			// The first region is the current region until a matching region replaces it.
			materialData.setCurrentRegionCode(getStringFrom(fallbackRegion, REGION_KEY));
			Iterator<JsonElement> regionCursor = regions.iterator();
			
			// The loop does not stop at a match, so every region's code and name is recorded in
			// file order.
			while (regionCursor.hasNext())
			{
				JsonElement regionNode = regionCursor.next();
				String regionLookupKey = getStringFrom(regionNode, REGION_KEY);
				String regionLabel = getStringFrom(regionNode, REGION_NAME_KEY);
				materialData.addRegionCode(regionLookupKey);
				materialData.addRegionName(regionLabel);
				
				// The region match ignores case: a device country "nz" matches a region value
				// "NZ".
				if (regionCode.equalsIgnoreCase(regionLookupKey))
				{
					materialData.setCurrentRegionCode(regionLookupKey);
					fallbackRegion = regionNode;
					
					JsonArray localeArray = getArrayFrom(regionNode, MATERIAL_LOCALES_KEY);
					Iterator<JsonElement> localeCursor = localeArray.iterator();
					while (localeCursor.hasNext())
					{
						JsonElement localeNode = localeCursor.next();
						String localeLookupKey = getStringFrom(localeNode, LOCALE_KEY);
						// Only the text before the first dash is compared, so "en-AU" and a plain
						// "en" both match language "en".
						String languageFromNode = getLanguageFromLocale(localeLookupKey);
						if (language.equalsIgnoreCase(languageFromNode))
						{
							JsonArray materialCategories = getArrayFrom(localeNode, MATERIALS_KEY);
							loadMaterials(materialData, materialCategories);
							didGetCustomLocale = true;
							didLoadMaterials = true;
							Log.d(TAG, "Material list loaded for preferred locale");
							break;
						}
					}
				}
			}
			
			// Without a language match, the first locale of the matched region is used, or of the
			// first region when no region matched.
			if (!didGetCustomLocale)
			{
				JsonElement localeNode = getArrayFrom(fallbackRegion, MATERIAL_LOCALES_KEY).get(0);
				JsonArray materialCategories = getArrayFrom(localeNode, MATERIALS_KEY);
				loadMaterials(materialData, materialCategories);
				didLoadMaterials = true;
				Log.d(TAG, "Material list loaded for locale " + getStringFrom(localeNode, LOCALE_KEY));
			}
		}
		catch (Exception e)
		{
			// Materials loaded before the failure still count as loaded
			didLoad = didLoadMaterials;
		}
		// update discards newData when this is false; load ignores the result and publishes
		// whatever was added before a failure.
		return didLoad;
	}
	
	private static void loadMaterials(MaterialData materialData, JsonArray materialCategories)
	{
		for (JsonElement categoryNode : materialCategories)
		{
			String category = getStringFrom(categoryNode, CATEGORY_KEY);
			JsonArray materialsArray = getArrayFrom(categoryNode, ITEMS_KEY);
			for (JsonElement materialNode : materialsArray)
			{
				Material material = parseMaterial(category, materialNode);
				// An unknown type gives a null material, which is passed to addMaterial unchanged.
				materialData.addMaterial(material);
			}
		}
	}
	
	private static Material parseMaterial(String category, JsonElement materialNode)
	{
		Material material = null;
		// A missing key makes getStringFrom throw, which ends the whole parse in
		// findAndLoadMaterials' catch.
		String materialType = getStringFrom(materialNode, TYPE_KEY);
		switch (materialType)
		{
            case MATERIAL_TYPE_XY_COVERAGE:
                material = new XYCoverageMaterial(
                    category,
                    getStringFrom(materialNode, COVERAGE_LABEL_KEY),
                    getStringFrom(materialNode, NAME_KEY),
                    getStringFrom(materialNode, UNIT_NAME_KEY),
                    getDoubleFrom(materialNode, X_KEY),
                    getDoubleFrom(materialNode, Y_KEY)
                );
                break;

            case MATERIAL_TYPE_COVERAGE:
                material = new CoverageMaterial(
                    category,
                    getStringFrom(materialNode, COVERAGE_LABEL_KEY),
                    getStringFrom(materialNode, NAME_KEY),
                    getStringFrom(materialNode, UNIT_NAME_KEY),
                    getDoubleFrom(materialNode, AREA_KEY)
                );
                break;

            case MATERIAL_TYPE_MIN_MAX_COVERAGE:
                material = new MinMaxCoverageMaterial(
                    category,
                    getStringFrom(materialNode, COVERAGE_LABEL_KEY),
                    getStringFrom(materialNode, NAME_KEY),
                    getStringFrom(materialNode, UNIT_NAME_KEY),
                    getDoubleFrom(materialNode, MIN_KEY),
                    getDoubleFrom(materialNode, MAX_KEY)
                );
                break;
		}
		return material;
	}
	
	/**
	 * Runs after parsing on every load and update, so these three materials are present even when
	 * the file fails. All three use the category string from material_calc_custom. Their zero
	 * sizes are placeholders that the custom input screen fills in.
	 */
	private static void addCustomMaterials(MaterialData materialData)
	{
		Context context = SpikeApplication.getAppContext();
		String customCategory = context.getString(R.string.material_calc_custom);
		String units = context.getString(R.string.material_calc_units);

		//Add the custom coverage material
		materialData.addMaterial(new CustomCoverageMaterial(
			customCategory,
			"",
			context.getString(R.string.material_calc_area_coverage),
			units,
			0.0
		));

		//Add the custom xy coverage material
		materialData.addMaterial(new CustomXYMaterial(
			customCategory,
			"",
			context.getString(R.string.material_width_x_height),
			units,
			0.0,
			0.0
		));

		//Add the custom spaced material
		materialData.addMaterial(new CustomSpacedMaterial(
			customCategory,
			"",
			context.getString(R.string.material_spacing),
			units,
			0.0
		));
	}
	
	private synchronized void replaceMaterialData(MaterialData materialData)
	{
		// A null argument leaves the current data in place.
		if (materialData != null)
		{
			this.materialData = materialData;
		}
	}
	
	private static JsonArray getArrayFrom(JsonElement element, String key)
	{
		// Gson returns null for a missing key here and throws if the value is not an array or the
		// element is not an object.
		return element.getAsJsonObject().getAsJsonArray(key);
	}
	
	private static String getStringFrom(JsonElement element, String key)
	{
		// A missing key makes get return null, so getAsString throws a NullPointerException;
		// callers rely on findAndLoadMaterials' catch.
		return element.getAsJsonObject().get(key).getAsString();
	}
	
	private static double getDoubleFrom(JsonElement element, String key)
	{
		// Accepts a JSON number or numeric text; any other text throws NumberFormatException.
		return element.getAsJsonObject().get(key).getAsDouble();
	}
	
	private static String getLanguageFromLocale(String locale)
	{
		// For example, "en-NZ" gives "en", while "en" or "-x" has no dash after the first
		// character and is returned whole.
		String result = locale;
		int dash =  locale.indexOf("-");
		if (dash > 0)
		{
			result = locale.substring(0, dash);
		}
		return result;
	}
}
