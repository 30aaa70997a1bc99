/*
 * Drives the whole program through its own JavaFX nodes. Each test builds a MainPane with the Fx
 * helper: fresh, from a written saved-game file, or freshly dealt. It then fires synthetic mouse
 * events on the FX thread, waits until no game timer runs, and checks game lists, labels and
 * files. Anything that touches nodes runs inside run or call. A press that opens a blocking alert
 * goes through Fx.later, so the test thread can press the alert's button through Fx.answer. The
 * config and game files sit in the shared working directory, so several tests delete them first.
 */
package application;

import static application.Fx.card;
import static application.Fx.game;
import static application.Fx.press;
import static application.Fx.run;
import static application.Fx.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javafx.animation.Animation;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.MediaPlayer;

// One test for each job of shared/jobs.md, driven the way the program joins it
class JobsTest {

	@AfterEach
	void close() throws Exception {
		// Hides every window so that Fx.pane and the chooser checks in the next test only find
		// that test's own windows.
		Fx.closeAll();
	}

	/**
	 * Joins card names with spaces and columns with "|"; for example, "S08 H07||D06|" means column
	 * 0 holds S08 under H07, column 2 holds D06, and columns 1 and 3 are empty.
	 */
	static String cols(Game g) {
		List<String> s = new ArrayList<>();
		for (List<Card> col : g.cols) {
			List<String> c = new ArrayList<>();
			col.forEach(k -> c.add(k.cval));
			s.add(String.join(" ", c));
		}
		return String.join("|", s);
	}

	@Test
	void job01Start() throws Exception {
		MainPane m = Fx.fresh();
		run(() -> {
			assertEquals("Click Play button to start a new game", m.message.getText());
			assertNotNull(m.bgImage.getImage());
			assertTrue(m.getChildren().containsAll(List.of(m.iconPanel, m.B, m.scorePanel, m.logo)));
			assertTrue(m.B.getChildren().containsAll(m.G.origdeck));
			assertEquals(325, m.G.origdeck.get(0).getLayoutX());	// spread from the left
			assertEquals(835, m.G.origdeck.get(51).getLayoutX());
			assertFalse(m.quitBtn.isVisible());
		});
	}

	@Test
	void job02NewGame() throws Exception {
		MainPane m = Fx.dealt(false);
		run(() -> {
			Game g = m.G;
			for (List<Card> c : g.cols)
				assertEquals(1, c.size());
			assertEquals(13, g.reserv.size());
			assertEquals(34, g.bank.size());
			// The base card is the first card of the only non-empty foundation. Its suit then
			// expects value % 13 + 1, which wraps 13 to 1, and every other foundation expects the
			// base value itself.
			Card base = g.dump.stream().filter(d -> d.size() > 0).findFirst().get().get(0);
			for (int i = 0; i < 4; i++)
				assertEquals(i == base.si ? base.value % 13 + 1 : base.value, g.dumpValue[i]);
			assertEquals(Integer.toString(g.gamenr), m.scorePanel.gamenr.getText());
			assertEquals(Animation.Status.RUNNING, g.eTimer.getStatus());
			assertTrue(m.navPanel.isVisible() && m.quitBtn.isVisible() && !m.newBtn.isVisible());
			// the game number gives the same shuffle again
			List<Card> deck = new ArrayList<>(g.deck);
			g.restart = true;
			g.shuffleDeck();
			g.restart = false;
			assertEquals(deck, g.deck);
		});
		// the next game's clock starts at zero, not at the time the game before reached
		int firstScore = Fx.call(() -> m.G.score);
		run(() -> {
			// The clock is stopped first so the timer cannot change elapsedTime between setting it
			// and pressing New game.
			m.G.eTimer.stop();
			m.G.elapsedTime = 347;
			m.scorePanel.setTime();			// the game before reached 5:47
			press(m.newBtn, MouseButton.PRIMARY, 1);
			assertEquals(0, m.G.elapsedTime);
			assertEquals("0:00", m.scorePanel.etime.getText());
		});
		waitFor(() -> m.G.game_state == Game.PLAYING && Fx.idle(m.G));
		run(() -> assertEquals(firstScore, m.G.score));
	}

