/* Stand-in of the host's API: a peripheral module of the device, its name and its registers. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public class Module {

    private final String name;
    private final ModuleData data;

    public Module(String name, ModuleData data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public ModuleData getModuleData() {
        return data;
    }
}
