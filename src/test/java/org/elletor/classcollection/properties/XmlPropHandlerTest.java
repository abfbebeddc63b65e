/*
 * Tests XmlPropHandler on one document: a group with props, a nested group, a list of plain and
 * named rows, and comments at two levels. Dotted paths such as g.inner.b walk the groups down to a
 * prop. Handlers read from a stream stay in memory, while file handlers save back and are reloaded
 * to see what survived.
 */
package org.elletor.classcollection.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.elletor.classcollection.common.exception.NotFoundException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlPropHandlerTest {

	/**
	 * Declares ISO-8859-1, puts a ${v} placeholder in pw, and holds two comments that a save must
	 * keep.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
			+ "<properties name=\"n\" description=\"d\">\n"
			+ "<!-- top comment -->\n"
			+ "<group name=\"g\"><prop name=\"a\">1</prop><prop name=\"pw\">secret ${v}</prop>\n"
			+ "<!-- group comment -->\n"
			+ "<list name=\"l\"><row>r1</row><row name=\"named\"><prop name=\"rp\">x</prop></row></list>\n"
			+ "<group name=\"inner\"><prop name=\"b\">2</prop></group></group>\n"
			+ "</properties>";

	@TempDir
	File dir;

	@Test
	void aStreamIsReadButNotSaved() throws Exception {
		XmlPropHandler ph = new XmlPropHandler(new ByteArrayInputStream(XML.getBytes()));
		assertEquals("n", ph.getName());
		assertEquals("d", ph.getDescription());
		assertEquals("2", ph.getPropValue("g.inner.b"));
		// A handler built from a stream has no file behind it, so save throws IOException.
		assertThrows(IOException.class, ph::save);
	}

	@Test
	void changesCommentsAndRowValuesSurviveSaveAndReload() throws Exception {
		File f = new File(dir, "p.xml");
		Files.writeString(f.toPath(), XML);
		XmlPropHandler ph = new XmlPropHandler(f);
		PropGroup g = ph.getPropGroup("g");
		// removeProp hands back the removed Prop, here with value 1.
		assertEquals("1", g.removeProp("a").getValue());
		g.removeGroup("inner");
		PropList l = g.getList("l");
		PropRow row = new PropRow();
		l.addRow(row);
		// The value is set after the row joined the list, and the reload below still finds it in
		// the saved file.
		row.setValue("r2");
		PropGroup added = new PropGroup("added");
		g.addGroup(added);
		added.addProp(new Prop("c", "3"));
		PropList l2 = new PropList("l2");
		added.addList(l2);
		l2.addRow(new PropRow("only"));
		ph.save();

		// A fresh handler reads the saved file, so every check below shows what save wrote, not
		// the objects changed above.
		XmlPropHandler back = new XmlPropHandler(f);
		String text = Files.readString(f.toPath());
		assertTrue(text.startsWith("<?xml version=\"1.0\""), text);
		assertTrue(text.contains("<!-- top comment -->") && text.contains("<!-- group comment -->"), text);
		assertFalse(back.hasProp("g.a") || back.hasPropGroup("g.inner"));
		// Row order is kept: the plain r1, then the named row with its prop rp, then the added r2.
		assertEquals("r1", back.getPropListRows("g.l").get(0).getValue());
		assertEquals("x", back.getPropListRows("g.l").get(1).getPropValue("rp"));
		assertEquals("named", back.getPropListRows("g.l").get(1).getName());
		assertEquals("r2", back.getPropListRows("g.l").get(2).getValue());
		assertEquals("3", back.getPropValue("g.added.c"));
		// The PropRow constructor argument becomes the row's name, not its value.
		assertEquals("only", back.getPropList("g.added.l2").getRows().get(0).getName());
		// The removal happens only in memory; the second removal of l must fail.
		back.getPropGroup("g").removeList("l");
		assertThrows(NotFoundException.class, () -> back.getPropGroup("g").removeList("l"));
		assertThrows(NotFoundException.class, () -> back.getPropGroup("g").removeProp("none"));
		assertThrows(NotFoundException.class, () -> back.getPropGroup("g").removeGroup("none"));
		// Read anew from the file, which still holds l because back was never saved.
		PropRow named = new XmlPropHandler(f).getPropListRows("g.l").get(1);
		assertEquals("x", named.removeProp("rp").getValue());
		assertFalse(named.hasProp("rp"));
	}

	@Test
	void pathsAndInfo() throws Exception {
		XmlPropHandler ph = new XmlPropHandler(new ByteArrayInputStream(XML.getBytes()));
		assertTrue(ph.hasProp("g.a") && ph.hasProp("g.inner.b") && ph.hasPropGroup("g.inner") && ph.hasPropList("g.l"));
		// A group path, an unknown name at either level and the empty path are all rejected as
		// props.
		assertFalse(ph.hasProp("g") || ph.hasProp("g.none") || ph.hasProp("none.a") || ph.hasProp(""));
		// Each has check accepts only its own kind, and g.inner.l fails because l lives in g, not
		// in inner.
		assertFalse(ph.hasPropGroup("g.a") || ph.hasPropGroup("none") || ph.hasPropList("g.a") || ph.hasPropList("g.inner.l"));
		assertThrows(NotFoundException.class, () -> ph.getProp("g.inner"));
		assertThrows(NotFoundException.class, () -> ph.getPropList("g.none"));
		assertThrows(NotFoundException.class, () -> ph.getProp(""));
		// Variables fill ${v} when values are read: the info lines show pw as secret shown, and
		// the scrambled form masks the named prop as seven stars.
		ph.setVariable("v", "shown");
		assertEquals("a = 1\npw = secret shown", ph.getPropGroup("g").getPropsInfo());
		assertEquals("a = 1\npw = *******", ph.getPropGroup("g").getPropsInfoScramble("pw"));
		PropGroup filled = new PropGroup("filled");
		filled.addProp(new Prop("c", "${v}"));
		PropList list = new PropList("l");
		filled.addList(list);
		PropRow row = new PropRow();
		row.setValue("${v}");
		list.addRow(row);
		// The group is filled before it is attached, and its prop and row values still resolve
		// ${v}, so variables reach members added after setVariable.
		ph.getPropGroup("g").addGroup(filled);
		assertEquals("shown", ph.getPropValue("g.filled.c"));
		assertEquals("shown", ph.getPropListRows("g.filled.l").get(0).getValue());
	}
}
