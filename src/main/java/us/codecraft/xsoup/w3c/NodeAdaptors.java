/*
 * Wraps jsoup nodes, documents, element lists and attributes in W3C DOM adaptor objects so
 * DOM-based code can read a jsoup tree. Each factory returns null for null input instead of
 * throwing.
 */
package us.codecraft.xsoup.w3c;

import java.util.List;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helper to create instances.
 *
 */
public class NodeAdaptors {

    public static Node getNode(org.jsoup.nodes.Node node) {
        // Only Elements are wrapped; text, comment and other jsoup node kinds give null.
        if (node != null && node instanceof Element) {
            return new ElementAdaptor((Element) node);
        }
        return null;
    }

    public static org.w3c.dom.Element getElement(Element element) {
        return (element == null ? null : new ElementAdaptor(element));
    }

    public static Document getDocument(org.jsoup.nodes.Document document) {
        return (document == null ? null : new DocumentAdaptor(document));
    }

    public static NodeList getNodeList(Elements elements) {
        // An empty list gives null rather than an empty NodeList, so callers must check for null
        // before reading its length.
        return (elements == null || elements.size()==0? null : new NodeListAdaptor(elements));

    }

    public static NodeList getNodeList(List<org.jsoup.nodes.Node> elements) {
        return (elements == null || elements.size()==0? null : new NodeListAdaptor(elements));

    }


    public static Attr getAttr(Attribute attribute, Element owner) {
        return (attribute == null || owner == null ? null : new AttributeAdaptor(attribute, owner));

    }

    public static NamedNodeMap getNamedNodeMap(List<? extends Node> nodeList) {
        return (nodeList == null || nodeList == null ? null : new NamedNodeMapAdaptor(nodeList));

    }

    public static List<Attr> getAttributes(Attributes attributes, Element owner) {
        // Returns the list produced by the adaptor's get(), not the adaptor itself.
        return (attributes == null || owner == null ? null : new AttributesAdaptor(attributes, owner).get());

    }
}
