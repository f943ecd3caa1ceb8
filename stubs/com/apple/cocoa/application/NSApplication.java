// Plain stand-in for the Mac UI bridge: the application object, the nib loader and the program's start (the jar's main class).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NSApplication extends NSResponder {
	static final Object NONE = new Object();
	private static NSApplication shared;
	private volatile Object delegate;
	private NSRunLoop mainLoop;
	private boolean terminated;
	private final Map<NSWindow, Object[]> sheets = new ConcurrentHashMap<NSWindow, Object[]>();

	public static synchronized NSApplication sharedApplication() {
		if (shared == null) shared = new NSApplication();
		return shared;
	}

	// What the Mac does when the app launches: the main nib, the documents it was asked to open, the main run loop.
	public static void main(String[] args) {
		NSApplication app = sharedApplication();
		loadNibNamed("MainMenu", app);
		// Only applicationOpenFile reaches the delegate here; a Cocoa launch also sends the
		// delegate its will-finish and did-finish launching messages.
		for (String file : args) send(app.delegate, "applicationOpenFile", app, file);
		app.run();
		System.exit(0);
	}

	public Object delegate() { return delegate; }

	public void setDelegate(Object anObject) { delegate = anObject; }

	// Runs the calling thread's run loop as the main one until terminate.
	public void run() {
		NSRunLoop loop = NSRunLoop.currentRunLoop();
		synchronized (this) {
			if (terminated) {
				terminated = false;
				return;
			}
			mainLoop = loop;
		}
		loop.run();
		synchronized (this) {
			terminated = false;
			mainLoop = null;
		}
	}

	/**
	 * Only stops the main run loop, after which main calls System.exit; Cocoa's terminate ends the
	 * process itself and does not return. Called before run, it makes the next run return at once.
	 */
	public void terminate(Object sender) {
		NSRunLoop loop;
		synchronized (this) {
			loop = mainLoop;
			terminated = loop == null;
		}
		if (loop != null) loop.stop();
	}

	/**
	 * Prints a line instead of playing the system alert sound as Cocoa does.
	 */
	public static void beep() { System.out.println("NSApplication: beep"); }

	/**
	 * docWindow is ignored in this stub; Cocoa attaches the sheet to that window.
	 */
	public void beginSheet(NSWindow sheet, NSWindow docWindow, Object modalDelegate, NSSelector didEndSelector, Object contextInfo) {
		System.out.println("NSApplication: sheet \"" + sheet.title() + "\"");
		sheet.showSheet();
		sheets.put(sheet, new Object[] {modalDelegate, didEndSelector, contextInfo});
	}

	public void endSheet(NSWindow sheet, int returnCode) {
		Object[] s = sheets.remove(sheet);
		if (s != null && s[1] != null) ((NSSelector) s[1]).invoke(s[0], new Object[] {sheet, Integer.valueOf(returnCode), s[2]});
	}

	// Calls the named method of target (any access) that takes these arguments; NONE when it has none.
	static Object send(Object target, String name, Object... args) {
		for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
					m.setAccessible(true);
					return NSSelector.invoke(m, target, args);
				}
		return NONE;
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++)
			if (args[i] == null ? types[i].isPrimitive() : !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) return false;
		return true;
	}

	// Reads <bundle>/Contents/Resources/<name>.nib (the XML form the bundle's nibs use) with owner as its File's Owner.
	public static boolean loadNibNamed(String name, Object owner) {
		File file = new File(NSBundle.mainBundle().bundlePath() + "/Contents/Resources/" + name + ".nib");
		if (!file.isFile()) {
			System.out.println("NSApplication: no nib " + name);
			return false;
		}
		try {
			new Nib(owner).load(file);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("nib " + name + ": " + e, e);
		}
		return true;
	}

	private static class Nib {
		private static final String[][] SETTERS = {{"title", "setTitle"}, {"string", "setStringValue", "setString"}, {"state", "setState"},
			{"enabled", "setEnabled"}, {"color", "setColor"}, {"value", "setFloatValue"}, {"identifier", "setIdentifier"},
			{"keyEquivalent", "setKeyEquivalent"}, {"delegate", "setDelegate"}, {"dataSource", "setDataSource"}, {"target", "setTarget"}};
		private final Object owner;
		private final Map<String, Object> ids = new HashMap<String, Object>();
		private final List<Element> elements = new ArrayList<Element>();
		private final List<Object> objects = new ArrayList<Object>();

		Nib(Object owner) { this.owner = owner; }

		void load(File file) throws Exception {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			for (Element e : children(root)) if (e.getTagName().equals("object")) create(e);
			for (int i = 0; i < objects.size(); i++) {
				Element e = elements.get(i);
				for (int a = 8; a < SETTERS.length; a++)
					if (e.hasAttribute(SETTERS[a][0])) set(objects.get(i), SETTERS[a], object(e.getAttribute(SETTERS[a][0])));
				if (e.hasAttribute("outlet")) setField(object(e.hasAttribute("on") ? e.getAttribute("on") : "owner"), e.getAttribute("outlet"), objects.get(i));
			}
			for (Element e : children(root))
				if (e.getTagName().equals("connect")) setField(object(e.getAttribute("from")), e.getAttribute("outlet"), object(e.getAttribute("to")));
			// Only objects whose class has no package, and then the owner, get awakeFromNib, and
			// anything it throws is printed rather than passed on; Cocoa sends awakeFromNib to
			// every loaded object that implements it.
			for (Object o : objects) if (isProjects(o)) awake(o);
			if (isProjects(owner)) awake(owner);
			for (int i = 0; i < objects.size(); i++)
				if (objects.get(i) instanceof NSWindow && "true".equals(elements.get(i).getAttribute("visible"))) ((NSWindow) objects.get(i)).makeKeyAndOrderFront(null);
		}

		private Object create(Element e) throws Exception {
			String name = e.getAttribute("class");
			Class<?> c;
			if (name.startsWith("NS")) {
				try {
					c = Class.forName("com.apple.cocoa.application." + name);
				} catch (ClassNotFoundException x) {
					c = Class.forName("com.apple.cocoa.foundation." + name);
				}
			} else c = Class.forName(name);
			Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			Object o = k.newInstance();
			if (e.hasAttribute("id")) ids.put(e.getAttribute("id"), o);
			elements.add(e);
			objects.add(o);
			if (e.hasAttribute("frame")) {
				String[] f = e.getAttribute("frame").trim().split("\\s+");
				NSRect r = new NSRect(Float.parseFloat(f[0]), Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3]));
				if (o instanceof NSWindow) ((NSWindow) o).setFrame(r, false);
				else ((NSView) o).setFrame(r);
			}
			for (int a = 0; a < 8; a++) if (e.hasAttribute(SETTERS[a][0])) set(o, SETTERS[a], e.getAttribute(SETTERS[a][0]));
			int columns = e.hasAttribute("cols") ? Integer.parseInt(e.getAttribute("cols")) : 1;
			for (Element child : children(e)) {
				if (child.getTagName().equals("item")) ((NSPopUpButton) o).addItem(child.getAttribute("title"));
				if (!child.getTagName().equals("object")) continue;
				Object part = create(child);
				if (o instanceof NSWindow && part instanceof NSView) ((NSWindow) o).contentView().addSubview((NSView) part);
				else if (o instanceof NSDrawer && part instanceof NSView) ((NSDrawer) o).setContentView((NSView) part);
				else if (o instanceof NSMenu) ((NSMenu) o).addItem((NSMenuItem) part);
				else if (o instanceof NSMenuItem) ((NSMenuItem) o).setSubmenu((NSMenu) part);
				else if (o instanceof NSTableView) ((NSTableView) o).addTableColumn((NSTableColumn) part);
				else if (o instanceof NSMatrix) ((NSMatrix) o).addCell((NSCell) part, columns);
				else if (o instanceof NSView) ((NSView) o).addSubview((NSView) part);
			}
			if (o instanceof NSPopUpButton && ((NSPopUpButton) o).numberOfItems() > 0) ((NSPopUpButton) o).selectItemAtIndex(0);
			if (o instanceof NSMatrix) ((NSMatrix) o).selectCellAtLocation(0, 0);
			return o;
		}

		private Object object(String id) {
			if (id.equals("owner")) return owner;
			if (id.equals("app")) return sharedApplication();
			if (!ids.containsKey(id)) throw new IllegalStateException("no object with id " + id);
			return ids.get(id);
		}

		// Calls the first of the setters that o has, with value converted to its argument type.
		private static void set(Object o, String[] setter, Object value) throws Exception {
			for (int s = 1; s < setter.length; s++)
				for (Method m : o.getClass().getMethods())
					if (m.getName().equals(setter[s]) && m.getParameterCount() == 1) {
						Class<?> t = m.getParameterTypes()[0];
						String v = String.valueOf(value);
						if (t == int.class) value = Integer.valueOf(v);
						else if (t == float.class) value = Float.valueOf(v);
						else if (t == boolean.class) value = Boolean.valueOf(v);
						else if (t == NSColor.class) {
							String[] c = v.split("/");
							value = NSColor.colorWithCalibratedRGB(Float.parseFloat(c[0]), Float.parseFloat(c[1]), Float.parseFloat(c[2]), 1);
						}
						m.invoke(o, value);
						return;
					}
			throw new IllegalStateException(o.getClass().getName() + " has no " + setter[1]);
		}

		private static void setField(Object o, String name, Object value) throws Exception {
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					f.set(o, value);
					return;
				} catch (NoSuchFieldException e) {
					// look further up
				}
			throw new IllegalStateException(o.getClass().getName() + " has no field " + name);
		}

		private static boolean isProjects(Object o) { return o != null && o.getClass().getName().indexOf('.') < 0; }

		private static void awake(Object o) {
			try {
				send(o, "awakeFromNib");
			} catch (RuntimeException | Error e) {
				e.printStackTrace();
			}
		}

		private static List<Element> children(Element e) {
			List<Element> list = new ArrayList<Element>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) list.add((Element) n);
			return list;
		}
	}
}
