/*
 * Plain holder of source and target language settings, both as single strings and as string
 * arrays. toString prints only the two single-string fields and leaves out both arrays.
 */
package com.netease.lava.nertc.sdk;

public class NERtcASRCaptionConfig {

    public String srcLanguage;

    @Deprecated
    public String dstLanguage;

    @Override
    public String toString() {
        return "NERtcASRCaptionConfig{" +
                "srcLanguage='" + srcLanguage + '\'' +
                ", dstLanguage='" + dstLanguage + '\'' +
                '}';
    }

    /**
     * 目标语言
     */
    public String[] dstLanguageArr;

    /**
     * 源语言
     */
    public String[] srcLanguageArr;
}
