package application;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.animation.Animation;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

// Shared helper: starts JavaFX once, builds the program as Main does, drives and waits on the FX thread
class Fx {
	static boolean started;

	// a fresh program in the working directory (target/play), with res/ linked from the project
	static MainPane start(String arg) throws Exception {
		if (!started) {
			Path res = Path.of("res");
			// Files.exists follows the link, so a dangling link reads as missing. It must be
			// deleted, or createSymbolicLink fails on the existing path.
			if (!Files.exists(res)) {
				Files.deleteIfExists(res);		// a link left to a checkout since moved
				Files.createSymbolicLink(res, Path.of(System.getProperty("basedir"), "res").toAbsolutePath());
			}
			// Platform.startup may run only once per JVM, hence the started flag.
			Platform.startup(() -> {});
			// Keeps the FX runtime alive when closeAll hides every window between tests.
			Platform.setImplicitExit(false);
			started = true;
		}
		return call(() -> {
			Stage stage = new Stage();
			MainPane m = new MainPane(arg, stage);
			Scene scene = new Scene(m, m.pSize.width, m.pSize.height);
			scene.getStylesheets().add(Main.class.getResource("application.css").toExternalForm());
			stage.setScene(scene);
			stage.show();
			return m;
		});
	}

	// no settings and no saved game left from before
	static MainPane fresh() throws Exception {
		Files.deleteIfExists(Path.of(Game.cfgFileName));
		Files.deleteIfExists(Path.of(Game.gameFileName));
		MainPane m = start("");
		waitFor(() -> m.newBtn.isVisible());
		return m;
	}

	// saved-game lines: game 4711, score 1060, 12 s, base value; piles tagged B, P, R, C0-C3, D0-D3
	// with card names (H05 ...), M a move line; a pile not named is empty, a card not named out of play
	static List<String> game(int base, String... piles) {
		List<String> lines = new ArrayList<>(List.of("4711", "1060", "12", Integer.toString(base)));
		List<String> moves = new ArrayList<>();
		String[] tags = {"B", "P", "R", "C0", "C1", "C2", "C3", "D0", "D1", "D2", "D3"};
		for (String tag : tags) {
			// A line starts with the tag's last character: "B" gives "B", "C1" gives "1". "C1 H07"
			// gives the line "1;6".
			String line = tag.substring(tag.length() - 1);
			for (String p : piles) {
				String[] parts = p.split(" ");
				if (parts[0].equals(tag)) {
					for (int i = 1; i < parts.length; i++)
						line += ";" + nr(parts[i]);
				}
			}
			lines.add(line);
		}
		for (String p : piles) {
			if (p.startsWith("M "))
				moves.add(p.substring(2));
		}
		// The header holds the move count and the count less one: two moves give "2;1", none give
		// "0;-1".
		lines.add(moves.size() + ";" + (moves.size() - 1));
		lines.addAll(moves);
		return lines;
	}

	static int nr(String cval) {
		// Suits in order H, S, C, D, 13 each, rank from 1: "S08" is 13+7 = 20, "D13" is 39+12 =
		// 51.
		return "HSCD".indexOf(cval.charAt(0)) * 13 + Integer.parseInt(cval.substring(1)) - 1;
	}

	static Card card(MainPane m, String cval) {
		return m.G.origdeck.get(nr(cval));
	}

	// a saved game laid out again and played on with auto-dump as given, once all cards rest
	static MainPane load(boolean autoDump, List<String> lines) throws Exception {
		Files.deleteIfExists(Path.of(Game.cfgFileName));
		Files.write(Path.of(Game.gameFileName), lines);
		MainPane m = start("");
		run(() -> m.G.autoDump = autoDump);
		waitFor(() -> m.G.game_state != Game.NOT_STARTED && idle(m.G));
		return m;
	}

	// a new game dealt through the New game button
	static MainPane dealt(boolean autoDump) throws Exception {
		MainPane m = fresh();
		run(() -> {
			m.G.autoDump = autoDump;
			press(m.newBtn, MouseButton.PRIMARY, 1);
		});
		waitFor(() -> m.G.game_state == Game.PLAYING && idle(m.G));
		return m;
	}

	// no card moving and no game end pending
	static boolean idle(Game g) {
		for (Timeline t : List.of(g.dealTimer, g.restartTimer, g.prevTimer, g.reservTimer, g.dumpTimer,
				g.mTimer, g.moveCollTimer, g.goTimer)) {
			if (t.getStatus() == Animation.Status.RUNNING)
				return false;
		}
		return true;
	}

	static void closeAll() throws Exception {
		// Iterates over a copy, since hiding a window changes the live window list.
		run(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
	}

	static <T> T call(Callable<T> c) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		try {
			// Errors, among them failed assertions run on the FX thread, are rethrown unwrapped so
			// JUnit reports them as they are.
			return f.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw e;
		}
	}

	static void run(Runnable r) throws Exception {
		call(() -> {
			r.run();
			return null;
		});
	}

	// for a handler that waits on a dialog of its own
	static void later(Runnable r) {
		// runLater does not wait, so the test thread stays free to answer a dialog the handler
		// blocks on.
		Platform.runLater(r);
	}

	static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// The condition is read on the FX thread, polled every 50 ms.
			if (call(cond::getAsBoolean))
				return;
			Thread.sleep(50);
		}
		fail("condition not met in 20 s");
	}

	static MouseEvent mouse(Node n, javafx.event.EventType<MouseEvent> type, MouseButton b, int clicks, double dx, double dy) {
		// 5 px inside the node's corner, so the event lands on the node; dx and dy shift it for a
		// drag.
		Point2D p = n.localToScene(5 + dx, 5 + dy);
		return new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), b, clicks,
			false, false, false, false, b == MouseButton.PRIMARY, false, b == MouseButton.SECONDARY,
			false, false, true, null);
	}

	static void press(Node n, MouseButton b, int clicks) {
		Event.fireEvent(n, mouse(n, MouseEvent.MOUSE_PRESSED, b, clicks, 0, 0));
	}

	static void release(Node n, MouseButton b) {
		Event.fireEvent(n, mouse(n, MouseEvent.MOUSE_RELEASED, b, 1, 0, 0));
	}

	// drag a card so that its corner lands on board point (x, y), as the mouse does
	static void drag(Card c, int x, int y) {
		double dx = x - c.getLayoutX(), dy = y - c.getLayoutY();
		press(c, MouseButton.PRIMARY, 1);
		Event.fireEvent(c, mouse(c, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 1, dx, dy));
		Event.fireEvent(c, mouse(c, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, dx, dy));
	}

	// press the button of the open alert that has the given data; returns the alert's text
	static String answer(ButtonBar.ButtonData data) throws Exception {
		waitFor(() -> pane() != null);
		return call(() -> {
			DialogPane d = pane();
			for (ButtonType t : d.getButtonTypes()) {
				if (t.getButtonData() == data)
					((Button) d.lookupButton(t)).fire();
			}
			return d.getContentText();
		});
	}

	static DialogPane pane() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
				return (DialogPane) w.getScene().getRoot();
		}
		return null;
	}

	// what the code prints while r runs
	static String printed(Callable<Object> r) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush, so nothing printed is left in the stream when it is restored.
		System.setOut(new PrintStream(buf, true));
		try {
			r.call();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}
}
