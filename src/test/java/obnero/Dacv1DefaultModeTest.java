/*
 * Drives the DAC driver mode through its Swing viewer the way a user would, then checks the
 * results in three places: the mode's data model of initializers, the shared manager's generate
 * list, listeners and pins, and the mode's alerts. The helpers find buttons, combo boxes and text
 * fields by their text, items or position and fire them, so every change goes through the same
 * viewer events as real input. Before each test a new mode is built on the example device, enabled
 * and given its additional actions, in that order. Save and generation tests write into a
 * temporary folder for each test and read the files back.
 */
package obnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import example.HostExample;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the DAC driver mode, opened on the example's device as the example opens it. */
public class Dacv1DefaultModeTest {

    /**
     * One manager instance is shared by every test; the tests read its generate list, listener
     * list and pins to see what the mode asked of the host.
     */
    private static final PCGManager MANAGER = PCGManager.getManager();

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so saved
     * configurations and generated sources never leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Module module;
    private Dacv1DefaultMode mode;
    private DefaultModuleModel model;

    @Before
    public void open() {
        module = HostExample.openDevice();
        mode = new Dacv1DefaultMode(module);
        // The mode is enabled before additionalActions runs, as the example opens it; the model is
        // read only after both, so it already holds the default initializer.
        mode.enableMode();
        mode.additionalActions();
        model = (DefaultModuleModel) mode.getDataModel();
    }

    /**
     * Depth-first walk in getComponents order. A matching component that is also a container is
     * both collected and searched, and the order of the result is what enterText's index relies
     * on.
     */
    private <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    private void click(String text) {
        // The first button whose text is exactly equal wins. doClick runs its listeners at once,
        // so the mode has reacted by the time click returns.
        for (AbstractButton button : all(mode.getViewer(), AbstractButton.class)) {
            if (button.getText().equals(text)) {
                button.doClick();
                return;
            }
        }
        // A renamed or absent control fails the test here instead of letting it pass without doing
        // anything.
        throw new AssertionError("no control " + text);
    }

