/* Stand-in of the host's API: a configuration read back from the file SaveConfigurationData wrote. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReloadModuleData {

    private final List<ReloadedInitializer> initializers = new ArrayList<>();

    /** Reads the initializers of the file in the order they were saved. */
    public ReloadModuleData(File file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        for (int i = 0; properties.containsKey("initializer." + i + ".name"); i++) {
            String key = "initializer." + i + ".";
            ReloadedInitializer initializer = new ReloadedInitializer();
            initializer.name = properties.getProperty(key + "name");
            initializer.comment = properties.getProperty(key + "comment");
            for (String property : properties.stringPropertyNames()) {
                if (property.startsWith(key + "setting.")) {
                    initializer.options.put(property.substring((key + "setting.").length()), properties.getProperty(property));
                }
            }
            initializers.add(initializer);
        }
    }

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
