/*
 * Reply to adding a user, carrying the uuid, device code, version code and creation time, all as
 * text.
 */
package com.zalvelin.hyhuo.bean;

public class UseraddBean extends BaseBean {

    public Data data;

    public class Data {
        public String uuid;
        public String device_code;
        public String version_code;
        public String create_time;
    }
}
