/* Stand-in of the host's API: one named set of register values of a module. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();

    public Initializer(String name) {
        this.name = name;
    }

    /** base when no initializer has that name, else base1, base2, ... whichever is free first. */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String candidate = base;
        for (int i = 1; isTaken(candidate, initializers); i++) {
            candidate = base + i;
        }
        return candidate;
    }

    private static boolean isTaken(String name, List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    static Setting findSetting(List<Register> registers, String key, boolean byAlias) {
        for (Register register : registers) {
            for (Setting setting : register.getSettings()) {
                if (key.equals(byAlias ? setting.getAlias() : setting.getName())) {
                    return setting;
                }
            }
        }
        return null;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setOption(String settingName, String option) {
        findSetting(registers, settingName, false).setOption(option);
    }

    public void setOptionByAlias(String alias, String option) {
        findSetting(registers, alias, true).setOption(option);
    }

    /** The option of the setting with that alias, or null when this initializer has no such setting. */
    public String getOptionByAlias(String alias) {
        Setting setting = findSetting(registers, alias, true);
        return setting == null ? null : setting.getOption();
    }
}
