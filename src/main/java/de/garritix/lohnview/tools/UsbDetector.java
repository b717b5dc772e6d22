/*
 * Background polling detects removable volumes labelled as LDI archives and reports them to an
 * IUsbStickChangedListener. waitForNotifying takes a first snapshot of the mount roots and starts
 * a thread that lists them again every second. The thread compares the count with oldDevices and
 * passes only the added or removed entries to devicesChanged. That method refreshes the snapshot
 * and keeps only the entries that isUsb accepts. Its deviceNameMap remembers accepted paths, so a
 * vanished volume is still recognised on removal.
 */
package de.garritix.lohnview.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Diese Klasse dient der Ermittlung angeschlossener USB Speichergeräte um
 * entsprechende Informationen an {@link IUsbStickChangedListener} zu
 * übergeben.
 */
public class UsbDetector {

	/**
	 * Last listing of the mount roots. Each poll is compared with it by count only, so equal
	 * counts produce no event.
	 */
	private List<File> oldDevices = new ArrayList<>();
	/**
	 * Maps the absolute path of each volume isUsb accepted to the label; the entry is dropped when
	 * that volume is reported as removed.
	 */
	private final Map<String, String> deviceNameMap = new HashMap<>();

	private final String USB_STICK_ID = "LDI ARCHIV";
	/**
	 * Passed to the listener with add events; it stays true only until the end of the first poll
	 * that gets a listing.
	 */
	private boolean initialStartup = true;

	private final Logger log = Logger.getLogger(this.getClass());

	private File[] osRootDevices;

	/**
	 * Diese Methode überwacht Änderungen von Geräten des Betriebssystems und
	 * übergibt diese zur Verarbeitung. Diese Methode darf zur Verwendung dieser
	 * Klasse nur einmal aufgerufen werden.
	 */
	public void waitForNotifying(IUsbStickChangedListener iUsbStickChangedListener) {
		if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
			osRootDevices = new File("/Volumes").listFiles();
		} else if (SystemUtils.IS_OS_WINDOWS) {
			osRootDevices = File.listRoots();
		} else if (SystemUtils.IS_OS_UNIX || SystemUtils.IS_OS_LINUX) {
			final String userName = System.getProperty("user.name");
			osRootDevices = new File("/media/" + userName + "/").listFiles();
		}
		// With this snapshot the first poll normally sees equal counts and reports all current
		// volumes once with initialStartup true. If the listing was null, the first successful
		// poll takes the added branch, still with initialStartup true.
		if (osRootDevices != null) {
			this.oldDevices = Arrays.asList(osRootDevices);
		}

		final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {

					try {
						// An interrupt is swallowed and the loop has no exit, so the thread keeps
						// polling.
						Thread.sleep(1000);
					} catch (final InterruptedException e) {
					}

	                if (SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX) {
	                    osRootDevices = new File("/Volumes").listFiles();
	                } else if (SystemUtils.IS_OS_WINDOWS) {
	                    osRootDevices = File.listRoots();
	                } else if (SystemUtils.IS_OS_UNIX || SystemUtils.IS_OS_LINUX) {
	                    final String userName = System.getProperty("user.name");
	                    osRootDevices = new File("/media/" + userName + "/").listFiles();
	                }

					// mount directory may not exist (yet)
					if (osRootDevices == null) {
						continue;
					}

					if (osRootDevices.length > oldDevices.size()) {
						final List<File> newDevices = new ArrayList<>(Arrays.asList(osRootDevices));
						newDevices.removeAll(new ArrayList<>(oldDevices));
						devicesChanged(false, newDevices, iUsbStickChangedListener);

					} else if (osRootDevices.length < oldDevices.size()) {
						final List<File> removedDevices = new ArrayList<>(oldDevices);
						removedDevices.removeAll(new ArrayList<>(Arrays.asList(osRootDevices)));
						devicesChanged(true, removedDevices, iUsbStickChangedListener);

					} else {
						if (initialStartup) {
							if (osRootDevices.length > 0) {
								devicesChanged(false, Arrays.asList(osRootDevices), iUsbStickChangedListener);
								initialStartup = false;
							}
						}
					}
					// Only the first listed poll is the start-up; later sticks are reported as added.
					initialStartup = false;
				}
			}
		});
		t.start();
	}

	private void devicesChanged(boolean removed, List<File> devices, IUsbStickChangedListener iUsbStickChangedListener) {
		// The snapshot is refreshed before filtering, so changes that involve no LDI volume are
		// absorbed and not reported again on the next poll.
		oldDevices = Arrays.asList(osRootDevices);
		final List<File> modifiedUsbDevices = new ArrayList<>();
		for (final File device : devices) {
			// isUsb runs before the map entry is removed, so a removed volume whose display name
			// lookup now throws or lacks the label still matches through its remembered path.
			if (isUsb(device)) {
				modifiedUsbDevices.add(device);
				if (removed) {
					this.deviceNameMap.remove(device.getAbsolutePath());
				}
			}
		}
		if (!modifiedUsbDevices.isEmpty()) {
			if (removed) {
				handleDeviceRemoved(modifiedUsbDevices, iUsbStickChangedListener);
			} else {
				handleDeviceAdded(modifiedUsbDevices, iUsbStickChangedListener);
			}
		}
	}

	private void handleDeviceAdded(List<File> devices, IUsbStickChangedListener iUsbStickChangedListener) {
		iUsbStickChangedListener.usbStickAdded(devices, initialStartup);
		log.info("drives detected "
				+ devices.stream().map(f -> f.getAbsolutePath()).collect(Collectors.joining(",")));
	}

	private void handleDeviceRemoved(List<File> devices, IUsbStickChangedListener iUsbStickChangedListener) {
		iUsbStickChangedListener.usbStickRemoved(devices);
		log.info("drives removed "
				+ devices.stream().map(f -> f.getAbsolutePath()).collect(Collectors.joining(",")));
	}

	private boolean isUsb(File rootDir) {

		if (!FileSystemView.getFileSystemView().isFloppyDrive(rootDir)) {

			final String filedesc = rootDir.getPath();
			String dispName = "";
			try {
				dispName = FileSystemView.getFileSystemView().getSystemDisplayName(rootDir);
			} catch (final RuntimeException e) {

			}
			if (dispName != null && filedesc != null) {
				// A display name containing the label, or a path remembered from an earlier match,
				// is accepted and recorded again in deviceNameMap. A null display name rejects the
				// volume even if its path is remembered.
				if (dispName.contains(USB_STICK_ID) || USB_STICK_ID.equals(deviceNameMap.get(rootDir.getAbsolutePath()))) {
					deviceNameMap.put(rootDir.getAbsolutePath(), USB_STICK_ID);
					return true;
				}
			}

		}
		return false;
	}

}
