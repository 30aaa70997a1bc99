/*
 * A modal statistics window that lists score, streak and win/loss records from Game, draws a trend
 * line of the win/loss history and, after a finished game, shows a randomly picked remark. The
 * constructor builds the fixed label pairs through header and record. setup positions the window,
 * picks the remark and fills every value through showValues. Reset asks for confirmation before
 * zeroing Game's counters. When the window is hidden after a finished game, hiddenHandler calls
 * G.collectCards once.
 */
package application;

import java.awt.Dimension;
import java.util.Optional;
import java.util.Random;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polyline;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class DialogStat extends Stage {

	Stage stage;
	Pane pane = new Pane();
	MainPane M;
	Game G;
	Texts T;
	Dimension wSize = new Dimension(300, 420);
	// group headers
	Label lblA = new Label();
	Label lblS = new Label();
	Label lblH = new Label();
	Label lblT = new Label();
	// record names
	Label a1Label = new Label();
	Label a2Label = new Label();
	Label s1Label = new Label();
	Label s2Label = new Label();
	Label s3Label = new Label();
	Label h1Label = new Label();
	Label h2Label = new Label();
	Label h3Label = new Label();
	// record values
	Label a1Value = new Label();
	Label a2Value = new Label();
	Label s1Value = new Label();
	Label s2Value = new Label();
	Label s3Value = new Label();
	Label h1Value = new Label();
	Label h2Value = new Label();
	Label h3Value = new Label();
	Label comment = new Label();	// comment on a finished game
	Pane trendPane = new Pane();
	Polyline trendLine = new Polyline();
	Button resetBtn = new Button();
	Button OKBtn = new Button("OK");
	Font comic12 = Font.font("Comic Sans MS", FontWeight.NORMAL, 12);
	Font comic13b = Font.font("Comic Sans MS", FontWeight.BOLD, 13);
	Cursor hand = Cursor.HAND;
	/**
	 * Seeded from the clock; it only chooses which remark text a finished game gets.
	 */
	Random generator = new Random(System.currentTimeMillis());
	boolean gameOver;		// opened for a finished game: collect the cards on closing

	public DialogStat(MainPane m) {
		super(StageStyle.UTILITY);
		M = m;
		G = M.G;
		T = M.T;
		stage = this;
		try {
			init();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		setTitle(T.get(2));
		Scene scene = new Scene(pane, wSize.width, wSize.height);
		scene.getStylesheets().add(this.getClass().
				getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);
		// The hidden handler runs on every hide, whether from the OK button or from the title bar,
		// so the cards are collected either way.
		setOnHidden(hiddenHandler);

		header(lblA, 44, 10);
		record(a1Label, a1Value, 45, 32);
		record(a2Label, a2Value, 46, 50);
		header(lblS, 47, 78);
		record(s1Label, s1Value, 48, 100);
		record(s2Label, s2Value, 49, 118);
		record(s3Label, s3Value, 50, 136);
		header(lblH, 51, 164);
		record(h1Label, h1Value, 52, 186);
		record(h2Label, h2Value, 53, 204);
		record(h3Label, h3Value, 54, 222);
		header(lblT, 55, 250);
		// The polyline points set in showValues are relative to this 260x60 pane and stay within x
		// 5 to 255 and y 5 to 55.
		trendPane.setPrefSize(260, 60);
		trendPane.relocate(20, 272);
		trendPane.setStyle("-fx-border-color: black");
		trendLine.setStroke(Color.BLUE);
		trendPane.getChildren().add(trendLine);
		pane.getChildren().add(trendPane);
		comment.relocate(20, 342);
		comment.setFont(comic13b);
		comment.setTextFill(Color.RED);
		pane.getChildren().add(comment);

		resetBtn.setText(T.get(56));
		resetBtn.setPrefWidth(75);
		resetBtn.relocate(65, 380);
		resetBtn.setCursor(hand);
		resetBtn.setFont(comic12);
		resetBtn.setId("RESET");
		resetBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(resetBtn);

		OKBtn.setPrefWidth(55);
		OKBtn.relocate(170, 380);
		OKBtn.setCursor(hand);
		OKBtn.setFont(comic12);
		OKBtn.setId("OK");
		OKBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(OKBtn);
	}

	/**
	 * Group headings are bold at x 10; tnr is the text number and y the row.
	 */
	private void header(Label lbl, int tnr, int y) {
		lbl.setText(T.get(tnr));
		lbl.setFont(comic13b);
		lbl.relocate(10, y);
		pane.getChildren().add(lbl);
	}

	/**
	 * A record's name sits at x 30 and its value at x 150 on the same y, so every value column
	 * lines up.
	 */
	private void record(Label lbl, Label value, int tnr, int y) {
		lbl.setText(T.get(tnr));
		lbl.setFont(comic12);
		lbl.relocate(30, y);
		value.setFont(comic12);
		value.setTextFill(Color.BLUE);
		value.relocate(150, y);
		pane.getChildren().addAll(lbl, value);
	}

	// gameOver true with id W or L when a game has ended
	public void setup(boolean gameOver, String id) {
		this.gameOver = gameOver;
		setX(M.stage.getX() + 460);
		setY(M.stage.getY() + 200);
		comment.setText("");
		if (gameOver) {
			// A win picks from text numbers 70 to 78 (nextInt(9) gives 0 to 8); a loss picks from
			// 79 to 92.
			if (id.equals("W")) comment.setText(T.get(70 + generator.nextInt(9)));
			else comment.setText(T.get(79 + generator.nextInt(14)));
		}
		// Short-circuiting means id is only read when gameOver is true, so id may be null
		// otherwise; the new-high marker shows only after a won game.
		showValues(gameOver && id.equals("W") && G.newHigh);
	}

	public void showValues(boolean newHigh) {
		int games = G.wins + G.losses;
		a1Value.setText(Integer.toString(G.lastScore));
		a2Value.setText(G.highScore + (newHigh ? T.get(57) : ""));
		s1Value.setText(Integer.toString(G.winStreak));
		s2Value.setText(Integer.toString(G.lossStreak));
		s3Value.setText(Integer.toString(G.currStreak));
		h1Value.setText(Integer.toString(G.wins));
		h2Value.setText(Integer.toString(G.losses));
		// Integer percentage, guarded against zero games; for example, 7 wins of 9 gives 700/9 =
		// 77 %.
		h3Value.setText((games == 0 ? 0 : G.wins * 100 / games) + " %");
		// running balance of the trend, +1 a win and -1 a loss
		int[] balance = new int[G.wlTrend.length() + 1];
		// Starting at 1 keeps the scaling divisor non-zero for an empty or evenly balanced trend.
		int max = 1;
		for (int i = 0; i < G.wlTrend.length(); ++i) {
			balance[i + 1] = balance[i] + (G.wlTrend.charAt(i) == '1' ? 1 : -1);
			max = Math.max(max, Math.abs(balance[i + 1]));
		}
		trendLine.getPoints().clear();
		for (int i = 0; i < balance.length; ++i) {
			// x spreads the points from 5 to 255, and y centres on 30 with the largest swing
			// reaching 25 px; for "110" (max 2) the points are (5,30), (88.3,17.5), (171.7,5),
			// (255,17.5), and an empty trend gives the single point (5,30).
			trendLine.getPoints().addAll(5.0 + i * 250.0 / Math.max(1, G.wlTrend.length()), 30.0 - balance[i] * 25.0 / max);
		}
	}

	// confirm and clear all records
	public void resetStat() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setContentText(T.get(68));
		alert.setX(getX() + 20);
		alert.setY(getY() + 150);
		Optional<ButtonType> result = alert.showAndWait();
		// Only an explicit OK clears the records; Cancel or closing the alert leaves them
		// unchanged.
		if (result.isPresent() && result.get() == ButtonType.OK) {
			G.lastScore = 0;
			G.highScore = 0;
			G.winStreak = 0;
			G.lossStreak = 0;
			G.currStreak = 0;
			G.wins = 0;
			G.losses = 0;
			G.wlTrend = "";
			showValues(false);
		}
	}

	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();
			switch(id) {
			case "OK": stage.hide(); break;
			case "RESET": resetStat(); break;
			}
		}
	};

	// closing the dialog of a finished game gathers the cards for the next one
	EventHandler<WindowEvent> hiddenHandler = new EventHandler<WindowEvent>() {
		public void handle(WindowEvent e) {
			// The flag is cleared before collecting, so a later hide of the same dialog does not
			// collect again.
			if (gameOver) {
				gameOver = false;
				G.collectCards();
			}
		}
	};
}
