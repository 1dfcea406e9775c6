package com.drasadex.group.mall.ui.mvp.bean

/**
 * The subject a mall banner belongs to; filled by Gson and read by nobody yet.
 */
class AdvertiseSubject
