/*
 * Top level of the region tree; children starts empty, and Gson replaces it when the JSON has
 * cities.
 */
package com.common.library.util.city;

import java.util.ArrayList;
import java.util.List;

/** A province and its cities. */
public class CityLabelBean extends CityBean {
    public List<ChildrenDTOX> children = new ArrayList<>();
}
