import ej.microui.Event;
import ej.microui.io.Buttons;
import ej.microui.io.ComponentView;
import ej.microui.io.Display;
import ej.microui.io.GraphicsContext;
import ej.microui.io.Pointer;
import ej.mwt.Composite;
import ej.mwt.Desktop;
import ej.mwt.MWT;
import ej.mwt.Panel;
import ej.mwt.Renderable;
import ej.mwt.Widget;
import ej.mwt.rendering.WidgetRenderer;

/**
 * A short program that uses the toolkit: a column of three labels in a panel on a desktop, painted
 * by one renderer, then a navigation command and a pointer press that move the focus.
 */
public class Example {

	public static void main(String[] args) {
		MWT.RenderingContext.addRenderer(new TextRenderer());
		Display display = Display.getDefaultDisplay();
		Desktop desktop = new Desktop(display);
		Column column = new Column();
		Label[] labels = { new Label("first"), new Label("second"), new Label("third") };
		for (Label label : labels) {
			column.add(label);
		}
		Panel panel = new Panel();
		panel.setWidget(column);
		System.out.println("-- desktop shown: each paint request of the toolkit paints");
		panel.show(desktop);
		desktop.show();
		display.pump.waitIdle();

		System.out.println("-- navigation command (type 0, data 3)");
		display.pump.addEvent(Event.buildEvent(0, null, 3));
		display.pump.waitIdle();
		System.out.println("focus: " + panel.getFocus());

		System.out.println("-- pointer press on the third label");
		Pointer pointer = new Pointer(display);
		int x = labels[2].getAbsoluteX() + 1;
		int y = labels[2].getAbsoluteY() + 1;
		pointer.press(x, y);
		pointer.release(x, y);
		display.pump.waitIdle();
		System.out.println("focus: " + panel.getFocus());
	}

	/**
	 * A widget that shows a text and takes pointer presses.
	 */
	static class Label extends Widget {
		final String text;

		Label(String text) {
			this.text = text;
		}

		@Override
		public boolean handleEvent(int event) {
			return Event.getType(event) == 3 && Buttons.getAction(event) == 0;
		}

		@Override
		public String toString() {
			return "label '" + text + "'";
		}
	}

	/**
	 * A composite that lays its children out top to bottom.
	 */
	static class Column extends Composite {
		@Override
		public void validate(int width, int height) {
			int y = 0;
			int maxWidth = 0;
			for (Widget child : getWidgets()) {
				child.validate(width, 0);
				child.setBounds(0, y, child.getPreferredWidth(), child.getPreferredHeight());
				y += child.getPreferredHeight();
				maxWidth = Math.max(maxWidth, child.getPreferredWidth());
			}
			setPreferredSize(maxWidth, y);
		}

		@Override
		public String toString() {
			return "column";
		}
	}

	/**
	 * Draws every renderable by printing what it paints; a label's content is 8 pixels a letter
	 * wide and 16 pixels high.
	 */
	static class TextRenderer extends WidgetRenderer {
		@Override
		public void render(GraphicsContext g, Renderable renderable) {
			String bounds = "";
			if (renderable instanceof ComponentView) {
				ComponentView view = (ComponentView) renderable;
				bounds = " at (" + view.getAbsoluteX() + ", " + view.getAbsoluteY() + ") " + view.getWidth() + "x"
						+ view.getHeight();
			}
			String name = (renderable instanceof Label || renderable instanceof Column) ? renderable.toString()
					: renderable.getClass().getSimpleName().toLowerCase();
			System.out.println("paint " + name + bounds + ", clip " + g.getClipWidth() + "x" + g.getClipHeight());
		}

		@Override
		public int getPreferredContentWidth(Widget widget) {
			return (widget instanceof Label) ? ((Label) widget).text.length() * 8 : 0;
		}

		@Override
		public int getPreferredContentHeight(Widget widget) {
			return (widget instanceof Label) ? 16 : 0;
		}

		@Override
		public int getPadding() {
			return 2;
		}

		@Override
		public int getMargin() {
			return 0;
		}

		@Override
		public int getManagedStyle() {
			return 0;
		}
	}
}
