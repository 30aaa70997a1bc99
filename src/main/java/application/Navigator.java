/*
 * Draws a fixed 260 by 40 strip of six image buttons that move through a game's move history:
 * restart, back, set mark, return to mark, forward and jump to end. A single mouse-pressed filter
 * reads the id of the clicked node and calls the matching method. Every one of those methods
 * except setMark calls into game first. It then calls setButtons to show or hide buttons from
 * game.moveNr, game.moveList and game.markNr, and finally calls game.checkAll. All position state
 * lives in the shared Game instance, and this pane keeps none of its own.
 */
package application;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

public class Navigator extends Pane {
	
	Game game;	
	MainPane mainPane;
	BoardPane boardPane;
	ImageView resetBtn, backBtn, forwardBtn, markBtn, gomarkBtn, resumeBtn; 
	Cursor hand = Cursor.HAND;
	/**
	 * Bordered grey background whose CSS min and max sizes pin it to the pane's 260 by 40. It is
	 * added before the buttons so they draw above it.
	 */
	Region rect = new Region();
	
	public Navigator(MainPane m, Game g) {
		mainPane = m;
		game = g;
		init();
	}
	
	private void init() {
		this.setWidth(260);
		this.setHeight(40);
		this.relocate(190,10);
		rect.setStyle(
		    	"-fx-background-color: LIGHTGRAY; " +
		    	"-fx-border-style: solid; " +
		    	"-fx-border-width: 1; " +
		    	"-fx-border-color: black; " +
		    	"-fx-min-width: 260; " + "-fx-min-height:40; " +
		    	"-fx-max-width:260; " + "-fx-max-height: 40;");
		this.getChildren().add(rect);
		
		
		// Buttons sit at y 4 with x rising from 20 to 210. Each id must match a case in
		// pressedHandler, or clicks on that button do nothing. Tooltip text is looked up by index
		// from mainPane.T.
		resetBtn = new ImageView(new Image(mainPane.imgDir + "navrestart1.png"));
		resetBtn.relocate(20, 4);
		resetBtn.setId("RESTART");
		Tooltip.install(resetBtn, new Tooltip(mainPane.T.get(58)));
		resetBtn.setCursor(hand);
		resetBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(resetBtn);
		
		backBtn = new ImageView(new Image(mainPane.imgDir + "navbackward1.png"));
		backBtn.relocate(56, 4);
		backBtn.setId("BACK");
		Tooltip.install(backBtn, new Tooltip(mainPane.T.get(59)));
		backBtn.setCursor(hand);
		backBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(backBtn);
		
		markBtn = new ImageView(new Image(mainPane.imgDir + "navmark1.png"));
		markBtn.relocate(96, 4);
		markBtn.setId("MARK");
		Tooltip.install(markBtn, new Tooltip(mainPane.T.get(60)));
		markBtn.setCursor(hand);
		markBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(markBtn);
		
		gomarkBtn = new ImageView(new Image(mainPane.imgDir + "navreturn1.png"));
		gomarkBtn.relocate(136, 4);
		gomarkBtn.setId("RETURN");
		Tooltip.install(gomarkBtn, new Tooltip(mainPane.T.get(61)));
		gomarkBtn.setCursor(hand);
		gomarkBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(gomarkBtn);
		
		forwardBtn = new ImageView(new Image(mainPane.imgDir + "navforward1.png"));
		forwardBtn.relocate(178, 4);
		forwardBtn.setId("FORWARD");
		Tooltip.install(forwardBtn, new Tooltip(mainPane.T.get(62)));
		forwardBtn.setCursor(hand);
		forwardBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(forwardBtn);
		
		resumeBtn = new ImageView(new Image(mainPane.imgDir + "navresume1.png"));
		resumeBtn.relocate(210, 4);
		resumeBtn.setId("GOEND");
		Tooltip.install(resumeBtn, new Tooltip(mainPane.T.get(63)));
		resumeBtn.setCursor(hand);
		resumeBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		this.getChildren().add(resumeBtn);
	}
	
	public void goRestart() {
		game.undoAllMoves();
		setButtons();
		game.checkAll();
	}
	
	public void goBackward() {
		game.undoMove();
		setButtons();
		game.checkAll();
	}

	/**
	 * Records the current move number as the mark and only shows the return button. No board check
	 * or other visibility update happens here.
	 */
	public void setMark() {
		game.markNr = game.moveNr;
		gomarkBtn.setVisible(true);
	}
	
	public void goMark() {
		game.returnMark();		
		setButtons();
		game.checkAll();
	}
	
	public void goForward() {
		game.redoMove();
		setButtons();
		game.checkAll();
	}
	
	/**
	 * When moveNr already points at the last entry of moveList, this returns without touching
	 * game, the buttons or the check.
	 */
	public void goEnd() {
		if (game.moveNr==(game.moveList.size()-1))
			return;
		game.redoAllMoves();
		setButtons();
		game.checkAll();
	}
	
	/**
	 * A moveNr of -1 stands for the start position, so restart and back are hidden. Forward and
	 * end stay visible while entries remain after moveNr. For example, with 5 entries, moveNr 2
	 * shows them and moveNr 4 hides them. A markNr of -1 hides the return button.
	 */
	public void setButtons() {
		if (game.moveNr>=0) {
			resetBtn.setVisible(true);
			backBtn.setVisible(true);
		}
		else {
			resetBtn.setVisible(false);
			backBtn.setVisible(false);
		}
		if (game.moveNr<(game.moveList.size()-1)) {
			forwardBtn.setVisible(true);
			resumeBtn.setVisible(true);
		}
		else {
			forwardBtn.setVisible(false);
			resumeBtn.setVisible(false);
		}
		if (game.markNr==-1) gomarkBtn.setVisible(false); else gomarkBtn.setVisible(true);
	}	
	
	/**
	 * Field initializers run before the constructor body, so this handler already exists when init
	 * registers it on each button. An id with no matching case is ignored.
	 */
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();

			switch (id) {
			case "RESTART":
				goRestart();
				break;
			case "BACK":
				goBackward();
				break;
			case "MARK":
				setMark();
				break;
			case "RETURN":
				goMark();
				break;
			case "FORWARD":
				goForward();
				break;
			case "GOEND":
				goEnd();
				break;
			}
		}
	};
}
