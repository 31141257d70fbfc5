/*
 * Checks that showing a dialog does not return until the dialog is hidden, whether called on the
 * pump or from another thread. While the dialog is up, it alone receives events and later panels
 * stack beneath it. showDialogOnThePump queues the show with callSerially and sets returned once
 * show comes back.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.io.Pointer;

class DialogTest extends ToolkitTest {

	final Box inDialog = new Box("d");
	final Dialog dialog = new Dialog(100, 100, 50, 50) {
		@Override
		public void becameActive() {
			log.add("dialog active");
		}
	};
	/**
	 * Written on the pump thread and read by the test thread.
	 */
	volatile boolean returned;

	void showDialogOnThePump() {
		dialog.setWidget(inDialog);
		display.callSerially(() -> {
			dialog.show(desktop);
			returned = true;
		});
		idle();
	}

	@Test
	void aDialogShownOnThePumpPumpsEventsUntilItIsHidden() {
		showDesktop();
		showDialogOnThePump();
		assertTrue(dialog.isShown());
		assertFalse(returned);

		command(9);
		// The desktop still gets command 9 while show is pending, so events keep flowing; d has no
		// focus and logs nothing.
		assertEquals(List.of("dialog active", "desktop:9"), log);
		onPump(dialog::hide);
		assertTrue(returned);
		assertFalse(dialog.isShown());
	}

	@Test
	void aDialogShownFromAnotherThreadWaitsUntilItIsHidden() throws InterruptedException {
		showDesktop();
		Thread other = new Thread(() -> dialog.show(desktop));
		other.start();
		// Polls at most 500 times, 10 ms apart, for the other thread's show to take effect.
		for (int i = 0; i < 500 && !dialog.isShown(); i++) {
			Thread.sleep(10);
		}
		idle();
		assertTrue(dialog.isShown());
		assertTrue(other.isAlive());

		onPump(dialog::hide);
		// Bounded, so a show that never returns fails the next assertion instead of hanging.
		other.join(5000);
		assertFalse(other.isAlive());
	}

	@Test
	void whileADialogIsUpOnlyItGetsEventsAndNewPanelsGoUnderIt() {
		addRenderer(0, 0, 0);
		Box behind = new Box("behind");
		behind.consumes = true;
		Named back = new Named("back", behind);
		back.show(desktop);
		showDesktop();
		onPump(() -> back.setFocus(behind));
		showDialogOnThePump();
		onPump(() -> dialog.setFocus(inDialog));
		assertEquals(List.of("back active", "behind+", "back inactive", "dialog active", "d+"), log);
		log.clear();

		// behind consumes yet never logs, so neither this command nor the press below reaches the
		// panel under the dialog.
		command(9);
		Pointer pointer = new Pointer(display);
		pointer.press(5, 5);
		pointer.release(5, 5);
		Named later = new Named("later", new Box("l"));
		onPump(() -> later.show(desktop));
		assertArrayEquals(new Panel[] { back, later, dialog }, desktop.getPanels());
		assertSame(dialog, desktop.getActivePanel());

		onPump(dialog::hide);
		// After the hide, later, directly below the dialog, becomes active rather than back.
		assertEquals(List.of("d:9", "desktop:9", "desktop:8", "desktop:0", "desktop:1", "later active"),
				log);
	}
}
