package de.garritix.lohnview.tools;

import java.io.File;
import java.util.List;

/*
 * Diese Schnittstelle wird von einer Klasse implementiert, welche Events fÃ¼r
 * das Einstecken eines USB Sticks verarbeitet.
 */
public interface IUsbStickChangedListener {

    /**
     * initialStartup is true while the detector has not yet sent its first full device list.
     */
    void usbStickAdded(List<File> device, boolean initialStartup);

    void usbStickRemoved(List<File> device);

}
