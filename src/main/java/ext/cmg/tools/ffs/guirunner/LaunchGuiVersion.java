package ext.cmg.tools.ffs.guirunner;

/**
 * Tracks the version of the LaunchGUI tool.
 *
 */
public class LaunchGuiVersion {

	/**
	 * Version shown to the user; BUILDNUMBER distinguishes builds of one version.
	 */
	public static final String VERSION = "1.0";

	public static final String BUILDNUMBER = "2";
}
