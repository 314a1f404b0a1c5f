/* Stand-in of the host's API: a register made of settings. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.List;

public class Register {

    private final String name;
    private final List<Setting> settings;

    public Register(String name, Setting... settings) {
        this.name = name;
        this.settings = Arrays.asList(settings);
    }

    public String getName() {
        return name;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public int getValue() {
        int value = 0;
        for (Setting setting : settings) {
            value |= setting.getRegisterBits();
        }
        return value;
    }

    /** A copy of this register whose settings keep values of their own. */
    public Register getRegisterInterface() {
        Setting[] copies = new Setting[settings.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = settings.get(i).copy();
        }
        return new Register(name, copies);
    }
}
