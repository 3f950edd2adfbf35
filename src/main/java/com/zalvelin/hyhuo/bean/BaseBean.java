/*
 * Parent of the response beans, holding the integer error_code that each reply carries.
 */
package com.zalvelin.hyhuo.bean;

/**
 * bean的基类
 */
public class BaseBean {
    public int error_code;
}
