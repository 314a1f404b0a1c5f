/* Stand-in of the host's API: a saved configuration that the host hands back to a mode. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReloadModuleData {

    private final List<ReloadedInitializer> initializers = new ArrayList<>();

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    public static class ReloadedInitializer {

        private String name;
        private String comment;
        private final Map<String, String> options = new LinkedHashMap<>();

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        /** The names of the saved settings. */
        public Iterator<String> getSettings() {
            return options.keySet().iterator();
        }

        public String getOption(String settingName) {
            return options.get(settingName);
        }
    }
}
