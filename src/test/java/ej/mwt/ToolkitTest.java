package ej.mwt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;

import ej.microui.Event;
import ej.microui.io.Display;
import ej.microui.io.GraphicsContext;
import ej.mwt.rendering.RenderingContext;
import ej.mwt.rendering.WidgetRenderer;

/**
 * What the tests share: a new rendering context and desktop for each test on the stand-in display,
 * widgets, panels and renderers that log what they are asked to do.
 */
abstract class ToolkitTest {

	static final Display display = Display.getDefaultDisplay();

	/** What the renderers painted, in order. */
	static final List<Render> rendered = new CopyOnWriteArrayList<>();

	/** Events handled ("name:data"), focus changes ("name+", "name-") and activations. */
	static final List<String> log = new CopyOnWriteArrayList<>();

	record Render(Style renderer, Renderable renderable, int clipWidth, int clipHeight) {
	}

	Desktop desktop;

	@BeforeEach
	void newDesktop() {
		MWT.RenderingContext = new RenderingContext();
		desktop = new Desktop() {
			@Override
			public boolean handleEvent(int event) {
				log.add("desktop:" + Event.getData(event));
				return false;
			}
		};
		idle();
		rendered.clear();
		log.clear();
	}

	static void idle() {
		display.pump.waitIdle();
	}

	void showDesktop() {
		desktop.show();
		idle();
	}

	/** Shows a panel holding a root on the desktop, then the desktop. */
	Panel show(Panel panel, Widget root) {
		panel.setWidget(root);
		panel.show(desktop);
		showDesktop();
		return panel;
	}

	/** Runs on the pump, as the toolkit wants, and rethrows what failed there. */
	static void onPump(Runnable runnable) {
		Throwable[] failure = new Throwable[1];
		display.callSerially(() -> {
			try {
				runnable.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		idle();
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Runs and returns what was logged to standard error meanwhile. */
	static String errorsLoggedBy(Runnable runnable) {
		PrintStream err = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		System.setErr(new PrintStream(logged, true));
		try {
			runnable.run();
		} finally {
			System.setErr(err);
		}
		return logged.toString();
	}

	static void command(int data) {
		display.pump.addEvent(Event.buildEvent(0, null, data));
		idle();
	}

	static Style addRenderer(int managedStyle, int padding, int margin) {
		Style renderer = new Style(managedStyle, padding, margin);
		MWT.RenderingContext.addRenderer(renderer);
		return renderer;
	}

	static List<Renderable> painted() {
		return rendered.stream().map(Render::renderable).toList();
	}

	/** A renderer of a style whose widgets' content is 20x10. */
	static class Style extends WidgetRenderer {
		final int managedStyle;
		final int padding;
		final int margin;
		RuntimeException failure;

		Style(int managedStyle, int padding, int margin) {
			this.managedStyle = managedStyle;
			this.padding = padding;
			this.margin = margin;
		}

		@Override
		public void render(GraphicsContext g, Renderable renderable) {
			if (failure != null) {
				throw failure;
			}
			rendered.add(new Render(this, renderable, g.getClipWidth(), g.getClipHeight()));
		}

		@Override
		public int getPreferredContentWidth(Widget widget) {
			return 20;
		}

		@Override
		public int getPreferredContentHeight(Widget widget) {
			return 10;
		}

		@Override
		public int getPadding() {
			return padding;
		}

		@Override
		public int getMargin() {
			return margin;
		}

		@Override
		public int getManagedStyle() {
			return managedStyle;
		}
	}

	/** A leaf widget with a name and a style; it consumes the events when told to. */
	static class Box extends Widget {
		final String name;
		int style;
		boolean consumes;

		Box(String name) {
			this.name = name;
		}

		@Override
		public int getStyle() {
			return style;
		}

		@Override
		public boolean handleEvent(int event) {
			log.add(name + ":" + Event.getData(event));
			return consumes;
		}

		@Override
		public void gainFocus() {
			super.gainFocus();
			log.add(name + "+");
		}

		@Override
		public void lostFocus() {
			super.lostFocus();
			log.add(name + "-");
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** A composite that lays its children out top to bottom. */
	static class Column extends Composite {
		final String name;
		int validations;

		Column(String name, Widget... children) {
			this.name = name;
			for (Widget child : children) {
				add(child);
			}
		}

		@Override
		public void validate(int width, int height) {
			validations++;
			int y = 0;
			int maxWidth = 0;
			for (Widget child : getWidgets()) {
				child.validate(width, 0);
				child.setBounds(0, y, child.getPreferredWidth(), child.getPreferredHeight());
				y += child.getHeight();
				maxWidth = Math.max(maxWidth, child.getPreferredWidth());
			}
			setPreferredSize(maxWidth, y);
		}

		@Override
		public boolean handleEvent(int event) {
			log.add(name + ":" + Event.getData(event));
			return super.handleEvent(event);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** A panel that logs its events and activations. */
	static class Named extends Panel {
		final String name;

		Named(String name, Widget root) {
			this.name = name;
			setWidget(root);
		}

		Named(String name, int x, int y, int width, int height, Widget root) {
			super(x, y, width, height);
			this.name = name;
			setWidget(root);
		}

		@Override
		public boolean handleEvent(int event) {
			log.add(name + ":" + Event.getData(event));
			return super.handleEvent(event);
		}

		@Override
		public void becameActive() {
			log.add(name + " active");
		}

		@Override
		public void becameInactive() {
			log.add(name + " inactive");
		}
	}
}
