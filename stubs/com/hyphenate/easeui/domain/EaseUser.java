// Stand-in for the UI kit's EaseUser: a chat user's name, nickname, avatar and contact state.
package com.hyphenate.easeui.domain;

import android.icu.text.Transliterator;
import android.os.Build;

import java.io.Serializable;
import java.util.Locale;

public class EaseUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String nickname;
    private String avatar;
    /** 0 friend, 1 blacklisted, 3 not a contact, 4 group owner, 5 group admin. */
    private int contact;

    public EaseUser() {
    }

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The nickname, or the username when there is none. */
    public String getNickname() {
        return nickname == null || nickname.isEmpty() ? username : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getContact() {
        return contact;
    }

    public void setContact(int contact) {
        this.contact = contact;
    }

    /** The same value as setContact (the kit's spelling). */
    public void setlsContact(int contact) {
        this.contact = contact;
    }

    /** The A-Z letter a name sorts under: Chinese by its pinyin (Android 10 and later), else "#". */
    public static class GetInitialLetter {
        private static Transliterator pinyin;

        public String getLetter(String name) {
            if (name == null || name.trim().isEmpty()) {
                return "#";
            }
            String first = name.trim().substring(0, 1);
            char c = first.charAt(0);
            if (c >= 0x4e00 && c <= 0x9fff && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                first = latin(first);
            }
            char letter = first.isEmpty() ? '#' : first.toUpperCase(Locale.ROOT).charAt(0);
            return letter >= 'A' && letter <= 'Z' ? String.valueOf(letter) : "#";
        }

        private static synchronized String latin(String s) {
            if (pinyin == null) {
                pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return pinyin.transliterate(s);
        }
    }
}
