// Stand-in for the UI kit's EaseMessageListItemStyle: the look of message rows; rows use their own layouts, so it holds nothing.
package com.hyphenate.easeui.model.styles;

/**
 * Empty, unlike the kit's, which holds row style settings.
 */
public class EaseMessageListItemStyle {
}
