package com.common.library.util.city;

/** A district. */
public class ChildrenDTO extends CityBean {
}
