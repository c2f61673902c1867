/*
 * Builds a DescriptionTreeModel from a RecursiveRunner read of a temporary suite holding two empty
 * executable scripts. It checks that selectOnly ticks the chosen test, unticks its sibling and
 * leaves the root mixed (null), and that getPathToRoot runs from the root down to the test.
 */
package ext.cmg.tools.ffs.guirunner.jtree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cmg.tools.ffs.testsuit.Description;
import cmg.tools.ffs.testsuit.RecursiveRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DescriptionTreeModelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void selectOnlyTicksOneTestAndThePathRunsRootFirst() throws Exception {
		File suiteDir = tmp.newFolder("suite");
		for (String name : new String[] { "one.sh", "two.sh" }) {
			new File(suiteDir, name).createNewFile();
			// The runner reads only executable files.
			new File(suiteDir, name).setExecutable(true);
		}
		DescriptionTreeModel model = new DescriptionTreeModel(new RecursiveRunner(suiteDir.getPath()).getRoot());
		Description root = model.getRoot();
		Description suite = root.getChildren().get(0);
		// Index 1 is two.sh, because the runner sorts the files by name.
		Description two = suite.getChildren().get(1);

		model.selectOnly(two);
		assertEquals(Boolean.TRUE, two.getToExecute());
		assertEquals(Boolean.FALSE, suite.getChildren().get(0).getToExecute());
		// The root holds one ticked and one unticked test, so it reads null.
		assertNull(root.getToExecute());
		assertArrayEquals(new Object[] { root, suite, two }, model.getPathToRoot(two).getPath());
	}
}
