/*
 * Checks how a renderer is chosen by style score and cached, and what a widget with no fitting
 * renderer does. It also checks the order and clip of painting and that a failing renderer does
 * not stop the others. The renderers are the test's Style, with content 20x10.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ej.mwt.rendering.Renderer;
import ej.mwt.rendering.RenderingContext;

class RenderingTest extends ToolkitTest {

	@Test
	void aWidgetGetsTheRendererWhoseStyleFitsBest() {
		Style any = addRenderer(0, 0, 0);
		Style first = addRenderer(1, 0, 0);
		Style both = addRenderer(3, 0, 0);
		addRenderer(1, 0, 0);
		Box box = new Box("box");
		box.style = 3;
		// For style 3 the scores are 0, 1, 2 and 1, so the style-3 renderer wins.
		assertSame(both, box.getRenderer());
		box.style = 5;
		box.cleanRendererCache();
		// Style 5 fails 3 (5 & 3 is 1) and ties both style-1 renderers at 1, so the first added
		// wins; without cleaning the cache the old renderer would come back.
		assertSame(first, box.getRenderer());
		box.style = 4;
		box.cleanRendererCache();
		assertSame(any, box.getRenderer());
		// 4 & 6 is 4, not 6.
		assertEquals(-1, RenderingContext.computeScore(4, 6));

		// a program's own context whose state stays 0
		Style own = new Style(0, 0, 0);
		MWT.RenderingContext = new RenderingContext() {
			@Override
			public Renderer getRenderer(Renderable renderable) {
				return own;
			}
		};
		// A new widget looks its renderer up in the context currently set.
		assertSame(own, new Box("new").getRenderer());
	}

	@Test
	void withNoFittingRendererAWidgetIsTransparentAndTakesNoSpace() {
		addRenderer(2, 0, 0);
		Box box = new Box("box");
		box.style = 1;
		Panel panel = show(new Panel(0, 0, 50, 50), box);

		assertNull(box.getRenderer());
		assertTrue(box.isTransparent());
		assertEquals(0, box.getWidth());
		// Style 1 scores -1 against the only renderer, which manages style 2.
		assertEquals(0, box.getHeight());
	}

	@Test
	void aRendererAddedLaterIsUsedAtTheNextPaint() {
		Style any = addRenderer(0, 0, 0);
		Box box = new Box("box");
		box.style = 1;
		Panel panel = show(new Panel(), box);
		assertTrue(rendered.contains(new Render(any, box, 20, 10)));

		Style specific = addRenderer(1, 0, 0);
		rendered.clear();
		onPump(box::repaint);
		// Adding a renderer changes the context's state, so the next paint picks specific without
		// the cache being cleaned.
		assertEquals(List.of(new Render(specific, box, 20, 10)),
				rendered.stream().filter(r -> r.renderable() == box).toList());
	}

	@Test
	void aCleanedCacheLooksTheRendererUpAgainAtTheNextPaint() {
		addRenderer(0, 0, 0);
		Style specific = addRenderer(1, 0, 0);
		Box box = new Box("box");
		Panel panel = show(new Panel(), box);

		box.style = 1;
		rendered.clear();
		onPump(box::repaint);
		// Changing the style alone keeps the cached renderer.
		assertFalse(rendered.stream().anyMatch(r -> r.renderer() == specific));
		box.cleanRendererCache();
		onPump(box::repaint);
		assertTrue(rendered.contains(new Render(specific, box, 20, 10)));
	}

	@Test
	void theDesktopPaintsEachPanelAndWidgetWithItsClip() {
		Style style = addRenderer(0, 0, 0);
		Box a = new Box("a");
		Box b = new Box("b");
		Column root = new Column("root", a, b);
		Panel panel = show(new Panel(10, 10, 15, 100), root);

		rendered.clear();
		onPump(desktop::repaint);
		// The order is desktop, panel, root, a, b; the panel's width of 15 narrows every clip
		// inside it, though the content is 20 wide.
		assertEquals(List.of(new Render(style, desktop, 240, 320), new Render(style, panel, 15, 100),
				new Render(style, root, 15, 20), new Render(style, a, 15, 10), new Render(style, b, 15, 10)),
				rendered);
	}

	@Test
	void aRepaintInACoveredPanelPaintsFromTheWidgetOn() {
		addRenderer(0, 0, 0);
		Box covered = new Box("covered");
		Box before = new Box("before");
		Panel below = new Panel(0, 0, 40, 40);
		below.setWidget(new Column("root", before, covered));
		Box cover = new Box("cover");
		Column top = new Column("top", new Box("apart"), cover);
		Panel above = new Panel(0, 0, 40, 40);
		above.setWidget(top);
		below.show(desktop);
		above.show(desktop);
		showDesktop();

		rendered.clear();
		// The panel above overlaps covered, so it is painted again down to cover.
		onPump(covered::repaint);
		// what lies before the widget is skipped, and "apart" is out of the area
		assertEquals(List.of(covered, above, top, cover), painted());
	}

	@Test
	void aFailingRendererIsLoggedAndTheOthersStillPaint() {
		addRenderer(0, 0, 0);
		Style failing = addRenderer(1, 0, 0);
		// This renderer throws on every render.
		failing.failure = new IllegalStateException("renderer failed");
		Box broken = new Box("broken");
		broken.style = 1;
		Box fine = new Box("fine");
		Panel panel = show(new Panel(), new Column("root", broken, fine));

		rendered.clear();
		// The failure's message reaches standard error, and fine is still painted.
		assertTrue(errorsLoggedBy(() -> onPump(desktop::repaint)).contains("renderer failed"));
		assertTrue(painted().contains(fine));
	}
}
