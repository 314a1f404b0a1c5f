/*
 * Stand-in of the host's API: the base of a module's mode. It keeps the mode's alerts and the
 * modules it has requested, and prints one line for each that a host would show.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ModuleMode {

    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();
    private final Set<String> modules = new LinkedHashSet<>();

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
    }

    public String getModuleName() {
        return moduleBase.getName();
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModeName() {
        return modeName;
    }

    public void reportAlert(int id, String message) {
        alerts.put(id, message);
        System.out.println(getModuleName() + ": alert: " + message);
    }

    public void removeAlert(int id) {
        String message = alerts.remove(id);
        if (message != null) {
            System.out.println(getModuleName() + ": alert cleared: " + message);
        }
    }

    /** The messages of the alerts raised and not cleared, in the order of their ids. */
    public Collection<String> getAlerts() {
        return alerts.values();
    }

    public void addToGenerateList() {
        PCGManager.getManager().addToGenerateList(this);
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().removeFromGenerateList(this);
    }

    /** Asks the host to show this mode's viewer; the stand-in shows a single one. */
    public void needsFocus() {
    }

    public void requestModule(String name, String instance, ModuleEventListener listener) {
        if (modules.add(name)) {
            System.out.println(getModuleName() + ": module " + name + " requested");
        }
    }

    public void releaseModule(String name, ModuleEventListener listener) {
        if (modules.remove(name)) {
            System.out.println(getModuleName() + ": module " + name + " released");
        }
    }

    public boolean usesModule(String name) {
        return modules.contains(name);
    }

    public boolean isUsingModule(String name) {
        return usesModule(name);
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent evt);
}
