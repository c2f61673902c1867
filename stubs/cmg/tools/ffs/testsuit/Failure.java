/*
 * Stand-in for ffs.jar (the FFS test-suite runner, shipped apart and not to be had here): a small
 * working replacement with only the members that LaunchGui uses.
 */
package cmg.tools.ffs.testsuit;

public class Failure {

	private final Description description;
	private final String message;

	public Failure(Description description, String message) {
		this.description = description;
		this.message = message;
	}

	public Description getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description.getFile().getPath() + ": " + message + "\n";
	}
}
