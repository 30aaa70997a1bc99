/*
 * Tests the game rules through the JavaFX scene. Each test builds a position with Fx.game, loads
 * it into a MainPane, presses or drags cards inside run, and waits until Fx.idle reports the game
 * idle before asserting. Columns are compared as JobsTest.cols strings, with the columns separated
 * by "|".
 */
package application;

import static application.Fx.card;
import static application.Fx.game;
import static application.Fx.press;
import static application.Fx.run;
import static application.Fx.waitFor;
import static application.JobsTest.cols;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import javafx.scene.input.MouseButton;

// The rules and branches the jobs rest on
class RulesTest {

	@AfterEach
	void close() throws Exception {
		// Closes every window after each test, so each test loads its own MainPane.
		Fx.closeAll();
	}

	/**
	 * Lets the board mark the legal columns for the given card, then returns the droppable flags
	 * of columns 0 to 3 as one string, such as "true false true false".
	 */
	static String targets(MainPane m, String cval) {
		m.B.setTargets(card(m, cval));
		boolean[] d = m.B.droppable;
		return "" + d[0] + " " + d[1] + " " + d[2] + " " + d[3];
	}

	@Test
	void cardOnColumn() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S08", "C1 S01", "C3 H12"));
		run(() -> {
			// H07 fits on S08 in column 0 and on the empty column 2, but not on S01 or H12.
			assertEquals("true false true false", targets(m, "H07"));	// one lower, other colour
			assertEquals("false true true false", targets(m, "H13"));	// King on Ace
			assertEquals("false false true false", targets(m, "C07"));	// same colour: only the empty column
			// C11 is one lower than H12 and of the other colour, so column 3 is legal along with
			// the empty column.
			assertEquals("false false true true", targets(m, "C11"));
		});
	}

	@Test
	void foundationNextValueAndKingToAce() throws Exception {
		// Foundation 0 already holds H12, so the next card it takes is H13.
		MainPane m = Fx.load(false, game(12, "D0 H12", "C0 H13", "C1 S13", "C2 H01"));
		run(() -> {
			press(card(m, "S13"), MouseButton.PRIMARY, 2);		// spades want a Queen
			assertEquals("Not a legal move!", m.message.getText());
			press(card(m, "H13"), MouseButton.PRIMARY, 2);
		});
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			// After the King, the wanted value wraps round to 1, the Ace.
			assertEquals(1, m.G.dumpValue[0]);
			press(card(m, "H01"), MouseButton.PRIMARY, 2);
		});
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			assertEquals(2, m.G.dumpValue[0]);
			assertEquals(3, m.G.dump.get(0).size());
			// H13 left column 0 and H01 left column 2, leaving S13 alone in column 1.
			assertEquals("|S13||", cols(m.G));
		});
	}

	@Test
	void bankFlipWithFewerCardsThanFlipCount() throws Exception {
		MainPane m = Fx.load(false, game(1, "B H05 H06", "C0 S13"));
		// One press on H06 flips the bank, which holds two cards.
		run(() -> press(card(m, "H06"), MouseButton.PRIMARY, 1));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			// Both bank cards are now in the preview, H06 first.
			assertEquals(List.of(card(m, "H06"), card(m, "H05")), m.G.preview);
			assertTrue(m.G.bank.isEmpty());
			m.G.flipPreview();		// nothing left to flip
			assertEquals(2, m.G.preview.size());
			// The empty flip adds no move, so moveList still holds the first flip only.
			assertEquals(1, m.G.moveList.size());
		});
	}

	@Test
	void reserveFillIsUndoneAndRedoneWithTheMoveBeforeIt() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S08", "C1 H07", "C2 D04", "C3 S13", "R C02 D10"));
		// Dropping H07 on S08 empties column 1, and D10 from the reserve fills it as part of the
		// same move.
		run(() -> Fx.drag(card(m, "H07"), 600, 250));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			// One undo takes back both the drop and the reserve fill, and D10 is restored to the
			// reserve.
			press(m.navPanel.backBtn, MouseButton.PRIMARY, 1);
			assertEquals("S08|H07|D04|S13", cols(m.G));
			assertEquals(List.of(card(m, "C02"), card(m, "D10")), m.G.reserv);
			assertTrue(card(m, "D10").turned && !card(m, "C02").turned);
			assertEquals(-1, m.G.moveNr);
			press(m.navPanel.forwardBtn, MouseButton.PRIMARY, 1);
			assertEquals("S08 H07|D10|D04|S13", cols(m.G));
			assertEquals(List.of(card(m, "C02")), m.G.reserv);
		});
	}

	@Test
	void reserveCardPlayedAgainAfterUndo() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S13", "C1 D13", "C2 C13", "C3 H13", "R D12 H01"));
		// A double press on H01 sends it from the reserve to the foundation.
		run(() -> press(card(m, "H01"), MouseButton.PRIMARY, 2));
		waitFor(() -> Fx.idle(m.G));
		run(() -> press(m.navPanel.backBtn, MouseButton.PRIMARY, 1));
		waitFor(() -> Fx.idle(m.G));
		run(() -> Fx.drag(card(m, "D12"), 600, 250));	// face down again under H01
		waitFor(() -> Fx.idle(m.G));
		run(() -> press(card(m, "H01"), MouseButton.PRIMARY, 2));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			// The columns are unchanged, D12 stays in the reserve and H01 sits on foundation 0.
			assertEquals("S13|D13|C13|H13", cols(m.G));
			assertEquals(List.of(card(m, "D12")), m.G.reserv);
			assertEquals(List.of(card(m, "H01")), m.G.dump.get(0));
			assertTrue(card(m, "D12").turned);
		});
	}

	@Test
	void previewCardPutBackByUndoCoversTheOneBelow() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S13", "C1 D13", "C2 C05", "C3 H13", "P D04 S12"));
		// S12 goes from the preview onto D13 in column 1, and undo then puts it back.
		run(() -> Fx.drag(card(m, "S12"), 710, 250));
		waitFor(() -> Fx.idle(m.G));
		run(() -> press(m.navPanel.backBtn, MouseButton.PRIMARY, 1));
		waitFor(() -> Fx.idle(m.G));
		run(() -> Fx.drag(card(m, "D04"), 820, 250));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			// Nothing moved onto C05, and the preview still ends with S12.
			assertEquals("S13|D13|C05|H13", cols(m.G));
			assertEquals(List.of(card(m, "D04"), card(m, "S12")), m.G.preview);
		});
	}

	@Test
	void buriedReserveCardOfResumedGameStays() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S13", "C1 D05", "C2 D06", "C3 S05", "R D12 C02"));
		// The drag onto S13 leaves the reserve and the columns as they were.
		run(() -> Fx.drag(card(m, "D12"), 600, 250));
		waitFor(() -> Fx.idle(m.G));
		run(() -> {
			assertEquals(List.of(card(m, "D12"), card(m, "C02")), m.G.reserv);
			assertEquals("S13|D05|D06|S05", cols(m.G));
		});
	}

	@Test
	void dropOutsideEveryPileSendsCardsBack() throws Exception {
		MainPane m = Fx.load(false, game(1, "C0 S08", "C1 H07", "C3 C08"));
		run(() -> {
			Card h7 = card(m, "H07");
			double x = h7.getLayoutX(), y = h7.getLayoutY();
			// A drop at y 150 lands on no pile, so the card goes back to its old position.
			Fx.drag(h7, 700, 150);
			assertEquals("Not a legal move!", m.message.getText());
			assertEquals(List.of(x, y), List.of(h7.getLayoutX(), h7.getLayoutY()));
			// The drop lands near the right edge of column 3, on C08.
			Fx.drag(h7, 990, 250);		// the right edge of the last column
		});
		assertEquals("S08|||C08 H07", cols(m.G));
	}

	@Test
	void statisticsAfterWinsAndLosses() throws Exception {
		MainPane m = Fx.fresh();
		run(() -> {
			Game g = m.G;
			g.game_state = Game.WIN;
			g.score = 1500;
			// Winning twice, at 1500 and then 1600, gives 2 wins, a current streak of 2 and "11"
			// as the trend.
			g.recordState();
			assertFalse(g.newHigh);		// the first high score is no record
			g.score = 1600;
			g.recordState();
			assertTrue(g.newHigh);
			m.showStat(true, "W");
			assertEquals("1600 - new record!", m.statDlg.a2Value.getText());
			assertEquals(List.of(2, 2, 2, 1600, "11"), List.of(g.wins, g.currStreak, g.winStreak, g.lastScore, g.wlTrend));
			g.game_state = Game.LOSS;
			// A loss sets the streak to -1 and lastScore to 0, adds "0" to the trend and keeps the
			// high score.
			g.recordState();
			assertEquals(List.of(1, -1, 1, 0, 1600, "110"), List.of(g.losses, g.currStreak, g.lossStreak, g.lastScore,
				g.highScore, g.wlTrend));
			g.game_state = Game.WIN;
			for (int i = 0; i < 100; i++)
				g.recordState();
			g.game_state = Game.LOSS;
			g.recordState();
			assertEquals(100, g.wlTrend.length());	// the last 100 results
			assertEquals("1".repeat(99) + "0", g.wlTrend);
			assertEquals(100, g.winStreak);
		});
	}
}