	@Test
	void job03FlipFromBank() throws Exception {
		// Five bank cards with H09 on top; pressing the top card deals three of them into the
		// preview.
		MainPane m = Fx.load(false, game(1, "B H05 H06 H07 H08 H09", "C0 S13"));
		run(() -> press(card(m, "H09"), MouseButton.PRIMARY, 1));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			assertEquals(List.of(card(m, "H09"), card(m, "H08"), card(m, "H07")), m.G.preview);
			assertEquals(2, m.G.bank.size());
			assertTrue(card(m, "H07").turned && card(m, "H09").turned);
			// Each later preview card sits one prevdX further right, so the third card, H07, is at
			// prevX + 2 * prevdX.
			assertEquals(m.B.prevX + 2 * m.B.prevdX, card(m, "H07").getLayoutX());	// fanned
			assertEquals(m.B.prevX + m.B.prevdX, card(m, "H08").getLayoutX());
		});
	}

	@Test
	void job04RefillBank() throws Exception {
		// With the bank empty, pressing bankFlip turns the preview back into the bank in reverse
		// order, face down.
		MainPane m = Fx.load(false, game(1, "P H05 H01 H07", "C0 S13"));
		run(() -> press(m.B.bankFlip, MouseButton.PRIMARY, 1));
		run(() -> {
			assertEquals(List.of(card(m, "H07"), card(m, "H01"), card(m, "H05")), m.G.bank);
			assertTrue(m.G.preview.isEmpty());
			assertFalse(card(m, "H05").turned);
			// undone and redone through the navigator, as one move
			press(m.navPanel.backBtn, MouseButton.PRIMARY, 1);
			assertEquals(3, m.G.preview.size());
			press(m.navPanel.forwardBtn, MouseButton.PRIMARY, 1);
			assertEquals(3, m.G.bank.size());
			assertTrue(m.G.preview.isEmpty());
			// Undo followed by redo leaves a single entry, so the refill counts as one move.
			assertEquals(1, m.G.moveList.size());
		});
	}

	@Test
	void job05MoveToColumn() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S08", "C1 H07", "C2 D06"));
		// Point (600, 250) lands on column 0, so H07 goes onto S08 as a red card on a black one a
		// rank higher.
		run(() -> Fx.drag(card(m, "H07"), 600, 250));
		assertEquals("S08 H07||D06|", cols(m.G));
		run(() -> {
			Card d6 = card(m, "D06");
			double x = d6.getLayoutX();
			Fx.drag(d6, 600, 280);		// red on red
			assertEquals("Not a legal move!", m.message.getText());
			// A refused drop puts the card back where it started.
			assertEquals(x, d6.getLayoutX());
		});
		assertEquals("S08 H07||D06|", cols(m.G));
	}

	@Test
	void job06MoveToFoundation() throws Exception {
		// Foundation D0 already holds H01 and H02, and the drop at (600, 70) places H03 on it. A
		// double press on S01 sends it up, and btnDump, shown because auto-dump is off, sends C01
		// up.
		MainPane m = Fx.load(false, game(1, "C0 H03", "C1 S01", "C2 C01", "D0 H01 H02"));
		run(() -> Fx.drag(card(m, "H03"), 600, 70));
		waitFor(() -> Fx.idle(m.G));
		run(() -> press(card(m, "S01"), MouseButton.PRIMARY, 2));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			assertTrue(m.B.btnDump.isVisible());
			press(m.B.btnDump, MouseButton.PRIMARY, 1);
		});
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			Game g = m.G;
			assertEquals(List.of(3, 1, 1, 0), List.of(g.dump.get(0).size(), g.dump.get(1).size(), g.dump.get(2).size(),
				g.dump.get(3).size()));
			assertEquals(4, g.dumpValue[0]);
			// 52 cards minus the five on the foundations.
			assertEquals(47, g.cardsLeft);
			assertEquals("47", m.scorePanel.cleft.getText());
			assertEquals(Integer.toString(g.score), m.scorePanel.score.getText());
			// The score plus one point for each 5 s of elapsedTime must come to 1000 + 5 × 20 =
			// 1100, give or take 1.
			assertEquals(1000 + 5 * 20, g.score + g.elapsedTime / 5, 1);
		});
	}

	@Test
	void job07ReserveFillsColumn() throws Exception {
		// Emptying column 1 lets the reserve's top card, D10, fill it; C02 is left and turned face
		// up.
		MainPane m = Fx.load(false, game(1, "C0 S08", "C1 H07", "C2 D04", "C3 S13", "R C02 D10"));
		run(() -> Fx.drag(card(m, "H07"), 600, 250));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			assertEquals("S08 H07|D10|D04|S13", cols(m.G));
			assertEquals(List.of(card(m, "C02")), m.G.reserv);
			assertTrue(card(m, "C02").turned);
		});
	}

	@Test
	void job08PeekAtCard() throws Exception {
		MainPane m = Fx.load(false, game(1, "R C02 D10", "C0 S13", "C1 D04", "C2 C06", "C3 H09"));
		Card c2 = card(m, "C02");
		run(() -> {
			assertFalse(c2.turned);
			// A secondary press only peeks: the card shows face up with its details in the message
			// until the release turns it back.
			press(c2, MouseButton.SECONDARY, 1);
			assertTrue(m.message.getText().startsWith("card=C02 heap=R moveable="));
			assertTrue(c2.turned);
			Fx.release(c2, MouseButton.SECONDARY);
			assertFalse(c2.turned);
		});
	}

	@Test
	void job09UndoAndRedo() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S08", "C1 H07", "C2 C06", "C3 S13"));
		run(() -> Fx.drag(card(m, "H07"), 600, 250));
		run(() -> Fx.drag(card(m, "C06"), 600, 280));
		Navigator n = m.navPanel;
		run(() -> {
			assertEquals("S08 H07 C06|||S13", cols(m.G));
			press(n.backBtn, MouseButton.PRIMARY, 1);
			assertEquals("S08 H07||C06|S13", cols(m.G));
			// The mark stores the position after one undo, and gomarkBtn returns to it after the
			// redo.
			press(n.markBtn, MouseButton.PRIMARY, 1);
			press(n.forwardBtn, MouseButton.PRIMARY, 1);
			assertEquals("S08 H07 C06|||S13", cols(m.G));
			press(n.gomarkBtn, MouseButton.PRIMARY, 1);
			assertEquals("S08 H07||C06|S13", cols(m.G));
			// Reset goes back to the start with nothing left to undo; resume replays every move
			// with nothing left to redo.
			press(n.resetBtn, MouseButton.PRIMARY, 1);
			assertEquals("S08|H07|C06|S13", cols(m.G));
			assertFalse(n.backBtn.isVisible());
			press(n.resumeBtn, MouseButton.PRIMARY, 1);
			assertEquals("S08 H07 C06|||S13", cols(m.G));
			assertFalse(n.forwardBtn.isVisible());
		});
	}

	// every card but the King of diamonds on the foundations: auto-dump ends the game
	static List<String> lastCard() {
		// Fifty-one cards on the foundations, and D13 alone in column 0.
		return game(1, "D0 H01 H02 H03 H04 H05 H06 H07 H08 H09 H10 H11 H12 H13",
			"D1 S01 S02 S03 S04 S05 S06 S07 S08 S09 S10 S11 S12 S13",
			"D2 C01 C02 C03 C04 C05 C06 C07 C08 C09 C10 C11 C12 C13",
			"D3 D01 D02 D03 D04 D05 D06 D07 D08 D09 D10 D11 D12", "C0 D13");
	}

	@Test
	void job10Win() throws Exception {
		// Auto-dump is on, so the last card goes up and the game ends without any input.
		MainPane m = Fx.load(true, lastCard());
		waitFor(() -> m.statDlg != null && m.statDlg.isShowing());
		run(() -> {
			assertEquals(0, m.G.cardsLeft);
			assertEquals(1, m.G.wins);
			assertEquals("OK - well done!", m.message.getText());
			assertTrue(m.mediaView.isVisible());
			// The comment must be one of the English texts at indices 70 to 78.
			int c = List.of(m.T.englishTexts).indexOf(m.statDlg.comment.getText());
			assertTrue(c >= 70 && c <= 78, "win comment " + c);
			press(m.statDlg.OKBtn, MouseButton.PRIMARY, 1);
		});
		waitFor(() -> Fx.idle(m.G) && m.newBtn.isVisible());
		run(() -> {
			// After OK every card is gathered at the bank's x, face down.
			for (Card k : m.G.origdeck)
				assertTrue(k.getLayoutX() == m.B.bankX && !k.turned);
		});
	}

	@Test
	void job11QuitGame() throws Exception {
		MainPane m = Fx.dealt(false);
		// A flip from the bank first, so the game has a move before Quit.
		run(() -> press(m.G.bank.get(m.G.bank.size() - 1), MouseButton.PRIMARY, 1));
		waitFor(() -> Fx.idle(m.G));
		// Quit waits on its own alert, so the press is queued with Fx.later and Fx.answer presses
		// OK from the test thread.
		Fx.later(() -> press(m.quitBtn, MouseButton.PRIMARY, 1));
		assertEquals("Hmm - another loss, I'm afraid. Quit?", Fx.answer(ButtonData.OK_DONE));
		waitFor(() -> m.statDlg != null && m.statDlg.isShowing());
		run(() -> {
			assertEquals(1, m.G.losses);
			assertEquals("1", m.statDlg.h2Value.getText());
			assertEquals("Sorry - try again!", m.message.getText());
			int c = List.of(m.T.englishTexts).indexOf(m.statDlg.comment.getText());
			assertTrue(c >= 79 && c <= 92, "loss comment " + c);
			m.statDlg.hide();	// the close box
		});
		waitFor(() -> Fx.idle(m.G) && m.newBtn.isVisible());
		run(() -> press(m.newBtn, MouseButton.PRIMARY, 1));
		waitFor(() -> m.G.game_state == Game.PLAYING && Fx.idle(m.G));
		run(() -> {
			assertEquals(13, m.G.reserv.size());
			// A hidden forward button shows that the earlier game's moves were not kept.
			assertFalse(m.navPanel.forwardBtn.isVisible());	// nothing to redo from the game before
		});
	}

	@Test
	void job12Statistics() throws Exception {
		MainPane m = Fx.fresh();
		run(() -> {
			Game g = m.G;
			g.lastScore = 1200;
			g.highScore = 1500;
			g.wins = 3;
			g.losses = 1;
			g.winStreak = 2;
			g.lossStreak = 1;
			g.currStreak = 2;
			g.wlTrend = "1011";
			press(m.statBtn, MouseButton.PRIMARY, 1);
			DialogStat d = m.statDlg;
			assertTrue(d.isShowing());
			assertEquals("", d.comment.getText());
			// 3 wins out of 4 games give 75 %.
			assertEquals(List.of("1200", "1500", "2", "1", "2", "3", "1", "75 %"), List.of(d.a1Value.getText(),
				d.a2Value.getText(), d.s1Value.getText(), d.s2Value.getText(), d.s3Value.getText(),
				d.h1Value.getText(), d.h2Value.getText(), d.h3Value.getText()));
			// balance 1, 0, 1, 2: the last point is at the top
			assertEquals(10, d.trendLine.getPoints().size());
			// The ten values are x, y pairs for five points: a start point plus one for each
			// character of "1011".
			assertEquals(5.0, d.trendLine.getPoints().get(9));
		});
		// Reset asks for confirmation through a blocking alert, so it is answered from the test
		// thread.
		Fx.later(() -> press(m.statDlg.resetBtn, MouseButton.PRIMARY, 1));
		assertEquals("Want to discard your lousy record?", Fx.answer(ButtonData.OK_DONE));
		run(() -> {
			assertEquals(List.of(0, 0, 0, 0, ""), List.of(m.G.wins, m.G.losses, m.G.highScore, m.G.currStreak, m.G.wlTrend));
			assertEquals("0", m.statDlg.h1Value.getText());
			assertEquals("0 %", m.statDlg.h3Value.getText());
		});
	}

	@Test
	void job13Settings() throws Exception {
		MainPane m = Fx.fresh();
		run(() -> {
			// This creates statDlg, so its labels can be checked after the language switch.
			m.showStat(false, " ");
			m.statDlg.hide();
			press(m.settingsBtn, MouseButton.PRIMARY, 1);
			DialogSettings s = m.settingsDlg;
			// The title switches to Swedish at once, before OK is pressed.
			s.radios.fire();
			assertEquals("Inställningar", s.getTitle());
			s.check1.setSelected(false);
			s.check2.setSelected(false);
			s.radio1.setSelected(true);
			s.soundCheck.fire();
			// Turning sound off disables the slider; its value is then set, and a release event is
			// fired for the change to be taken up.
			assertTrue(s.slider.isDisabled());
			s.slider.setValue(50);
			s.slider.fireEvent(Fx.mouse(s.slider, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 1, 0, 0));
			press(s.OKBtn, MouseButton.PRIMARY, 1);
			Game g = m.G;
			assertEquals(1, g.lang);
			assertEquals("Kort kvar:", m.scorePanel.txt1.getText());
			assertEquals(m.quitImg[1], m.quitBtn.getImage());
			assertEquals("Poäng", m.statDlg.lblA.getText());
			assertEquals("Nollställ", m.statDlg.resetBtn.getText());
			assertFalse(g.mark1sw || g.autoDump || g.soundsw);
			assertTrue(m.B.btnDump.isVisible());
			assertEquals(1, g.nPrev);
			assertEquals(-6.02, g.volume, 0.01);
			// Cancel undoes a language switch
			press(m.settingsBtn, MouseButton.PRIMARY, 1);
			// The switch back to English shows in the title at once; Cancel must then restore
			// Swedish.
			s.radioe.fire();
			assertEquals("Settings", s.getTitle());
			press(s.cancelBtn, MouseButton.PRIMARY, 1);
			assertEquals("Inställningar", m.T.get(3));
			assertEquals(1, g.lang);
		});
	}

	// open a chooser of the settings dialog; it waits in a loop of its own
	static void openChooser(MainPane m, String id) throws Exception {
		// The settings press can run inside run, but the chooser press goes through Fx.later so
		// the FX thread is free to enter the chooser's wait. The test thread then polls until any
		// one of the three choosers shows.
		run(() -> press(m.settingsBtn, MouseButton.PRIMARY, 1));
		DialogSettings s = m.settingsDlg;
		Node n = id.equals("DECK") ? s.deckImg : id.equals("BACK") ? s.backImg : s.bgImg;
		Fx.later(() -> press(n, MouseButton.PRIMARY, 1));
		waitFor(() -> s.deckDlg != null && s.deckDlg.isShowing() || s.backDlg != null && s.backDlg.isShowing()
			|| s.bgDlg != null && s.bgDlg.isShowing());
	}

	static Node byId(javafx.scene.Parent p, String id) {
		// Only direct children are searched, and get() fails the test if no child has the id.
		return p.getChildrenUnmodifiable().stream().filter(n -> id.equals(n.getId())).findFirst().get();
	}

	@Test
	void job14ChooseDeck() throws Exception {
		MainPane m = Fx.dealt(false);
		openChooser(m, "DECK");
		DeckChooser d = m.settingsDlg.deckDlg;
		run(() -> {
			// Thumbnail ids are indexes into dirnames.
			int ix = List.of(d.dirnames).indexOf("deck_02");
			press(byId(d.pane, Integer.toString(ix)), MouseButton.PRIMARY, 1);
			press(d.OKBtn, MouseButton.PRIMARY, 1);
			assertFalse(d.isShowing());
			assertEquals("deck_02", m.G.deckName);
			Card up = m.G.cols.get(0).get(0);
			// A face-up card must now load its image from the chosen deck's folder.
			assertTrue(up.getImage().getUrl().endsWith("deck_02/" + up.cval + ".png"));
			assertEquals(d.cards.get(ix), m.settingsDlg.deckImg.getImage());
		});
	}

	@Test
	void job15ChooseBack() throws Exception {
		MainPane m = Fx.dealt(false);
		openChooser(m, "BACK");
		BackChooser b = m.settingsDlg.backDlg;
		run(() -> {
			// Thumbnail ids are indexes into backnames.
			int ix = List.of(b.backnames).indexOf("B01");
			press(byId(b.pane, Integer.toString(ix)), MouseButton.PRIMARY, 1);
			press(b.OKBtn, MouseButton.PRIMARY, 1);
			assertEquals("B01", m.G.backName);
			// A face-down bank card must show the new back.
			Card down = m.G.bank.get(0);
			assertTrue(down.getImage().getUrl().endsWith("backs/B01.png"));
			assertEquals(b.backs.get(ix), m.settingsDlg.backImg.getImage());
			// Cancel keeps the back in use
			b.setup();
			press(byId(b.pane, Integer.toString(1 - ix)), MouseButton.PRIMARY, 1);
			press(b.cancelBtn, MouseButton.PRIMARY, 1);
			assertEquals("B01", m.G.backName);
		});
	}

	// past four backs the chooser lays them out in rows, the marker on the one clicked
	@Test
	void job15BacksPastFourInRows() throws Exception {
		// With B00 and B01 as used by the other tests, three copies of B00 make at least five
		// backs, so id 4 starts a second row.
		Path dir = Path.of("res/backs");
		List<Path> extra = List.of(dir.resolve("B97.png"), dir.resolve("B98.png"), dir.resolve("B99.png"));
		for (Path p : extra)
			Files.copy(dir.resolve("B00.png"), p);
		try {
			MainPane m = Fx.fresh();
			openChooser(m, "BACK");
			BackChooser b = m.settingsDlg.backDlg;
			run(() -> {
				Node fifth = byId(b.pane, "4");
				press(fifth, MouseButton.PRIMARY, 1);
				// The frame must enclose the fifth thumbnail, which shows that the row offset
				// applies to the marker as well.
				assertTrue(b.marker.getBoundsInParent().contains(fifth.getBoundsInParent()));
				List<Node> shown = new ArrayList<>(List.of(b.OKBtn, b.cancelBtn));
				for (int i = 0; i < b.backnames.length; i++)
					shown.add(byId(b.pane, Integer.toString(i)));
				for (Node n : shown) {
					// Each button and thumbnail must fit in the window's height, which includes
					// the extra rows, and no two may overlap.
					assertTrue(n.getBoundsInParent().getMaxY() <= b.getScene().getHeight());
					for (Node o : shown)
						assertTrue(n == o || !n.getBoundsInParent().intersects(o.getBoundsInParent()), n.getId() + " on " + o.getId());
				}
			});
		} finally {
			// res is a link into the project's res folder, so the copies are removed even when a
			// check fails.
			for (Path p : extra)
				Files.delete(p);
		}
	}

	@Test
	void job16ChooseBackground() throws Exception {
		MainPane m = Fx.fresh();
		openChooser(m, "BG");
		BgChooser b = m.settingsDlg.bgDlg;
		run(() -> {
			// Picks whichever of backgrounds 0 and 1 is not in use; a press applies it at once,
			// without OK.
			int other = 1 - m.G.bgnr;
			press(byId(b.pane, Integer.toString(other)), MouseButton.PRIMARY, 1);
			assertEquals(other, m.G.bgnr);
			assertTrue(m.bgImage.getImage().getUrl().endsWith(m.bgThumbs[other].substring(1)));
			assertEquals(m.bgList.get(other), m.settingsDlg.bgImg.getImage());
			press(b.closeButton, MouseButton.PRIMARY, 1);
			assertFalse(b.isShowing());
		});
	}

	@Test
	void job17About() throws Exception {
		MainPane m = Fx.fresh();
		run(() -> press(m.aboutBtn, MouseButton.PRIMARY, 1));
		// The start position is read first, so the wait only passes once the animation has moved
		// the card.
		int x = Fx.call(() -> m.aboutDlg.p[0].x);
		waitFor(() -> m.aboutDlg.p[0].x != x);	// the cards move
		run(() -> {
			assertEquals("Version 1.5.2", m.aboutDlg.label4.getText());
			// The help button replaces the about window with the help window.
			press(m.aboutDlg.helpBtn, MouseButton.PRIMARY, 1);
			assertFalse(m.aboutDlg.isShowing());
			assertTrue(m.help.isShowing());
		});
	}

	@Test
	void job18Help() throws Exception {
		MainPane m = Fx.fresh();
		run(() -> {
			// The help is shown after each language change, and the title and text must follow the
			// language.
			m.B.changeLang(1);
			m.showHelp();
			assertEquals("CanfieldFX Hjälp", m.help.getTitle());
			assertTrue(m.help.text.getText().startsWith("CanfieldFX - så spelar du"));
			m.B.changeLang(0);
			m.showHelp();
			assertEquals("CanfieldFX Help", m.help.getTitle());
			assertTrue(m.help.text.getText().contains("after the King comes the Ace"));
		});
	}

	@Test
	void job19ExitCancelled() throws Exception {
		MainPane m = Fx.dealt(false);
		Fx.later(() -> press(m.exitBtn, MouseButton.PRIMARY, 1));
		// Cancel in the save prompt keeps the game running and writes no game file.
		assertEquals("Wanna save the game?", Fx.answer(ButtonData.CANCEL_CLOSE));
		run(() -> assertEquals(Game.PLAYING, m.G.game_state));
		assertFalse(Files.exists(Path.of(Game.gameFileName)));
	}

	@Test
	void job20ResumeSavedGame() throws Exception {
		// Fx.game writes the move count line as "2;1" for these two moves, so the loaded game must
		// stand at move 1.
		List<String> saved = game(1, "B H05 H06", "P H07", "R C02 D10", "C0 S08", "C1 H09", "C2 C06", "C3 S13",
			"D0 H01", "M C:C:1:0:21:1", "M R:C:0:1:8:2");
		MainPane m = Fx.load(false, saved);
		run(() -> {
			Game g = m.G;
			// The game file is removed once it has been read.
			assertFalse(Files.exists(Path.of(Game.gameFileName)));
			assertEquals("S08|H09|C06|S13", cols(g));
			assertEquals(List.of(card(m, "C02"), card(m, "D10")), g.reserv);
			assertTrue(card(m, "D10").turned && !card(m, "C02").turned);
			assertEquals(List.of("4711", "1060", "51"), List.of(m.scorePanel.gamenr.getText(),
				m.scorePanel.score.getText(), m.scorePanel.cleft.getText()));
			// The clock continues from the saved 12 s.
			assertTrue(g.elapsedTime >= 12);
			assertEquals(1, g.moveNr);
			assertTrue(m.navPanel.backBtn.isVisible());
			// saved again, it reads exactly as written
			g.eTimer.stop();
			g.elapsedTime = 12;
			g.saveGame();
		});
		assertEquals(saved, Files.readAllLines(Path.of(Game.gameFileName)));
	}

	@Test
	void job21SettingsKept() throws Exception {
		// Every setting is moved off its default and written, then a second MainPane reads the
		// file; writing again must give identical lines.
		MainPane m = Fx.fresh();
		run(() -> {
			Game g = m.G;
			m.B.changeLang(1);
			g.lastScore = 1100;
			g.highScore = 1300;
			g.wins = 4;
			g.losses = 2;
			g.winStreak = 3;
			g.lossStreak = 1;
			g.currStreak = -1;
			g.soundsw = false;
			g.volume = -6.5f;
			g.newbgnr = 1 - g.bgnr;
			m.setBgImage();
			g.mark1sw = false;
			g.nPrev = 2;
			g.autoDump = false;
			m.B.changeDeck("deck_02");
			m.B.changeBack("B01");
			g.wlTrend = "110";
			m.stage.setX(140);
			g.writeConfig();
		});
		List<String> written = Files.readAllLines(Path.of(Game.cfgFileName));
		MainPane n = Fx.start("");
		run(() -> {
			Game g = n.G;
			assertEquals(List.of(1, 1100, 1300, 4, 2, 3, 1, -1, 2), List.of(g.lang, g.lastScore, g.highScore, g.wins,
				g.losses, g.winStreak, g.lossStreak, g.currStreak, g.nPrev));
			assertEquals(List.of(false, false, false), List.of(g.soundsw, g.mark1sw, g.autoDump));
			assertEquals(-6.5f, g.volume);
			// The new program must load the background saved by the first one.
			assertEquals(m.G.bgnr, g.bgnr);
			assertEquals(List.of("deck_02", "B01", "110"), List.of(g.deckName, g.backName, g.wlTrend));
			assertEquals(140, n.stage.getX());
			assertEquals("Kort kvar:", n.scorePanel.txt1.getText());
			g.writeConfig();
		});
		assertEquals(written, Files.readAllLines(Path.of(Game.cfgFileName)));
	}

	@Test
	void job22Clips() throws Exception {
		MainPane m = Fx.fresh();
		// The first press on the score panel plays the win clip.
		run(() -> press(m.scorePanel, MouseButton.PRIMARY, 1));
		waitFor(() -> m.mediaPlayer != null && m.mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING);
		run(() -> {
			assertTrue(m.mediaView.isVisible());
			assertTrue(m.mediaPlayer.getMedia().getSource().contains("win"));
			press(m.mediaView, MouseButton.PRIMARY, 1);
		});
		// A press on the view stops the clip, hides the view and drops the player; the next press
		// then plays the lose clip.
		waitFor(() -> !m.mediaView.isVisible() && m.mediaPlayer == null);
		run(() -> press(m.scorePanel, MouseButton.PRIMARY, 1));
		run(() -> assertTrue(m.mediaPlayer.getMedia().getSource().contains("lose")));
	}

	@Test
	void job23SoundEffects() throws Exception {
		MainPane m = Fx.fresh();
		Game g = m.G;
		// With sound on, playSound prints nothing and leaves a finished thread behind; with sound
		// off it starts no thread.
		String out = Fx.printed(() -> {
			g.playSound(Game.S_WIN, true);
			return null;
		});
		assertEquals("", out);
		assertNotNull(g.sthread);
		assertFalse(g.sthread.isAlive());
		g.sthread = null;
		g.soundsw = false;
		g.playSound(Game.S_WIN, true);
		assertNull(g.sthread);
	}

	@Test
	void job24TestModeAndDebugClicks() throws Exception {
		Files.deleteIfExists(Path.of(Game.cfgFileName));
		// A saved game with an empty bank, loaded in test mode, which prints its column checks
		// while starting.
		Files.write(Path.of(Game.gameFileName), game(1, "C0 S08", "C1 H07"));
		MainPane[] m = new MainPane[1];
		String checks = Fx.printed(() -> {
			m[0] = Fx.start("TEST");
			waitFor(() -> m[0].G.game_state == Game.PLAYING && Fx.idle(m[0].G));
			return null;
		});
		assertTrue(checks.contains("Columns checked"), checks);
		MainPane t = m[0];
		assertTrue(t.G.testsw);
		String piles = Fx.printed(() -> {
			run(() -> {
				// Quit is ignored in test mode. The secondary presses print the pile and move-list
				// sizes, and this saved game has none of either.
				press(t.quitBtn, MouseButton.PRIMARY, 1);	// ignored in test mode
				press(t.statBtn, MouseButton.SECONDARY, 1);
				press(t.aboutBtn, MouseButton.SECONDARY, 1);
			});
			return null;
		});
		assertTrue(piles.contains("Bank size: 0") && piles.contains("moveList size=0"), piles);
		run(() -> {
			assertEquals(Game.PLAYING, t.G.game_state);
			// A secondary press on the background moves it to the back of the pane; one on the
			// exit button moves it to the front.
			press(t.bgImage, MouseButton.SECONDARY, 1);
			assertEquals(0, t.getChildren().indexOf(t.bgImage));
			press(t.exitBtn, MouseButton.SECONDARY, 1);
			assertEquals(t.getChildren().size() - 1, t.getChildren().indexOf(t.bgImage));
		});
	}
}
