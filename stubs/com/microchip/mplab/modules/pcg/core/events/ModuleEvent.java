/* Stand-in of the host's API: a change in a module that a mode has requested. The stand-in sends none. */
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent {
}
