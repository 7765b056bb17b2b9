// Stand-in for NetEase NIM UIKit (网易云信 UI 组件): contact helpers.
package com.netease.nim.uikit.contact.core.util;

import com.netease.nim.uikit.contact.core.model.IContact;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.nio.charset.Charset;

public class ContactHelper {
    /** First characters of the GB2312 pinyin blocks, with the initial each block starts. */
    private static final String BLOCK_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String BLOCK_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static int[] blocks;

    public static IContact makeContactFromUserInfo(UserInfoProvider.UserInfo info) {
        return makeContact(info.getAccount(), info.getName());
    }

    public static IContact makeContact(final String account, final String name) {
        return new IContact() {
            @Override
            public String getContactId() {
                return account;
            }

            @Override
            public String getDisplayName() {
                return name != null && name.length() > 0 ? name : account;
            }

            @Override
            public int getContactType() {
                return TYPE_USER;
            }
        };
    }

    /** Upper-case initial of a name: the letter itself, the pinyin initial of a Chinese character, else "#". */
    public static String getLetter(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        int code = gbCode(c);
        int[] b = blocks();
        if (code >= b[0]) {
            for (int i = b.length - 1; i >= 0; i--) {
                if (code >= b[i]) {
                    return code < 55290 ? String.valueOf(BLOCK_LETTERS.charAt(i)) : "#";
                }
            }
        }
        return "#";
    }

    private static synchronized int[] blocks() {
        if (blocks == null) {
            blocks = new int[BLOCK_CHARS.length()];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = gbCode(BLOCK_CHARS.charAt(i));
            }
        }
        return blocks;
    }

    private static int gbCode(char c) {
        try {
            byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
            return b.length == 2 ? ((b[0] & 0xff) << 8) | (b[1] & 0xff) : -1;
        } catch (RuntimeException ex) {
            return -1;
        }
    }
}
