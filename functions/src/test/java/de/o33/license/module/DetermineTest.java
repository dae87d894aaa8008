package de.o33.license.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obmelix.Pbx;

import de.vertico.starface.module.core.ModuleRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class DetermineTest {

	@After
	public void clean() {
		// Removes the row that determine inserts, so each test starts without an instance of that
		// id.
		Pbx.sql("DELETE FROM moduleinstance WHERE id = 'licensed-module'");
	}

	/** @return whether the module instance it ran in is disabled afterwards */
	private static boolean determine(String license, boolean deactivateThisInstance) throws Exception {
		// Inserted as enabled, so a disabled row afterwards can only come from the Determine run.
		Pbx.sql("INSERT INTO moduleinstance VALUES ('licensed-module', false)");
		Determine determine = new Determine();
		determine.license = license;
		determine.iQueueNames = Collections.singletonList(Collections.singletonList("queue"));
		determine.deactivateThisInstance = deactivateThisInstance;
		// Both tests expect the run to report failure.
		assertFalse(Pbx.run(determine, null, new ModuleRegistry().getInstance4Edit("licensed-module")).success);
		return Pbx.count("moduleinstance WHERE id = 'licensed-module' AND disabled") == 1;
	}

	@Test
	public void withoutLicenseFailsAndDisablesItsInstance() throws Exception {
		assertEquals(true, determine("missing.license", true));
	}

	@Test
	public void fileThatIsNoLicenseFailsAndLeavesInstanceActive() throws Exception {
		File file = File.createTempFile("module", ".license");
		try {
			Files.write(file.toPath(), "queue=queue\nmaxUsers=10\n".getBytes());
			// With deactivateThisInstance false, the instance is expected to stay enabled.
			assertEquals(false, determine(file.getPath(), false));
		} finally {
			file.delete();
		}
	}
}
