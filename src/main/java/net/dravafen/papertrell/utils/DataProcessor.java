/*
 * Parses the component's XML file and evaluates an XPath to a node set. Each matched node is then
 * flattened into one map of its direct child elements.
 */
package net.dravafen.papertrell.utils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import net.dravafen.papertrell.baselibrary.ComponentData;

/**
 * Reads a component instance's XML file.
 */
public class DataProcessor {

	/**
	 * One map a node that xpath matches: child element name to its text.
	 */
	public static ArrayList<HashMap<String, String>> parseProperties(String xpath, ComponentData componentData) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath,
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(componentData.getXmlFile()),
					XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only direct element children count. Text and comments between them are skipped,
				// and a repeated child name keeps its last text.
				for (Node child = nodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						map.put(child.getNodeName(), child.getTextContent());
					}
				}
				list.add(map);
			}
		} catch (Exception e) {
			CustomLog.writeCustomLog("DataProcessor parseProperties :- " + e);
		}
		return list;
	}
}
