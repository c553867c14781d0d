// Stand-in for an analytics library's hit builders (not served): a_2 builds a screen view hit,
// b an event hit. The tracker stand-in only logs them.
package com.b.a.a.b;

import java.util.HashMap;
import java.util.Map;

public class d {

    /**
     * Screen view hit.
     */
    public static class a_2 {

        private final Map<String, String> hit = new HashMap<String, String>();

        public a_2() {
            hit.put("type", "screenview");
        }

        /**
         * Sets the custom dimension with the given index.
         */
        public a_2 a(int index, String dimension) {
            hit.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    /**
     * Event hit: category, action and label.
     */
    public static class b {

        private final Map<String, String> hit = new HashMap<String, String>();

        public b() {
            hit.put("type", "event");
        }

        public b a(String category) {
            hit.put("category", category);
            return this;
        }

        public b b(String action) {
            hit.put("action", action);
            return this;
        }

        public b c(String label) {
            hit.put("label", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
