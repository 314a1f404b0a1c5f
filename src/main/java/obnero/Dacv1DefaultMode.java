/*
 * Configures a DAC peripheral for code generation. It keeps a list of initializers (named sets of
 * register options), shows the selected one in a viewer, and turns viewer edits into option
 * updates plus pin and FVR module requests or releases. The constructor builds the model, and
 * enableMode must run next: it creates the viewer that display calls and viewer events need.
 * reloadConfiguration refills the model from saved data. Framework pin callbacks and viewer
 * settings write the same pin fields and raise or clear alerts keyed by the alert IDs, while the
 * codeGenerated flag puts the module back on the generation list after any edit that follows a
 * successful generation.
 */
package obnero;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

/**
 * Listens both to its own viewer and to framework events, but only viewer events carry logic here;
 * the module-event and PCG-setting handlers are empty.
 */
public class Dacv1DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * alias of the DAC enable setting
     */
    public static final String DAC_ENABLE = "DACEN";


    /**
     * Aliases of the two output-enable settings; a device may lack the second one, and then output
     * 1 is named without a numeric suffix.
     */
    public static final String PIN_OUTPUT_1 = "DACOE1";
    public static final String PIN_OUTPUT_2 = "DACOE2";


    /**
     * Aliases of the positive and negative source selects; the negative one is optional and is
     * checked with containsSettingByAlias before every read.
     */
    public static final String SOURCE_POSITIVE = "DACPSS";
    public static final String SOURCE_NEGATIVE = "DACNSS";

    /**
     * Substring searched for in source option values to decide whether the FVR module must be
     * requested or may be released.
     */
    public static final String REFERENCE_POSITIVE_FVR = "FVR";

    /**
     * Alert keys: each ID names one alert, so removeAlert with an ID clears only the alert
     * reported under that same ID.
     */
    private static final int ALERT_ID_NO_PIN_1 = 0;
    private static final int ALERT_ID_NO_PIN_2 = 1;
    public static final int ALERT_NO_VREF_P_ID = 2;
    public static final String ALERT_NO_VREF_P_MESSAGE = "DAC needs the Vref+ pin";
    public static final int ALERT_NO_VREF_N_ID = 3;
    public static final String ALERT_NO_VREF_N_MESSAGE = "DAC needs the Vref- pin";

    /**
     * Pin function names passed to requestPin and used as custom pin names; they are also compared
     * for equality with source option values.
     */
    public static final String POS_VREF_PIN = "VREF+";
    public static final String NEG_VREF_PIN = "VREF-";


    /**
     * Created in enableMode and set back to null in cleanUp, so display calls are only valid in
     * between.
     */
    private Dacv1DefaultModeViewer viewer;
    private DefaultModuleModel model;
    /**
     * Set after successful generation; any later edit clears it and re-adds the module to the
     * generation list.
     */
    private boolean codeGenerated;

    /**
     * Output pins currently held by this module, or null when none is allocated; handlePin and the
     * pin callbacks keep them in step with the manager.
     */
    Pin outputPin1;
    Pin outputPin2;

    /**
     * External reference pins currently held, null when released or never allocated.
     */
    private Pin posVref;
    private Pin negVref;

    /**
     * The model gets the module name with every character matched by the pattern removed, so a
     * module named "DAC1" passes "1"; no viewer exists yet.
     */
    public Dacv1DefaultMode(Module moduleBase) {
        super(moduleBase, "DAC Driver");

        //Set name of initializer(s)
        model = new DefaultModuleModel("DAC", getModuleName().replaceAll("[aA-zZ]", ""));
    }

    /**
     * Claims a pin the framework assigns to this module. For module "DAC1", pinName is "DAC1OUT":
     * a pin also known as "DAC1OUT" or "DAC1OUT1" becomes output 1 (named with the suffix only if
     * it matched "DAC1OUT1"), and "DAC1OUT2" becomes output 2. External reference pins are told
     * apart by a "+" or "-" in their function name. Returns null when the pin is taken and a
     * message when it is not used.
     */
    public String pinAllocated(Pin pin) {
        String name = pin.getFunctionName();
        String pinName = getModuleName() + "OUT";

        if (pin.isExternalReference() && name.contains("+")) {
            //positive external vref
            setAnalogPin(pin, name);
            posVref = pin;
        } else if (pin.isExternalReference() && name.contains("-")) {
            //negative external vref
            setAnalogPin(pin, name);
            negVref = pin;
        } else if (pin.isAlso(pinName) || pin.isAlso(pinName + 1)) {
            outputPin1 = pin;
            if (pin.isAlso(pinName + 1)) {
                pinName += 1;
            }
            setDACOUTPin(pinName, pin);
            removeAlert(ALERT_ID_NO_PIN_1);
        } else if (pin.isAlso(pinName + 2)) {
            removeAlert(ALERT_ID_NO_PIN_2);
            setDACOUTPin(pinName + 2, pin);
            outputPin2 = pin;
        } else {
            return "Pin not used in DAC";
        }

        return null;
    }

    /**
     * Forgets a pin the framework removed. For an output pin, an alert is raised only if some
     * initializer still enables that output; the pin name gets suffix 1 when the device also has a
     * second output, matching the name used in enableMode.
     */
    public void pinDeallocated(Pin pin) {
        String name = pin.getFunctionName();
        String pinName = getModuleName() + "OUT";
        boolean output1Enabled;

        if (outputPin1 == pin) {

            output1Enabled = model.anyInitializerUsesByAlias(PIN_OUTPUT_1, "enabled");
            if (getModuleData().containsSettingByAlias(PIN_OUTPUT_2)) {
                pinName += 1;
            }
            if (output1Enabled) {
                reportAlert(ALERT_ID_NO_PIN_1, pinName + " is needed but not allocated to this module");
            }
            outputPin1 = null;
        } else if (outputPin2 == pin) {
            if (model.anyInitializerUsesByAlias(PIN_OUTPUT_2, "enabled")) {
                reportAlert(ALERT_ID_NO_PIN_2, pinName + 2 + " is needed but not allocated to this module");
            }
            outputPin2 = null;
        } else if (pin.isExternalReference() && name.contains("+")) {
            //positive external vref
            posVref = null;
        } else if (pin.isExternalReference() && name.contains("-")) {
            //negative external vref
            negVref = null;
        }
    }


    /**
     * Builds an initializer holding every register interface of the module, turns the DAC on in
     * it, appends it and selects it; size minus one is the index of the entry just added, so with
     * two existing initializers the new one is index 2.
     */
    private void addNewInitializer(String name) {


        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            Register elem = registersIterator.next();
            init.add(elem.getRegisterInterface());
        }

        init.setOptionByAlias(DAC_ENABLE, "enabled");

        model.addInitializer(init);
        model.setSelectedInitializer(model.getInitializers().size() - 1);
    }

    /**
     * Pushes the selected initializer's options to the viewer; options whose setting the device
     * lacks are passed as null so the viewer can leave them out. Needs a non-null viewer, so it
     * must follow enableMode.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        ModuleData data = super.getModuleData();
        String sourceNegative = null;
        if (data.containsSettingByAlias(SOURCE_NEGATIVE)) {
            sourceNegative = initializer.getOptionByAlias(SOURCE_NEGATIVE);
        }
        String dacoe = null;
        if (data.containsSettingByAlias(PIN_OUTPUT_1)) {
            dacoe = initializer.getOptionByAlias(PIN_OUTPUT_1);
        }
        String dacoe2 = null;
        if (data.containsSettingByAlias(PIN_OUTPUT_2)) {
            dacoe2 = initializer.getOptionByAlias(PIN_OUTPUT_2);
        }

        viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
                initializer.getOptionByAlias(DAC_ENABLE), dacoe, dacoe2,
                initializer.getOptionByAlias(SOURCE_POSITIVE), sourceNegative);
    }

    /**
     * Returns null until enableMode has run and again after cleanUp.
     */
    @Override
    public ModeContainer getViewer() {
        return this.viewer;
    }

    @Override
    public void enableMode() {
        ModuleData data = super.getModuleData();

        //check to see if an initializer exists
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("InitializerDefault");
        }

        Setting negRef = null;
        if (data.containsSettingByAlias(SOURCE_NEGATIVE)) {
            negRef = data.getSettingByAlias(SOURCE_NEGATIVE);
        }
        String outName = null;
        String outName2 = null;
        if (data.containsSettingByAlias(PIN_OUTPUT_1)) {
            outName = getModuleName() + "OUT" + (data.containsSettingByAlias(PIN_OUTPUT_2) ? "1" : "");
        }
        if (data.containsSettingByAlias(PIN_OUTPUT_2)) {
            outName2 = getModuleName() + "OUT" + 2;
        }
        viewer = new Dacv1DefaultModeViewer(model.getInitializers(),
                data.getSettingByAlias(SOURCE_POSITIVE), negRef, outName, outName2);

        model.setSelectedInitializer(0);
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);


        if (model.anyInitializerUsesByAlias(PIN_OUTPUT_1, "enabled")) {
            outputPin1 = handlePin(outputPin1, outName, true, PIN_OUTPUT_1, ALERT_ID_NO_PIN_1);
        }
        if (outName2 != null && model.anyInitializerUsesByAlias(PIN_OUTPUT_2, "enabled")) {
            outputPin2 = handlePin(outputPin2, outName2, true, PIN_OUTPUT_2, ALERT_ID_NO_PIN_2);
        }
        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        PCGManager.getManager().addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        if (model != null) {
            model.cleanUp();
        }
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        PCGManager.getManager().removePCGListener(this);
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }

    public String getConfigurationDescription() {
        return getModeName();
    }

    @Override
    public void codeGenerationSuccessful() {
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext()) {
                Register elem = registersIterator.next();
                init.add(elem.getRegisterInterface());
            }

            Iterator<String> i = next.getSettings();
            while (i.hasNext()) {
                String settingName = i.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            model.addInitializer(init);
        }

        boolean usesFVR = false;
        Iterator<Initializer> inits;

        inits = model.getInitializers().iterator();
        while (inits.hasNext()) {
            String name = inits.next().getOptionByAlias(SOURCE_POSITIVE);
            if (name.contains(REFERENCE_POSITIVE_FVR)) {
                usesFVR = true;
                break;
            }

        }


        // Skipped when FVR was already found, since one use is enough to request the module.
        if (moduleBase.getModuleData().containsSettingByAlias(SOURCE_NEGATIVE) && !usesFVR) {
            inits = model.getInitializers().iterator();
            while (inits.hasNext()) {
                String name = inits.next().getOptionByAlias(SOURCE_NEGATIVE);
                if (name.contains(REFERENCE_POSITIVE_FVR)) {
                    usesFVR = true;
                    break;
                }
            }
        }

        if (usesFVR && !usesModule("FVR")) {
            requestModule("FVR", null, this);
        }

        return null;
    }

    @Override
    public String getCTemplate() {
        return "/obnero/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/obnero/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        if (codeGenerated && !property.equals("initializerChanged")) {
            //viewer value has been modified so code hasnt been generated, be sure its on the list
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Handles initializer list actions. The value of "initializerChanged" must be an Integer
     * index, otherwise the cast fails.
     */
    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();

        if (property.equals("addInitializer")) {
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {

            // Resources are released before removeSelectedInitializer because the "other
            // initializer" checks skip the selected entry, which must still be the one being
            // removed.
            String optionByAlias = model.getSelectedInitializer().getOptionByAlias(SOURCE_POSITIVE);

            if (optionByAlias.contains(REFERENCE_POSITIVE_FVR)) {
                if (!otherInitializerUsesFVR()) {
                    releaseModule("FVR", this);
                }
            }

            Initializer selectedInitializer = model.getSelectedInitializer();
            String oldValue = selectedInitializer.getOptionByAlias(SOURCE_POSITIVE);

            if (oldValue.equals(POS_VREF_PIN)) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldValue)) {
                    if (posVref != null) {
                        PCGManager.getManager().releasePin(posVref);
                        posVref = null;
                    }
                    removeAlert(ALERT_NO_VREF_P_ID);
                }
            } else if (oldValue.contains("FVR_buf2")) {
                if (!otherInitializerUsesFVR()) {
                    super.releaseModule("FVR", this);
                }
            }
            if (super.getModuleData().containsSettingByAlias(SOURCE_NEGATIVE)) {
                oldValue = selectedInitializer.getOptionByAlias(SOURCE_NEGATIVE);
                if (oldValue.equals(NEG_VREF_PIN)) {
                    if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_NEGATIVE, oldValue)) {
                        if (negVref != null) {
                            PCGManager.getManager().releasePin(negVref);
                            negVref = null;
                        }
                        removeAlert(ALERT_NO_VREF_N_ID);
                    }
                }
            }

            // Removal happens only after the pin and module releases above, then the viewer is
            // refreshed with whatever becomes selected.
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            int selectedInitializerIndex = ((Integer) ve.getValue()).intValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    /**
     * Returns the pin the caller should store. When enabled and no pin is held, it requests
     * pinName and sets the alert by the result; an already held pin is kept unchanged. When
     * disabled, it releases the pin and clears the alert only if no initializer other than the
     * selected one still enables the setting; otherwise the pin is kept.
     */
    private Pin handlePin(Pin pin, String pinName, boolean enabled, String settingName, int alertId) {
        if (enabled) {
            if (pin == null) {
                pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                if (pin != null) {
                    setDACOUTPin(pinName, pin);
                    removeAlert(alertId);
                } else {
                    reportAlert(alertId, pinName + " is needed but not allocated to this module");
                }
            }
        } else {
            if (!model.anyInitializerExceptSelectedUsesByAlias(settingName, "enabled")) {
                if (pin != null) {
                    PCGManager.getManager().releasePin(pin);
                }
                removeAlert(alertId);
                pin = null;
            }
        }
        return pin;
    }

    /**
     * True when an initializer other than the selected one has an FVR option as positive source.
     */
    private boolean otherInitializerUsesFVR() {
        Iterator<Initializer> inits = model.getInitializers().iterator();
        while (inits.hasNext()) {
            Initializer init = inits.next();
            // Compares by reference, so another initializer with identical options still counts;
            // the FVR test is a substring match on the option value.
            if (init != model.getSelectedInitializer()
                    && init.getOptionByAlias(SOURCE_POSITIVE).contains(REFERENCE_POSITIVE_FVR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies one viewer setting to the selected initializer. For source changes, the old value is
     * read from the model before the update at the end, so the old pin or FVR module is released
     * (if unused elsewhere) before the new one is requested. A failed pin request leaves the field
     * null and reports the matching alert.
     */
    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();
        String pinName;
        if (property.equals(PIN_OUTPUT_1) || property.equals(PIN_OUTPUT_2)) {
            ModuleData data = getModuleData();
            boolean hasOutput2 = data.containsSettingByAlias(PIN_OUTPUT_2);
            pinName = getModuleName() + "OUT";
            if (property.equals(PIN_OUTPUT_1)) {
                if (hasOutput2) {
                    pinName += 1;
                }
                // Uses the same suffix rule as enableMode: "DAC1OUT1" when a second output exists,
                // else "DAC1OUT".
                outputPin1 = handlePin(outputPin1, pinName, option.equals("enabled"), PIN_OUTPUT_1, ALERT_ID_NO_PIN_1);
            } else {
                outputPin2 = handlePin(outputPin2, pinName + 2, option.equals("enabled"), PIN_OUTPUT_2, ALERT_ID_NO_PIN_2);
            }

        } else if (property.equals(SOURCE_POSITIVE)) {

            //release the Vref+ pin or FVR if no other initializer still needs it
            String oldValue = model.getSelectedInitializer().getOptionByAlias(SOURCE_POSITIVE);

            if (oldValue.equals(POS_VREF_PIN)) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_POSITIVE, oldValue)) {
                    if (posVref != null) {
                        PCGManager.getManager().releasePin(posVref);
                        posVref = null;
                    }
                    removeAlert(ALERT_NO_VREF_P_ID);
                }
            } else if (oldValue.contains(REFERENCE_POSITIVE_FVR)) {
                if (!otherInitializerUsesFVR()) {
                    super.releaseModule("FVR", this);
                }
            }

            if (option.contains(REFERENCE_POSITIVE_FVR)) {
                //the new source is FVR, so request the FVR module
                if (!super.isUsingModule("FVR")) {
                    //FVR is not already being used
                    requestModule("FVR", null, this);
                }

            } else if (option.equals(POS_VREF_PIN)) {
                // Overwrites posVref without releasing a pin already held, which is fine when the
                // release branch above has just run.
                posVref = PCGManager.getManager().requestPin(POS_VREF_PIN, moduleBase);
                if (posVref != null) {
                    setAnalogPin(posVref, POS_VREF_PIN);
                } else {
                    reportAlert(ALERT_NO_VREF_P_ID, ALERT_NO_VREF_P_MESSAGE);
                }
            }
        } else if (property.equals(SOURCE_NEGATIVE)) {
            String oldValue = model.getSelectedInitializer().getOptionByAlias(SOURCE_NEGATIVE);

            if (oldValue.equals(NEG_VREF_PIN)) {
                if (!model.anyInitializerExceptSelectedUsesByAlias(SOURCE_NEGATIVE, oldValue)) {
                    if (negVref != null) {
                        PCGManager.getManager().releasePin(negVref);
                        negVref = null;
                    }
                    removeAlert(ALERT_NO_VREF_N_ID);
                }
            }
            if (option.equals(NEG_VREF_PIN)) {
                negVref = PCGManager.getManager().requestPin(NEG_VREF_PIN, moduleBase);
                if (negVref != null) {
                    setAnalogPin(negVref, NEG_VREF_PIN);
                } else {
                    reportAlert(ALERT_NO_VREF_N_ID, ALERT_NO_VREF_N_MESSAGE);
                }
            }
        }
        // Must run after the handlers above, since they read the old option from the model.
        model.updateSelectedInitializerByAlias(property, option);

        if (codeGenerated) {
            //viewer value has been modified so code hasnt been generated, be sure its on the list
            codeGenerated = false;
            addToGenerateList();
        }
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Makes the pin an analog output starting low, turns off its weak pull-up when it has one, and
     * names it.
     */
    private void setDACOUTPin(String name, Pin pin) {
        pin.setDigital(false);
        pin.setDirection(Pin.OUTPUT);
        pin.setStartingValue(false);
        if (pin.hasWpu()) {
            pin.enableWpu(false);
        }
        pin.setCustomName(name);
    }

    /**
     * Makes the pin an analog input with the same pull-up and starting-value handling, named by
     * customName.
     */
    private void setAnalogPin(Pin modifiedPin, String customName) {
        modifiedPin.setDigital(false);
        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);
        if (modifiedPin.hasWpu()) {
            modifiedPin.enableWpu(false);
        }
        modifiedPin.setCustomName(customName);
    }
}
