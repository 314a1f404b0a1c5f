/* Stand-in of the host's API: what a mode hands the host to save, written by the host to a properties file. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class SaveConfigurationData {

    private final List<Initializer> initializers;
    private final Properties saveProperties = new Properties();

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void setSaveProperty(String key, String value) {
        saveProperties.setProperty(key, value);
    }

    /** Writes the save properties and, for each initializer in order, its name, comment and options by setting name. */
    public void write(File file) throws IOException {
        Properties properties = new Properties();
        properties.putAll(saveProperties);
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            String key = "initializer." + i + ".";
            properties.setProperty(key + "name", initializer.getName());
            properties.setProperty(key + "comment", initializer.getComment());
            for (Register register : initializer.getRegisters()) {
                for (Setting setting : register.getSettings()) {
                    properties.setProperty(key + "setting." + setting.getName(), setting.getOption());
                }
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "saved configuration");
        }
    }
}
