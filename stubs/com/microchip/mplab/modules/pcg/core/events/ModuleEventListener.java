/* Stand-in of the host's API: a listener of changes in requested modules. */
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener {

    void moduleChanged(ModuleEvent me);
}
