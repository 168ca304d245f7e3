/*
 * Read-only reply holding a code and a DataBean, whose title and content PopupDialog sets as its
 * title and body text.
 */
package com.selrelor.sdk.domain;

/**
 * 登录后弹窗：code为"1"时有弹窗内容
 */
public class FuliKefuResult {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
