/*
 * Fetches a properties file from an update server and, if it announces a newer version together
 * with a download path and info text, shows an UpdateAvailableDialog. check4Update opens the
 * connection, parses the response and passes the properties to readProperties, which compares
 * current.version with Definitions.VERSION. I/O and version-format failures are logged instead of
 * thrown. A single lazily created instance is shared through getInstance.
 */
package de.garritix.lohnview.tools;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.dialogs.UpdateAvailableDialog;
import de.garritix.lohnview.InvalidVersionStringException;
import de.garritix.lohnview.LohnviewVersion;
import de.garritix.lohnview.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.log4j.Logger;

public class UpdateController {
	
	/**
	 * Connect timeout in milliseconds, 10 s; it is the only timeout set on the connection.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	
	private static UpdateController instance;
	private final Logger log = Logger.getLogger(getClass());
	
	private UpdateController() {}
	
	public static UpdateController getInstance() {
		if(instance == null) {
			instance = new UpdateController();
		}
		return instance;
	}
	
	public void check4Update() {
		// The setting "update.url" points the check at another server.
		String updateUrl = Settings.getInstance().getProperty("update.url", "https://updates.example/version.txt");
		log.info("Searching for update at " + updateUrl);
		BufferedReader reader = null;
		try {
			URL updateFileUrl = new URL(updateUrl);
			// Set as a JVM-wide system property before the connection is opened.
			System.setProperty("http.agent", "Lohnview " + Definitions.VERSION);
			
			URLConnection connection = updateFileUrl.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			Properties updateProperties = new Properties();
			// The response is read as a Java properties file, expecting the keys current.version,
			// update.path and update.info.
			updateProperties.load(reader);
			
			readProperties(updateProperties);	
		} catch (MalformedURLException e) {
			log.warn("Update Check not successful.", e);
		} catch (IOException e) {
			log.warn("Update Check not successful.", e);
		} 
		finally {
			// A failure while closing is ignored, since the outcome of the check has already been
			// logged.
			try {
				if(reader != null)
					reader.close();
			} catch(IOException e) {}
			
		}
	}	
	
	private void readProperties(Properties updateProperties) {
		String updateVersion = updateProperties.getProperty("current.version");
		try {
			LohnviewVersion lohnviewVersionFromUpdateFile = new LohnviewVersion(updateVersion);
			
			// Only a strictly newer remote version leads further; an equal or older one is just
			// logged.
			if(lohnviewVersionFromUpdateFile.compareTo(Definitions.VERSION) > 0) {
				log.info("Found new version: " + updateVersion);
				log.info("Current Version is: " + Definitions.VERSION);
				String updatePath = updateProperties.getProperty("update.path", "");
				String updateInfo = updateProperties.getProperty("update.info", "");
				// The dialog needs both path and info to be non-empty; otherwise the new version
				// is only logged.
				if(updatePath.isEmpty() || updateInfo.isEmpty()) {
					log.warn("Update Check successful, but updatepath or updateInfo contains no info.");
					log.info("updatePath: " + updatePath);
					log.info("updateInfo: " + updateInfo);					
				}
				else {
					UpdateAvailableDialog dialog = new UpdateAvailableDialog(updateVersion, updatePath, updateInfo);					
					dialog.show();
				}

			}
			else {
				log.info("Update Check successful, but no new version found.");
			}
		}
		catch(InvalidVersionStringException e) {
			// An unparseable version string ends the check with a warning and no dialog.
			log.warn(e);
		}
	} 
}
