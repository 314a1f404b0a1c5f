/*
 * Stand-in of the host's API: the one manager of the project. It hands out the device's pins,
 * keeps the generate list and the PCG listeners, and prints one line for each pin granted,
 * refused or released.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PCGManager {

    private static final PCGManager MANAGER = new PCGManager();

    private List<Pin> pins = new ArrayList<>();
    private final List<ModuleMode> generateList = new ArrayList<>();
    private final List<ModuleMode> listeners = new ArrayList<>();

    public static PCGManager getManager() {
        return MANAGER;
    }

    /** The pins of the device the host has opened. */
    public void setPins(Pin... pins) {
        this.pins = Arrays.asList(pins);
    }

    public void addPCGListener(ModuleMode mode) {
        if (!listeners.contains(mode)) {
            listeners.add(mode);
        }
    }

    public void removePCGListener(ModuleMode mode) {
        listeners.remove(mode);
    }

    public List<ModuleMode> getPCGListeners() {
        return listeners;
    }

    /** The first pin that offers function and is free or already held by module for it; null when none. */
    public Pin requestPin(String function, Module module) {
        for (Pin pin : pins) {
            boolean heldForIt = pin.getOwner() == module && function.equals(pin.getFunctionName());
            if (pin.isAlso(function) && (pin.getOwner() == null || heldForIt)) {
                if (!heldForIt) {
                    pin.hold(module, function);
                    System.out.println(pin.getName() + " granted to " + module.getName() + " as " + function);
                }
                return pin;
            }
        }
        System.out.println(function + " refused to " + module.getName() + ": no free pin");
        return null;
    }

    public void releasePin(Pin pin) {
        System.out.println(pin.getName() + " released by " + pin.getOwner().getName());
        pin.hold(null, null);
    }

    void addToGenerateList(ModuleMode mode) {
        if (!generateList.contains(mode)) {
            generateList.add(mode);
        }
    }

    void removeFromGenerateList(ModuleMode mode) {
        generateList.remove(mode);
    }

    public List<ModuleMode> getGenerateList() {
        return generateList;
    }
}
