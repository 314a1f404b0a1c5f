/* Stand-in of the host's API: the registers of a module on the device. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ModuleData {

    private final List<Register> registers;

    public ModuleData(Register... registers) {
        this.registers = Arrays.asList(registers);
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public boolean containsSettingByAlias(String alias) {
        return getSettingByAlias(alias) != null;
    }

    /** The setting with that alias, or null. */
    public Setting getSettingByAlias(String alias) {
        return Initializer.findSetting(registers, alias, true);
    }
}
