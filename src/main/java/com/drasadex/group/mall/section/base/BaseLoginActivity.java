/*
 * Abstract base extending BaseInitActivity, adding no members of its own.
 */
package com.drasadex.group.mall.section.base;

public abstract class BaseLoginActivity extends BaseInitActivity {
}
