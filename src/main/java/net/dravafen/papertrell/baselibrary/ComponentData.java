package net.dravafen.papertrell.baselibrary;

import java.io.File;

/**
 * One component instance of a book: its id and the XML file that holds its properties.
 */
public class ComponentData {

	private String instanceID;
	private File xmlFile;

	public ComponentData(String instanceID, File xmlFile) {
		this.instanceID = instanceID;
		this.xmlFile = xmlFile;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public File getXmlFile() {
		return xmlFile;
	}
}