    /** The combo box that offers this item. */
    private JComboBox<?> combo(String item) {
        for (JComboBox<?> combo : all(mode.getViewer(), JComboBox.class)) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                // Items are compared with String.equals, so a combo box whose items are not equal
                // strings is never matched; when two boxes offer the same item, the first one
                // found is returned.
                if (item.equals(combo.getItemAt(i))) {
                    return combo;
                }
            }
        }
        throw new AssertionError("no combo box offers " + item);
    }

    private void choose(String option) {
        // setSelectedItem fires the box's action listeners, taking the same path as a user's pick.
        combo(option).setSelectedItem(option);
    }

    private void enterText(int field, String text) {
        // The index counts every text field in traversal order. The host's initializer bar is
        // placed ahead of the mode's own panel, so 0 is the name field and 1 the comment field.
        JTextField textField = all(mode.getViewer(), JTextField.class).get(field);
        textField.setText(text);
        // setText alone fires no action; postActionEvent behaves like pressing Enter, which is
        // what sends the name or comment event.
        textField.postActionEvent();
    }

    private void selectInitializer(int index) {
        // The initializer list is located by the item InitializerDefault, so this only works while
        // some initializer still carries that name.
        combo("InitializerDefault").setSelectedIndex(index);
    }

    @Test
    public void openingGivesTheDefaultInitializerAndRegistersTheModule() {
        assertEquals(1, model.getInitializers().size());
        assertEquals("InitializerDefault", model.getSelectedInitializer().getName());
        assertEquals("enabled", model.getSelectedInitializer().getOptionByAlias("DACEN"));
        // The positive-source box offers three choices and the negative-source box two; each count
        // fails if an option is added or dropped.
        assertEquals(3, combo("FVR_buf2").getItemCount());
        assertEquals(2, combo("VREF-").getItemCount());
        // These clicks fail if either output checkbox is absent from the viewer.
        click("Enable output on DAC1OUT1");
        click("Enable output on DAC1OUT2");
        assertTrue(MANAGER.getGenerateList().contains(mode));
        assertTrue(MANAGER.getPCGListeners().contains(mode));
    }

    @Test
    public void editIsStoredInTheSelectedInitializerAndRequeuesAfterGeneration() {
        click("Add");
        // Simulates a finished generation, which takes the mode off the list so the next check can
        // see whether it is queued again.
        mode.codeGenerationSuccessful();
        assertFalse(MANAGER.getGenerateList().contains(mode));

        selectInitializer(0);
        // Switching initializers is not an edit, so it must not queue the mode again.
        assertFalse(MANAGER.getGenerateList().contains(mode));

        click("Enable DAC");
        choose("VREF-");
        assertEquals("disabled", model.getInitializers().get(0).getOptionByAlias("DACEN"));
        assertEquals("VREF-", model.getInitializers().get(0).getOptionByAlias("DACNSS"));
        // Initializer 1 keeps DACEN enabled, which shows the edits reached only the selected
        // initializer 0.
        assertEquals("enabled", model.getInitializers().get(1).getOptionByAlias("DACEN"));
        assertTrue(MANAGER.getGenerateList().contains(mode));
    }

    @Test
    public void outputPinIsSetUpAndReleasedWhenNoInitializerEnablesIt() {
        click("Enable output on DAC1OUT1");
        Pin pin = mode.outputPin1;
        assertEquals("RA0", pin.getName());
        assertSame(module, pin.getOwner());
        assertFalse(pin.isDigital());
        assertEquals(Pin.OUTPUT, pin.getDirection());
        assertEquals("DAC1OUT1", pin.getCustomName());

        click("Add");
        // Ticking and then unticking on the new initializer must keep the pin, because initializer
        // 0 still enables that output.
        click("Enable output on DAC1OUT1");
        click("Enable output on DAC1OUT1");
        assertSame(module, pin.getOwner());

        selectInitializer(0);
        click("Enable output on DAC1OUT1");
        // Once no initializer enables the output, the pin is handed back to the manager and the
        // mode also drops its field.
        assertNull(pin.getOwner());
        assertNull(mode.outputPin1);
    }

    /** A device with a single output, DAC1OUT on RA0, and two FVR buffers as positive sources. */
    private Dacv1DefaultMode openSingleOutputDevice() {
        // The only pin offers the function DAC1OUT with no number, while the example device uses
        // DAC1OUT1 and DAC1OUT2.
        MANAGER.setDevice(new Pin("RA0", true, "DAC1OUT"));
        return new Dacv1DefaultMode(new Module("DAC1", new ModuleData(new Register("DAC1CON0",
                new Setting("DAC1EN", "DACEN", 7, "disabled", "enabled"),
                new Setting("DAC1OE1", "DACOE1", 5, "disabled", "enabled"),
                new Setting("DAC1PSS", "DACPSS", 2, "VDD", "FVR_buf1", "FVR_buf2")))));
    }

    @Test
    public void singleOutputIsRequestedUnnumberedWhenReopened() throws IOException {
        mode = openSingleOutputDevice();
        mode.enableMode();
        // Sends the viewer event a control would send, setting DACOE1 directly; this mode has not
        // run additionalActions.
        mode.getViewer().fireViewerEvent("setting", "DACOE1", "enabled");
        File file = new File(folder.getRoot(), "DAC1.properties");
        mode.getSaveConfiguration().write(file);

        Dacv1DefaultMode reopened = openSingleOutputDevice();
        // The configuration is reloaded before enableMode, so enabling must request the single
        // output under its unnumbered function name and still find RA0.
        reopened.reloadConfiguration(new ReloadModuleData(file));
        reopened.enableMode();
        assertEquals("RA0", reopened.outputPin1.getName());
        assertTrue(reopened.getAlerts().isEmpty());
    }

    @Test
    public void outputWithNoFreePinRaisesAnAlertUntilUnticked() {
        // Another module takes the pin offering DAC1OUT2 first, so the mode's later request for it
        // is refused.
        MANAGER.requestPin("DAC1OUT2", new Module("DAC2", null));
        click("Enable output on DAC1OUT2");
        assertEquals(Collections.singletonList("DAC1OUT2 is needed but not allocated to this module"),
                new ArrayList<>(mode.getAlerts()));

        // Unticking the output removes the need for the pin, and with it the alert.
        click("Enable output on DAC1OUT2");
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    public void referencesRequestFvrAndVrefPins() {
        choose("FVR_buf2");
        assertTrue(mode.usesModule("FVR"));

        choose("VREF+");
        assertFalse(mode.usesModule("FVR"));
        // Asking again as the same module returns the pin the mode already holds for VREF+, which
        // lets the test inspect how the mode set it up.
        Pin ra1 = MANAGER.requestPin("VREF+", module);
        assertEquals("RA1", ra1.getName());
        assertEquals(Pin.INPUT, ra1.getDirection());
        assertFalse(ra1.isDigital());

        choose("VDD");
        // Going back to VDD releases the reference pin.
        assertNull(ra1.getOwner());
    }

    @Test
    public void fvrStaysRequestedWhileAnotherInitializerUsesAnFvrBuffer() {
        mode = openSingleOutputDevice();
        mode.enableMode();
        choose("FVR_buf1");
        click("Add");
        choose("FVR_buf2");
        // Initializer 1 stops using an FVR buffer, but initializer 0 still uses FVR_buf1, so FVR
        // stays requested.
        choose("VDD");
        assertTrue(mode.usesModule("FVR"));

        selectInitializer(0);
        choose("VDD");
        assertFalse(mode.usesModule("FVR"));
    }

    @Test
    public void vrefMinusOnATakenPinRaisesTheAlert() {
        click("Enable output on DAC1OUT1");
        // The output already holds the pin that VREF- would need, so the reference cannot be
        // granted.
        choose("VREF-");
        assertEquals(Collections.singletonList("DAC needs the Vref- pin"), new ArrayList<>(mode.getAlerts()));
    }

    @Test
    public void initializersAreAddedSwitchedRenamedCommentedAndRemoved() {
        click("Add");
        // Adding selects the new initializer at index 1.
        assertEquals(1, model.getSelectedInitializerIndex());
        Initializer added = model.getSelectedInitializer();
        assertEquals("InitializerNew", added.getName());
        assertEquals("enabled", added.getOptionByAlias("DACEN"));

        enterText(0, "Ramp");
        enterText(1, "slow ramp");
        assertEquals("Ramp", added.getName());
        assertEquals("slow ramp", added.getComment());
        // Finding the list under the new name shows it was refreshed right after the rename.
        assertEquals("Ramp", combo("Ramp").getSelectedItem());

        selectInitializer(0);
        assertEquals(0, model.getSelectedInitializerIndex());
        // Remove deletes the selected initializer, here the default one at index 0.
        click("Remove");
        assertEquals(Collections.singletonList(added), model.getInitializers());
    }

    @Test
    public void removingAnInitializerKeepsTheVrefPinAnotherStillUses() {
        choose("VREF+");
        click("Add");
        choose("VREF+");
        // Remove deletes the added initializer, which is selected; the VREF+ pin must stay held
        // because the remaining one still uses it.
        click("Remove");
        assertEquals(1, model.getInitializers().size());
        assertSame(module, MANAGER.requestPin("VREF+", module).getOwner());
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    public void pinsHandedInByThePinManagerAreSetUpOrRefused() {
        Pin vref = MANAGER.requestPin("VREF+", module);
        // A null return means the mode accepted the pin; it also sets the direction, input for a
        // reference and output for DAC1OUT1.
        assertNull(mode.pinAllocated(vref));
        assertEquals(Pin.INPUT, vref.getDirection());
        Pin out = MANAGER.requestPin("DAC1OUT1", module);
        assertNull(mode.pinAllocated(out));
        assertEquals(Pin.OUTPUT, out.getDirection());
        assertEquals("Pin not used in DAC", mode.pinAllocated(new Pin("RB0", true, "AN8")));

        click("Enable output on DAC1OUT1");
        // Taking away the output pin while the output is ticked must raise the same alert as a
        // refused request.
        mode.pinDeallocated(out);
        assertEquals(Collections.singletonList("DAC1OUT1 is needed but not allocated to this module"),
                new ArrayList<>(mode.getAlerts()));
    }

    @Test
    public void cleanUpUnhooksTheViewerAndListenersAndMayRunTwice() {
        ModeContainer viewer = mode.getViewer();
        mode.cleanUp();
        assertFalse(MANAGER.getPCGListeners().contains(mode));
        // After cleanUp, events from the viewer kept in the local variable must no longer reach
        // the model.
        viewer.fireViewerEvent("setting", "DACEN", "disabled");
        assertEquals("enabled", model.getSelectedInitializer().getOptionByAlias("DACEN"));
        // A second cleanUp must not throw.
        mode.cleanUp();
        assertNull(mode.getViewer());
    }

    @Test
    public void savedConfigurationReloadsIntoAFreshMode() throws IOException {
        enterText(0, "Ramp");
        enterText(1, "slow ramp");
        click("Add");
        choose("FVR_buf2");
        click("Enable output on DAC1OUT2");
        File file = new File(folder.getRoot(), "DAC1.properties");
        mode.getSaveConfiguration().write(file);

        Dacv1DefaultMode reloaded = new Dacv1DefaultMode(HostExample.openDevice());
        // A null return signals that the reload succeeded. The reloaded mode is never enabled, so
        // only the stored data is compared.
        assertNull(reloaded.reloadConfiguration(new ReloadModuleData(file)));
        List<Initializer> saved = model.getInitializers();
        List<Initializer> read = reloaded.getDataModel().getInitializers();
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(saved.get(i).getName(), read.get(i).getName());
            assertEquals(saved.get(i).getComment(), read.get(i).getComment());
            assertEquals(saved.get(i).getRegisters().get(0).getValue(), read.get(i).getRegisters().get(0).getValue());
        }
        // Initializer 0 is the renamed default, so its comment must come back as entered.
        assertEquals("slow ramp", read.get(0).getComment());
        assertEquals(0x98, read.get(1).getRegisters().get(0).getValue());
        assertTrue(reloaded.usesModule("FVR"));
    }

    private String generated(String file) throws IOException {
        // Generated sources are read as UTF-8 so they can be searched as text.
        return new String(Files.readAllBytes(new File(folder.getRoot(), file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void generationWritesTheRegisterValuesAndTakesTheModuleOffTheList() throws IOException {
        MANAGER.generate(folder.getRoot());
        // Each initializer becomes a function named after the module and the initializer.
        assertTrue(generated("dac1.c").contains("void DAC1_InitializerDefault(void)\n{\n    DAC1CON0 = 0x80;"));
        assertTrue(generated("dac1.h").contains("void DAC1_InitializerDefault(void);"));
        assertFalse(MANAGER.getGenerateList().contains(mode));

        click("Enable output on DAC1OUT1");
        choose("FVR_buf2");
        // An edit after generation puts the mode back on the list, and the second generate
        // overwrites dac1.c.
        assertTrue(MANAGER.getGenerateList().contains(mode));
        MANAGER.generate(folder.getRoot());
        assertTrue(generated("dac1.c").contains("DAC1CON0 = 0xA8;"));
    }

    @Test
    public void failedGenerationKeepsTheModuleOnTheList() {
        Dacv1DefaultMode broken = new Dacv1DefaultMode(HostExample.openDevice()) {
            @Override
            public String getCTemplate() {
                // The template loader cannot find this path, so rendering fails.
                return "/obnero/templates/missing.c";
            }
        };
        broken.enableMode();
        broken.additionalActions();
        MANAGER.generate(folder.getRoot());
        // A failed generation must leave the mode queued and must not write dac1.c.
        assertTrue(MANAGER.getGenerateList().contains(broken));
        assertFalse(new File(folder.getRoot(), "dac1.c").exists());
    }
}
