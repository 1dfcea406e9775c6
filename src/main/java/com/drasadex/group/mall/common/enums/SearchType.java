/*
 * Lists the kinds of search a search screen can run.
 */
package com.drasadex.group.mall.common.enums;

/**
 * What a search screen looks for; passed as the Serializable extra "type".
 */
public enum SearchType {
    CHAT
}
