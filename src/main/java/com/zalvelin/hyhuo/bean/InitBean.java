/*
 * Reply to the startup request: a device uuid, update details such as download URL, size, force
 * flag and version, and a list of categories, each with an id, a name and two icons. The nested
 * classes are inner rather than static, so each instance is tied to an enclosing InitBean.
 */
package com.zalvelin.hyhuo.bean;

import java.util.ArrayList;

/**
 * 这个类是初始化UUID的bean对象
 */
public class InitBean extends BaseBean {

    public Data data;

    public class Data {
        public String uuid;
        public String apk_url;
        public String apk_size;
        public String is_force;
        public String channel;
        public String version_name;
        public String version_code;
        public String version_description;

        public ArrayList<Category> category_ids;
    }

    public class Category {
        public String category_id;
        public String name;
        public String icon_off;
        public String icon_on;
    }
}
