/*
 * Stand-in of the host's API: the one manager of the project. It hands out the device's pins,
 * keeps the generate list and the PCG listeners, generates code with FreeMarker, and prints one
 * line for each pin granted, refused or released and each generation.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCGManager {

    private static final PCGManager MANAGER = new PCGManager();

    private List<Pin> pins = new ArrayList<>();
    private final List<ModuleMode> generateList = new ArrayList<>();
    private final List<ModuleMode> listeners = new ArrayList<>();

    public static PCGManager getManager() {
        return MANAGER;
    }

    /** Opens a device with these pins: nothing on the generate list, no listeners. */
    public void setDevice(Pin... pins) {
        this.pins = Arrays.asList(pins);
        generateList.clear();
        listeners.clear();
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

    /**
     * Renders the templates of each mode on the generate list into folder, as the module's name in
     * lower case with .c and .h, and tells the mode whether that worked.
     */
    public void generate(File folder) {
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            String name = mode.getModuleName().toLowerCase();
            try {
                String c = render(mode, mode.getCTemplate());
                String h = render(mode, mode.getHTemplate());
                folder.mkdirs();
                Files.write(new File(folder, name + ".c").toPath(), c.getBytes(StandardCharsets.UTF_8));
                Files.write(new File(folder, name + ".h").toPath(), h.getBytes(StandardCharsets.UTF_8));
                System.out.println(mode.getModuleName() + ": generated " + name + ".c and " + name + ".h in " + folder);
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                System.out.println(mode.getModuleName() + ": generation failed: " + e.getMessage());
                mode.codeGenerationFailed();
            }
        }
    }

    private static String render(ModuleMode mode, String template) throws IOException, TemplateException {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(mode.getClass(), "/");
        configuration.setLogTemplateExceptions(false);
        Map<String, Object> data = new HashMap<>();
        data.put("moduleName", mode.getModuleName());
        data.put("model", mode.getDataModel());
        StringWriter out = new StringWriter();
        configuration.getTemplate(template).process(data, out);
        return out.toString();
    }
}
