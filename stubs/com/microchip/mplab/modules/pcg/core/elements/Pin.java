/* Stand-in of the host's API: a device pin, the functions it offers and the one it is held for. */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

import java.util.Arrays;
import java.util.List;

public class Pin {

    public static final int INPUT = 1;
    public static final int OUTPUT = 0;

    private final String name;
    private final boolean hasWpu;
    private final List<String> functions;
    private Module owner;
    private String functionName;
    private boolean digital = true;
    private int direction = INPUT;
    private boolean startingValue;
    private boolean wpu;
    private String customName;

    public Pin(String name, boolean hasWpu, String... functions) {
        this.name = name;
        this.hasWpu = hasWpu;
        this.functions = Arrays.asList(functions);
    }

    public String getName() {
        return name;
    }

    public boolean isAlso(String function) {
        return functions.contains(function);
    }

    public Module getOwner() {
        return owner;
    }

    /** The function the pin is held for, or null while it is free. */
    public String getFunctionName() {
        return functionName;
    }

    /** Held by owner for function; a null owner frees the pin. */
    public void hold(Module owner, String function) {
        this.owner = owner;
        this.functionName = function;
    }

    public boolean isExternalReference() {
        return "VREF+".equals(functionName) || "VREF-".equals(functionName);
    }

    public boolean hasWpu() {
        return hasWpu;
    }

    public void enableWpu(boolean wpu) {
        this.wpu = wpu;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }
}
