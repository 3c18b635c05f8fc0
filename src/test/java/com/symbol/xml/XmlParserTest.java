/*
 * Tests the XML layer that replies are built with. Text from XmlDocument's builders must parse
 * back to the same text and flags, values must be escaped, and malformed input must give an empty
 * document. XmlParser's static helpers must list names, merge, remove, answer queries and mark
 * errors on the parsed tree.
 */
package com.symbol.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Node;

/** XmlDocument's parse and builders, and XmlParser's calls on XmlParser2 as the service makes them. */
public class XmlParserTest {
  private static final String OPEN = XmlDocument.documentOpen();
  private static final String CLOSE = XmlDocument.documentClose();

  private static XmlDocument doc(String body) {
    return new XmlDocument(OPEN + body + CLOSE);
  }

  @Test
  public void parsedBuilderTextGivesBackTheFlagsAndTheSameText() {
    // Uses one node of each builder kind, so the round trip checked below covers every flag the
    // builders set.
    String text = OPEN + XmlDocument.charOpenWithFormat("AppMgr", "6.3")
        + XmlDocument.valueParm("Action", "Install") + XmlDocument.queryParm("Version")
        + XmlDocument.selectedParm("APK", "x", "missing") + XmlDocument.derivedParm("Package", "gone")
        + XmlDocument.filteredCharEmpty("PackageDetails", "filtered") + XmlDocument.charClose()
        + XmlDocument.selectedCharOpen("Other", null, "unknown") + XmlDocument.selectedCharClose()
        + XmlDocument.terminalCharEmptyWithAttr("Query", "mode=\"all\"") + CLOSE;
    XmlDocument doc = new XmlDocument(text);
    assertEquals(text, doc.toString());

    // firstNode(null) starts at the first top-level characteristic; firstChild and nextSibling
    // then walk AppMgr's parms in document order.
    Node appMgr = doc.firstNode(null);
    assertEquals("6.3", doc.getFormat(appMgr));
    Node action = doc.firstChild(appMgr);
    Node version = doc.nextSibling(action);
    Node apk = doc.nextSibling(version);
    Node pkg = doc.nextSibling(apk);
    Node details = doc.nextSibling(pkg);
    assertTrue(doc.isParm(action) && !doc.isQuery(action) && !doc.isSelected(action) && !doc.isDerived(action));
    assertTrue(doc.isParm(version) && doc.isQuery(version));
    assertTrue(doc.isSelected(apk) && "x".equals(doc.getParmValue(apk)));
    // The derived parm reads back an empty value, not the second argument it was built with.
    assertTrue(doc.isDerived(pkg) && "".equals(doc.getParmValue(pkg)));
    assertTrue(doc.isCharacteristic(details) && doc.isDerived(details) && !doc.isParm(details));
    // nextNode goes to the next top-level characteristic and skips AppMgr's children.
    Node other = doc.nextNode(appMgr);
    // A null format leaves getFormat null, and the third argument comes back as the only
    // attribute, desc="unknown".
    assertTrue(doc.isSelected(other) && doc.getFormat(other) == null && doc.getAttr(other).equals("desc=\"unknown\""));
    Node query = doc.nextNode(other);
    assertTrue(doc.isCharacteristic(query) && doc.isQuery(query));
    assertEquals("mode=\"all\"", doc.getAttr(query));
    assertNull(doc.nextNode(query));
  }

  @Test
  public void valuesAreEscapedAndReadBack() {
    // The value holds each of &, <, > and ", so every escape is checked, and getValue must undo
    // them all.
    String value = "a&b<c>\"d\"";
    XmlDocument doc = doc(XmlDocument.charOpen("AppMgr") + XmlDocument.valueParm("Package", value)
        + XmlDocument.charClose());
    assertEquals(value, XmlParser.getValue(doc, "AppMgr", "Package"));
    assertTrue(doc.toString().contains("value=\"a&amp;b&lt;c&gt;&quot;d&quot;\""));
  }

  @Test
  public void textThatIsNotXmlGivesNoNodes() {
    // Null, empty, non-XML and unclosed text all give an empty document that still prints its open
    // and close, and rootNames gives null rather than an empty array.
    for (String text : new String[] {null, "", "not xml", "<a>"}) {
      XmlDocument doc = new XmlDocument(text);
      assertNull(doc.firstNode(null));
      assertEquals(OPEN + CLOSE, doc.toString());
      assertNull(XmlParser.rootNames(doc));
    }
  }

