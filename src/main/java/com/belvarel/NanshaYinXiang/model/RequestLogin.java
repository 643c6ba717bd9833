/*
 * Holds login credentials with a company code fixed by the constructor and turns them into request
 * parameters.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestLogin {

    private String company;
    private String key;
    private String password;

    public RequestLogin() {
        company = "guang";
    }

    public void setKey(String _key) {
        key = _key;
    }

    public String getKey() {
        return key;
    }

    public void setPassword(String _password) {
        password = _password;
    }

    public String getPassword() {
        return password;
    }

    public Map<String, String> requestLoginArgs() {
        // Key, password and company go in as they are; a null key or password is stored as a null
        // value, which HashMap allows.
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        map.put("password", password);
        map.put("company", company);
        return map;
    }
}
