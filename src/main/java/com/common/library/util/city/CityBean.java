/*
 * Holds one node of the region tree and supplies its label as the picker text. loadCityJsonData
 * parses the whole asset into provinces, and Gson fills their children fields with cities and
 * districts according to the declared field types.
 */
package com.common.library.util.city;

import android.content.Context;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A named region (province, city or district) shown by the pickers; also loads the bundled
 * region tree from the asset {@link #ASSET}.
 */
public class CityBean implements IPickerViewData {
    public static final String ASSET = "city.json";

    public String label;
    public String value;

    @Override
    public String getPickerViewText() {
        return label;
    }

    /** The provinces with their cities and districts, or null when the asset cannot be read. */
    public static List<CityLabelBean> loadCityJsonData(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
            // The TypeToken subclass keeps the generic type List<CityLabelBean>, which erasure
            // would otherwise lose. The reader is closed by the try block, and a missing asset or
            // malformed JSON ends in null.
            return new Gson().fromJson(reader, new TypeToken<List<CityLabelBean>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
