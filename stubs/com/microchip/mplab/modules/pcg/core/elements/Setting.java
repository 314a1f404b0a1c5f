/* Stand-in of the host's API: a bit field of a register; option i has value i. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.List;

public class Setting {

    private final String name;
    private final String alias;
    private final int position;
    private final List<String> options;
    private int value;

    public Setting(String name, String alias, int position, String... options) {
        this.name = name;
        this.alias = alias;
        this.position = position;
        this.options = Arrays.asList(options);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getOption() {
        return options.get(value);
    }

    public void setOption(String option) {
        int index = options.indexOf(option);
        if (index < 0) {
            throw new IllegalArgumentException(name + " has no option " + option);
        }
        value = index;
    }

    /** The setting's value at its place in the register. */
    int getRegisterBits() {
        return value << position;
    }

    Setting copy() {
        Setting copy = new Setting(name, alias, position, options.toArray(new String[0]));
        copy.value = value;
        return copy;
    }
}
