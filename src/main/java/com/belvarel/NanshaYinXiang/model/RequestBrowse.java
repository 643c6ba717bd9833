/*
 * Builds request parameters for viewing a note by its id, plus a random string.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.HashMap;
import java.util.Map;

public class RequestBrowse {

    protected int id;
    protected String random;

    public void setId(int id) {
        this.id = id;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * Returns only the note id as text, e.g. 42 gives "42"; random plays no part.
     */
    public String getRandomStr() {

        return String.valueOf(id);

    }

    public Map<String, String> requestBrowse() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("company_code", "guang");
        map.put("article_id", String.valueOf(id));
        map.put("random", random);
        return map;
    }
}
