/*
 * The example: plays the host. It opens the device of the stand-in (module DAC1, pins RA0 to RA2),
 * enables the DAC driver mode on it and shows its viewer in a window, with a Generate button that
 * generates code into the folder given as the first argument (generated when none is given) and
 * saves the configuration there as DAC1.properties, which the next start reloads.
 */
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obnero.Dacv1DefaultMode;

public class HostExample {

    /** Sets up the device anew: its pins on the manager, and module DAC1, which it returns. */
    public static Module openDevice() {
        PCGManager.getManager().setDevice(new Pin("RA0", true, "VREF-", "DAC1OUT1"),
                new Pin("RA1", true, "VREF+"), new Pin("RA2", true, "DAC1OUT2"));
        return new Module("DAC1", new ModuleData(new Register("DAC1CON0",
                new Setting("DAC1EN", "DACEN", 7, "disabled", "enabled"),
                new Setting("DAC1OE1", "DACOE1", 5, "disabled", "enabled"),
                new Setting("DAC1OE2", "DACOE2", 4, "disabled", "enabled"),
                new Setting("DAC1PSS", "DACPSS", 2, "VDD", "VREF+", "FVR_buf2"),
                new Setting("DAC1NSS", "DACNSS", 0, "VSS", "VREF-"))));
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "generated");
        File saved = new File(folder, "DAC1.properties");
        ReloadModuleData reload = saved.exists() ? new ReloadModuleData(saved) : null;
        SwingUtilities.invokeLater(() -> {
            Module module = openDevice();
            Dacv1DefaultMode mode = new Dacv1DefaultMode(module);
            if (reload != null) {
                mode.reloadConfiguration(reload);
            }
            mode.enableMode();
            mode.additionalActions();

            JFrame frame = new JFrame(module.getName() + " - " + mode.getConfigurationDescription());
            frame.add(mode.getViewer());
            JButton generate = new JButton("Generate");
            generate.addActionListener(e -> {
                PCGManager.getManager().generate(folder);
                try {
                    mode.getSaveConfiguration().write(saved);
                } catch (IOException failure) {
                    System.out.println("saving " + saved + " failed: " + failure.getMessage());
                }
            });
            frame.add(generate, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    mode.cleanUp();
                }
            });
            frame.pack();
            frame.setVisible(true);
        });
    }
}
