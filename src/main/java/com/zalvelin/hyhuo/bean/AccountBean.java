/*
 * Parsed account reply, kept separate from BaseBean: error_code is text here, and "0" marks
 * success.
 */
package com.zalvelin.hyhuo.bean;

/**
 * 激活统计的bean对象
 */
public class AccountBean {
    public String error_code;
    public String data;
}
