/*
 * Checks PropLanguageHandler over a private copy of etc/exampleProp.xml. Languages are the groups
 * under the path given to the constructor, and texts are looked up by group and name in the
 * current language. Unknown languages, groups, names and root paths each raise NotFoundException.
 */
package org.elletor.classcollection.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.elletor.classcollection.common.exception.NotFoundException;
import org.elletor.classcollection.properties.XmlPropHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropLanguageHandlerTest {

	@TempDir
	File dir;

	@Test
	void languagesTextsAndUnknownNames() throws Exception {
		File f = new File(dir, "p.xml");
		Files.copy(new File("etc/exampleProp.xml").toPath(), f.toPath());
		XmlPropHandler ph = new XmlPropHandler(f);
		AbstractLanguageHandler lh = new PropLanguageHandler(ph, "languages");
		assertEquals(List.of("swedish", "english"), lh.getLanguages());
		assertEquals("english", lh.getCurrentLanguage());
		// The value is changed through the property handler after the language handler was built,
		// so the next assertion also shows that texts are read at lookup time; hELLO wORLD comes
		// back as Hello world, first letter up and the rest lowered.
		ph.getPropGroup("languages.english.other").getProp("aText").setValue("hELLO wORLD");
		assertEquals("Hello world", lh.getTextFirstToUpper("other", "aText"));
		assertThrows(NotFoundException.class, () -> lh.setCurrentLanguage("klingon"));
		// The refused language leaves english current.
		assertEquals("english", lh.getCurrentLanguage());
		assertThrows(NotFoundException.class, () -> lh.getText("other", "none"));
		assertThrows(NotFoundException.class, () -> lh.getText("none", "aText"));
		assertThrows(NotFoundException.class, () -> new PropLanguageHandler(ph, "none"));
	}
}
