/*
 * Declares one hook that takes the conversation list and returns the list to use instead.
 */
package com.hyphenate.easeui.interfaces;

import com.hyphenate.easeui.modules.conversation.model.EaseConversationInfo;

import java.util.List;

/**
 * 重置会话列表数据，返回处理后的列表
 */
public interface IEaseConversationData {
    List<EaseConversationInfo> resetContactData(List<EaseConversationInfo> datas);
}
