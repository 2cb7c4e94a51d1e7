package com.welsatro.ccbike.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

public class CharacterParserUtil {
    // place-name readings of characters whose first pinyin4j reading differs (重庆, 长沙, 厦门, 蚌埠)
    private static final String PLACE_CHARS = "重长厦蚌";
    private static final String[] PLACE_PINYINS = {"chong", "chang", "xia", "beng"};

    /**
     * Lower-case pinyin without tones (first reading of each character, place-name reading for
     * a few), e.g. "北京" gives "beijing". Other characters are kept (lower-cased). Never empty: null or "" gives "#".
     */
    public static String getSelling(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
            for (char c : text.trim().toCharArray()) {
                String[] pinyins = null;
                if (PLACE_CHARS.indexOf(c) >= 0) {
                    pinyins = new String[]{PLACE_PINYINS[PLACE_CHARS.indexOf(c)]};
                } else if (c > 127) {
                    try {
                        pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        pinyins = null;
                    }
                }
                if (pinyins != null && pinyins.length > 0) {
                    sb.append(pinyins[0]);
                } else {
                    sb.append(String.valueOf(c).toLowerCase(Locale.US));
                }
            }
        }
        return sb.length() == 0 ? "#" : sb.toString();
    }
}
