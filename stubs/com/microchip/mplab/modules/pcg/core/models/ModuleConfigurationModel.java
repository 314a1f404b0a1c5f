/* Stand-in of the host's API: the configuration a mode hands the host to generate code from. */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.List;

public interface ModuleConfigurationModel {

    List<Initializer> getInitializers();
}
