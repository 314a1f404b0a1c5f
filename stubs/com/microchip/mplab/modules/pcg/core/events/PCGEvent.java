/* Stand-in of the host's API: a change in the host's project settings. The stand-in sends none. */
package com.microchip.mplab.modules.pcg.core.events;

public class PCGEvent {
}