  @Test
  public void namesOfParmsQueriesAndInnerCharacteristics() {
    XmlDocument doc = doc("<characteristic type=\"AppMgr\"><parm name=\"Action\" value=\"5\"/>"
        + "<parm-query name=\"Version\"/><characteristic type=\"PackageDetails\">"
        + "<parm name=\"Package-Detail\" value=\"a,b\"/></characteristic></characteristic>");
    assertArrayEquals(new String[] {"AppMgr"}, XmlParser.rootNames(doc));
    // children lists only plain parm names, so the parm-query Version is left out; names lists the
    // queries instead.
    assertArrayEquals(new String[] {"Action"}, XmlParser.children(doc, "AppMgr"));
    assertArrayEquals(new String[] {"Package-Detail"}, XmlParser.children(doc, "PackageDetails"));
    assertArrayEquals(new String[0], XmlParser.children(doc, "ProtectedListDetails"));
    assertArrayEquals(new String[] {"Version"}, XmlParser.names(doc, "AppMgr"));
    assertArrayEquals(new String[] {"PackageDetails"}, XmlParser.subTags(doc, "AppMgr"));
    // tagNames lists only characteristic-query types, so a document without one gives an empty
    // array.
    assertArrayEquals(new String[0], XmlParser.tagNames(doc));
    assertArrayEquals(new String[] {"AppMgr"},
        XmlParser.tagNames(doc("<characteristic-query type=\"AppMgr\"/>")));
    // attrs returns each inner characteristic wrapped as a document of its own.
    assertEquals(OPEN + "<characteristic type=\"PackageDetails\"><parm name=\"Package-Detail\" value=\"a,b\"/>"
        + "</characteristic>" + CLOSE, XmlParser.attrs(doc, "AppMgr")[0]);
    assertNull(XmlParser.getText(doc, "AppMgr"));
  }

  @Test
  public void mergeRemoveAndAnswerQueries() {
    XmlDocument doc = doc("<characteristic type=\"AppMgr\"><parm name=\"Package\" value=\"x\"/>"
        + "<parm name=\"Package\" value=\"y\"/><parm-query name=\"Version\"/>"
        + "<characteristic type=\"PackageDetails\"><parm name=\"Package-Detail\" value=\"a\"/></characteristic>"
        + "</characteristic>");
    XmlDocument part = doc("<characteristic-error type=\"PackageDetails\" desc=\"missing\"/>");
    // merge puts part's characteristic-error in place of the PackageDetails characteristic.
    XmlDocument merged = XmlParser.merge(doc, "PackageDetails", part);
    // replace drops the Package parm whose value is x and keeps the one with y.
    XmlDocument removed = XmlParser.replace(merged, "Package", "x");
    // responses turns each queried name into a parm carrying the answer at the same index, and
    // prints the empty characteristic-error with a separate close tag.
    assertEquals(OPEN + "<characteristic type=\"AppMgr\"><parm name=\"Package\" value=\"y\"/>"
        + "<parm name=\"Version\" value=\"1.0\"/>"
        + "<characteristic-error type=\"PackageDetails\" desc=\"missing\"></characteristic-error>"
        + "</characteristic>" + CLOSE,
        XmlParser.responses(removed, new String[] {"Version"}, new String[] {"1.0"}));
    // With fewer answers than queries, the result is null.
    assertNull(XmlParser.responses(removed, new String[] {"Version"}, new String[0]));
    // The backslash and dollar sign are special in Java regex replacement strings, and must come
    // through as written.
    assertTrue(XmlParser.responses(removed, new String[] {"Version"}, new String[] {"C:\\$1"})
        .contains(XmlDocument.valueParm("Version", "C:\\$1")));
  }

  @Test
  public void errorsMarkTheCharacteristicAndTheParm() {
    XmlDocument doc = doc("<characteristic type=\"AppMgr\" version=\"6.3\"><parm name=\"Action\" value=\"Bad\"/>"
        + "<parm name=\"Package\" value=\"a\"/></characteristic><characteristic type=\"Other\"></characteristic>");
    // The characteristic becomes characteristic-error with the given desc and keeps its version
    // attribute.
    XmlDocument error = XmlParser.createErrorNode(doc, "AppMgr", "unsupported");
    // Only the Action parm with value Bad becomes a parm-error; the Package parm and the Other
    // characteristic stay as they were.
    String reply = XmlParser.buildErrorMessage(error, "AppMgr", "Action", "Bad", "unsupported value");
    assertEquals(OPEN + "<characteristic-error type=\"AppMgr\" version=\"6.3\" desc=\"unsupported\">"
        + "<parm-error name=\"Action\" value=\"Bad\" desc=\"unsupported value\"/><parm name=\"Package\" value=\"a\"/>"
        + "</characteristic-error><characteristic type=\"Other\"></characteristic>" + CLOSE, reply);
    // versionReply changes only the version of the named characteristic, here from 6.3 to 7.0.
    assertEquals(reply.replace("6.3", "7.0"),
        XmlParser.versionReply(new XmlDocument(reply), "AppMgr", "7.0").toString());
    // With a null document, bindingError builds a new one; the three arrays are read by index,
    // giving one parm-error per index.
    assertEquals(OPEN + "<characteristic-error type=\"AppMgr\" desc=\"Binding Error\">"
        + "<parm-error name=\"Reason\" value=\"Not Bind\" desc=\"not bound\"/></characteristic-error>" + CLOSE,
        XmlParser.bindingError(null, "AppMgr", "Binding Error", new String[] {"Reason"},
            new String[] {"Not Bind"}, new String[] {"not bound"}).render(false));
  }
}
