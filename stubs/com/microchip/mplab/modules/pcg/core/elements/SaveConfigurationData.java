/* Stand-in of the host's API: what a mode hands the host to save: its initializers and save properties. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaveConfigurationData {

    private final List<Initializer> initializers;
    private final Map<String, String> saveProperties = new LinkedHashMap<>();

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void setSaveProperty(String key, String value) {
        saveProperties.put(key, value);
    }
}
