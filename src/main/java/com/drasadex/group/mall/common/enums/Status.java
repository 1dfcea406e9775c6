/*
 * Says which state a Resource is in.
 */
package com.drasadex.group.mall.common.enums;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
