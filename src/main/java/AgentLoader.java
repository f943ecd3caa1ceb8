import java.io.File;
import java.nio.file.Files;

/**
 * Loads agent plug-ins from "<folder>/<Name>.class" files. Classes the program has itself (Board,
 * Country, LuxAgent, ...) come from the program's own class loader, so agents share them.
 */
public class AgentLoader extends ClassLoader {
	private String[] folders;

	public AgentLoader(String[] folders) {
		// With the program's loader as parent, a name it already knows is loaded there first, and
		// findClass only runs for names it lacks. That is why agents share the program's classes.
		super(AgentLoader.class.getClassLoader());
		this.folders = folders;
	}

	protected Class findClass(String name) throws ClassNotFoundException {
		for (int i=0; i<folders.length; i++) {
			// A dotted name maps to subfolders: "a.B" is looked for as "<folder>/a/B.class".
			// Folders are tried in order and the first file found wins.
			File file = new File(folders[i], name.replace('.', File.separatorChar) + ".class");
			if (file.isFile()) {
				try {
					byte[] bytes = Files.readAllBytes(file.toPath());
					// Bytes that are not a valid class make defineClass throw ClassFormatError,
					// which is an Error and is not turned into ClassNotFoundException here.
					return defineClass(name, bytes, 0, bytes.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
		throw new ClassNotFoundException(name);
	}
}
