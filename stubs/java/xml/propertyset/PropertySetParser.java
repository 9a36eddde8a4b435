// Replaces an outside library (xml.propertyset) that cannot be had: reads XML into a PropertySet
// tree, one node per element, its value the element's trimmed text, with the JDK's XML parser.
package xml.propertyset;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import propertyset.PropertySet;
import propertyset.VisitorException;

public final class PropertySetParser {

  private final Reader reader;

  public PropertySetParser(Reader reader) {
    this.reader = reader;
  }

  public PropertySet getPropertySet() throws IOException, VisitorException {
    try {
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      Element root = builder.parse(new InputSource(reader)).getDocumentElement();
      return toPropertySet(root);
    } catch (SAXException | ParserConfigurationException e) {
      throw new VisitorException(e.getMessage());
    }
  }

  private static PropertySet toPropertySet(Element element) {
    ArrayList<PropertySet> children = new ArrayList<>();
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        children.add(toPropertySet((Element) node));
      }
    }
    return new PropertySet(element.getTagName(), element.getTextContent().trim(), children);
  }
}
