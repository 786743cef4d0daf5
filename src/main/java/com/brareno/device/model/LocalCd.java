/*
 * Maps a language code to one of four supported codes, returning ENG for any unknown or null code.
 */
package com.brareno.device.model;

public enum LocalCd {
    // 코드값은 반드시 아래의 값을 지켜야 한다
    KOR("ko"), ENG("en"), JPN("ja"), ZHO("zh");

    private String langCd;

    LocalCd(String lang) {
        langCd = lang;
    }

    public static LocalCd getLocalCdByLangCd(String langCd) {
        for (LocalCd lc : LocalCd.values()) {
            if (lc.langCd.equals(langCd)) {
                return lc;
            }
        }

        return ENG;
    }

    public String getLangCd() {
        return langCd;
    }
}
