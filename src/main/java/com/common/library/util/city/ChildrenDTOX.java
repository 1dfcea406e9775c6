/*
 * Middle level of the region tree; children starts as an empty list, not null.
 */
package com.common.library.util.city;

import java.util.ArrayList;
import java.util.List;

/** A city and its districts. */
public class ChildrenDTOX extends CityBean {
    public List<ChildrenDTO> children = new ArrayList<>();
}
