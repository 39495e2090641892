/*
 * Stand-in for the XML reader of the maker's ipu-common library, on dom4j. Each element becomes a
 * map holding its attributes under "<name>_attr" and the maps of its child elements under "<name>".
 */
package com.ai.ipu.common.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Dom4jHelper {

    private final Element root;

    public Dom4jHelper(InputStream in) throws Exception {
        this.root = new SAXReader().read(in).getRootElement();
    }

    public HashMap<String, Object> getAll() {
        return toMap(root);
    }

    private static HashMap<String, Object> toMap(Element element) {
        Map<String, String> attrs = new HashMap<String, String>();
        for (Attribute attr : element.attributes()) {
            attrs.put(attr.getName(), attr.getValue());
        }
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Element child : element.elements()) {
            children.add(toMap(child));
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(element.getName() + "_attr", attrs);
        map.put(element.getName(), children);
        return map;
    }
}
