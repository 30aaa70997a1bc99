/*
 * Builds a modal settings window and applies its choices to the game state G and the board B. The
 * constructor builds all controls once. setup must run before each showing: it copies the current
 * language, ace, auto-dump and preview-count settings into the controls and records the starting
 * language in slang. A language change relabels this window and any chooser already created at
 * once through T; OK then passes the new language to the board, while Cancel switches back. Sound
 * on/off and volume are written to G as soon as they change, but the other options reach G only
 * through OK. Clicking the deck, back or background picture opens a chooser window that is created
 * on first use and then reused.
 */
package application;

import java.awt.Dimension;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DialogSettings extends Stage {
	
	Stage stage;
	Pane pane = new Pane();
	MainPane M;
	Game G;
	BoardPane B;
	Texts T;
	Dimension wSize = new Dimension(448, 345);
	/**
	 * Chooser windows stay null until chooseDeck, chooseBack or chooseBg first opens them;
	 * langPressed relabels only those that exist.
	 */
	BgChooser bgDlg = null;
	DeckChooser deckDlg = null;
	BackChooser backDlg = null;
	// Option group ----------------------------------------------
	Pane optionPane = new Pane();
	Text oTxt;
	Text txt1;
	RadioButton radioe = new RadioButton("english");
	RadioButton radios = new RadioButton("svenska");
	ToggleGroup tg = new ToggleGroup();
	CheckBox check1;
	CheckBox check2;
	Text txt2;
	RadioButton radio1 = new RadioButton("1");
	RadioButton radio2 = new RadioButton("2");
	RadioButton radio3 = new RadioButton("3");
	ToggleGroup tgf = new ToggleGroup();
	// SoundGroup ------------------------------------------------
	Pane soundPane = new Pane();
	Text sTxt;
	CheckBox soundCheck;
	Slider slider = new Slider();
	Button testBtn = new Button("Test");
	// Deck group ------------------------------------------------
	Pane deckPane = new Pane();
	Text dTxt;
	ImageView deckImg = new ImageView();
	ImageView backImg = new ImageView();
	// Background --------------------------------------------
	Pane bgPane = new Pane();
	Text bTxt;
	ImageView bgImg;
	// Control buttons
	Button OKBtn = new Button("OK");
	Button cancelBtn = new Button();
	Font comic9 = Font.font("Comic Sans MS", FontWeight.NORMAL, 9);
	Font comic11 = Font.font("Comic Sans MS", FontWeight.NORMAL, 11);
	Font comic13b = Font.font("Comic Sans MS", FontWeight.BOLD, 13);
	Cursor hand = Cursor.HAND;
	Card card;
	String[] dlist;
	String tipText = "Click to choose";
	/**
	 * Working values for converting between G.volume in decibels and the slider's 0..100
	 * percentage.
	 */
	double volume, gain;
	float dB;	
	/**
	 * lang is the language currently shown in this window, 0 or 1. slang holds the language from
	 * the last setup call, so OK and Cancel can tell whether it changed.
	 */
	int lang, slang;

	public DialogSettings(MainPane m) {
		super(StageStyle.UTILITY);
		M = m;
		G = M.G;
		B = M.B;
		T = M.T;
		stage = this;
		try {
			init();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() throws Exception{
		setTitle(T.get(3));
		Scene scene = new Scene(pane, wSize.width, wSize.height);
		scene.getStylesheets().add(this.getClass().
				getResource("application.css").toExternalForm());
		pane.setStyle("-fx-background-color: #d3b0ac");
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);
		
// Language
		
		optionPane.setPrefSize(235, 160);
		optionPane.relocate(14, 18);
		optionPane.getStyleClass().add("setupPane");
		pane.getChildren().add(optionPane);
		oTxt = new Text(T.get(26));
		oTxt.relocate(8, 3);
		oTxt.setFont(comic13b);
		optionPane.getChildren().add(oTxt);
		txt1 = new Text(T.get(27));
		txt1.relocate(12, 29);
		txt1.setFont(comic11);
		optionPane.getChildren().add(txt1);
		radioe.relocate(80,29);
		radioe.setFont(comic11);
		radioe.setCursor(Cursor.HAND);
		radioe.setToggleGroup(tg);
		// Both language radios share this id. In a ToggleGroup a radio fires ACTION only when it
		// becomes selected, so each event is a switch and langPressed simply flips lang.
		radioe.setId("LANG");
		radioe.addEventFilter(ActionEvent.ACTION, actionHandler);
		optionPane.getChildren().add(radioe);
		
		radios.relocate(145,29);
		radios.setFont(comic11);
		radios.setCursor(Cursor.HAND);
		radios.setToggleGroup(tg);
		radios.setId("LANG");
		radios.addEventFilter(ActionEvent.ACTION, actionHandler);
		optionPane.getChildren().add(radios);

// Aces	
		
		check1 = new CheckBox(T.get(28));
		check1.relocate(13, 56);
		check1.setFont(comic11);
		check1.setCursor(hand);
		optionPane.getChildren().add(check1);
		
// Auto Dump
		
		check2 = new CheckBox(T.get(29));
		check2.relocate(13, 80);
		check2.setFont(comic11);
		check2.setCursor(hand);
		optionPane.getChildren().add(check2);
		
// # Prev

		txt2 = new Text(T.get(30));
		txt2.relocate(13, 107);
		txt2.setFont(comic11);
		optionPane.getChildren().add(txt2);
		
		radio1.relocate(40, 129);
		radio1.setFont(comic11);
		radio1.setCursor(hand);
		radio1.setToggleGroup(tgf);
		optionPane.getChildren().add(radio1);
		
		radio2.relocate(80, 129);
		radio2.setFont(comic11);
		radio2.setCursor(hand);
		radio2.setToggleGroup(tgf);
		optionPane.getChildren().add(radio2);
		
		radio3.relocate(120, 129);
		radio3.setFont(comic11);
		radio3.setCursor(hand);
		radio3.setToggleGroup(tgf);
		optionPane.getChildren().add(radio3);
		
// Volume

		soundPane.setPrefSize(235, 105);
		soundPane.relocate(14, 195);
		soundPane.getStyleClass().add("setupPane");
		pane.getChildren().add(soundPane);
		sTxt = new Text(T.get(31));
		sTxt.relocate(8, 3);
		sTxt.setFont(comic13b);
		soundPane.getChildren().add(sTxt);

		soundCheck = new CheckBox(T.get(32));
		soundCheck.relocate(13, 34);
		soundCheck.setFont(comic11);
		// Starts from G.soundsw; the SOUND action keeps G.soundsw, the slider and the Test button
		// in step with the box.
		soundCheck.setSelected(G.soundsw);
		soundCheck.setCursor(M.hand);
		soundCheck.setId("SOUND");
		soundCheck.addEventFilter(ActionEvent.ACTION, actionHandler);
		soundPane.getChildren().add(soundCheck);
		
		testBtn.setPrefWidth(50);
		testBtn.relocate(150, 31);
		testBtn.setCursor(hand);
		testBtn.setFont(comic11);
		testBtn.setId("TEST");
		testBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		soundPane.getChildren().add(testBtn);
		
		slider.relocate(10,70);
		slider.setPrefWidth(210);
		slider.setShowTickMarks(true);
		slider.setMajorTickUnit(25);
		slider.setMinorTickCount(5);
		// The volume is read only on mouse release, through setVolume, not at each step while
		// dragging.
		slider.addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
		slider.setId("VOL");
		slider.setCursor(M.hand);
		soundPane.getChildren().add(slider);
		
		// Convert the stored decibel value to a slider percentage
		dB = G.volume;	
		// This reverses setVolume: gain = 10^(dB/20), computed as exp(dB/20 * ln 10), then shown
		// as a percentage. Example: -6 dB gives -0.3 * 2.3026 = -0.691, exp gives 0.501, and the
		// slider sits at about 50.
		dB /= 20.0;
		dB *= Math.log(10.0);
		gain = Math.exp(dB);
		volume = gain * 100;
		slider.setValue(volume);
		// When sound is off, the volume slider and the Test button start disabled.
		slider.setDisable(!soundCheck.isSelected());
    	testBtn.setDisable(!soundCheck.isSelected());
    	
// Deck and Back
    	
		deckPane.setMinSize(170, 130);
		deckPane.relocate(264, 18);
		deckPane.getStyleClass().add("setupPane");
		pane.getChildren().add(deckPane);
		dTxt = new Text(T.get(33));
		dTxt.relocate(8, 3);
		dTxt.setFont(comic13b);
		deckPane.getChildren().add(dTxt);
		getDeckInUse();
		deckImg.relocate(20, 35);
		deckImg.setPreserveRatio(true);
		deckImg.setFitHeight(82);
		deckImg.setId("DECK");
		deckImg.setCursor(hand);
		deckImg.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		deckPane.getChildren().add(deckImg);
		backImg.relocate(95, 35);
		backImg.setPreserveRatio(true);
		backImg.setFitHeight(82);
		backImg.setId("BACK");
		backImg.setCursor(hand);
		backImg.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		deckPane.getChildren().add(backImg);
		
// Background
		
		bgPane.setMinSize(170, 135);
		bgPane.relocate(264, 165);
		bgPane.getStyleClass().add("setupPane");
		pane.getChildren().add(bgPane);
		bTxt = new Text(T.get(34));
		bTxt.setFont(comic13b);
		bTxt.relocate(8, 3);
		bgPane.getChildren().add(bTxt);
		// The thumbnail is the entry of M.bgList at index G.bgnr, so G.bgnr must be a valid index
		// there.
		bgImg = new ImageView(M.bgList.get(G.bgnr));
		bgImg.relocate(20, 30);
		bgImg.setCursor(hand);
		bgImg.setId("BG");
		Tooltip.install(bgImg, new Tooltip(tipText));		
		bgImg.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		bgPane.getChildren().add(bgImg);
		
// OKBtn
		
		OKBtn.setPrefWidth(55);
		OKBtn.relocate(155, 310);
		OKBtn.setCursor(hand);
		OKBtn.setFont(comic11);
		OKBtn.setId("OK");
		OKBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(OKBtn);
		
// cancelBtn
		
		cancelBtn.setText(T.get(19));
		cancelBtn.setPrefWidth(65);
		cancelBtn.relocate(235, 310);
		cancelBtn.setCursor(hand);
		cancelBtn.setFont(comic11);
		cancelBtn.setId("cancel");
		cancelBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(cancelBtn);
	}

	public void setup() {
		setX(M.stage.getX() + 390);
		setY(M.stage.getY() + 250);
		lang = G.lang;
		slang = lang;
		// Any lang other than 0 selects the second radio.
		if(lang == 0) radioe.setSelected(true);
		else radios.setSelected(true);
		check1.setSelected(G.mark1sw);		// the settings in force, not edits that Cancel dropped
		check2.setSelected(G.autoDump);
		// An nPrev outside 1..3 leaves the radios as they were.
		switch(G.nPrev) {
		case 1: radio1.setSelected(true); break;
		case 2: radio2.setSelected(true); break;
		case 3: radio3.setSelected(true); break;
		}
	}	
	
	/**
	 * Shows the card at index 24 of G.origdeck as a sample of the current deck face, next to
	 * G.backside; origdeck must hold at least 25 cards.
	 */
	public void getDeckInUse() {
		Card card = G.origdeck.get(24);
		deckImg.setImage(card.icon);
		backImg.setImage(G.backside);		
	}
	
	/**
	 * Creates the deck chooser on first use and keeps it for later calls. setup refreshes it each
	 * time, and showAndWait blocks until the chooser closes.
	 */
	public void chooseDeck() {
		if(deckDlg == null) {
			deckDlg = new DeckChooser(this);
		}
		deckDlg.setup();
		deckDlg.showAndWait();
	}
	
	/**
	 * Same lazy create-and-reuse steps as chooseDeck, for the card back.
	 */
	public void chooseBack() {
		if(backDlg == null) {
			backDlg = new BackChooser(this);
		}
		backDlg.setup();
		backDlg.showAndWait();
	}
	
	/**
	 * Same lazy create-and-reuse steps as chooseDeck, for the table background.
	 */
	public void chooseBg() {
		if(bgDlg == null) {
			bgDlg = new BgChooser(this);
		}
		bgDlg.setup();
		bgDlg.showAndWait();
	}

	// Convert the slider percentage to decibels
	public void setVolume() {
		// Maps the slider value to decibels as 20 * log10(value / 100) and stores it in G.volume
		// at once. Example: 50 gives gain 0.5 and about -6.02 dB, and 100 gives 0 dB. A value of 0
		// makes Math.log return negative infinity, so G.volume becomes negative infinity.
		volume = slider.getValue();
		gain = volume / 100;
		dB = (float)((Math.log(gain) / Math.log(10.0)) * 20.0f);
		G.volume = dB;
	}
	
	/**
	 * Flips between the two languages, switches T to the new one, and relabels every text in this
	 * window and in each chooser created so far. Cancel also uses this as its undo step, since a
	 * second flip restores the first language.
	 */
	public void langPressed() {
		if(lang == 0) lang = 1;
		else lang = 0;
		T.setLang(lang);
		setTitle(T.get(3));
		oTxt.setText(T.get(26));
		txt1.setText(T.get(27));
		check1.setText(T.get(28));		
		check2.setText(T.get(29));		
		txt2.setText(T.get(30));		
		sTxt.setText(T.get(31));		
		soundCheck.setText(T.get(32));		
		dTxt.setText(T.get(33));		
		bTxt.setText(T.get(34));	
		cancelBtn.setText(T.get(19));
		if(deckDlg != null) {
			deckDlg.setTitle(T.get(33));
			deckDlg.header.setText(T.get(35));
			deckDlg.cancelBtn.setText(T.get(19));
		}
		if(backDlg != null) {
			backDlg.setTitle(T.get(36));
			backDlg.header.setText(T.get(37));
			backDlg.cancelBtn.setText(T.get(19));
		}
		if(bgDlg != null) {
			bgDlg.setTitle(T.get(34));
			bgDlg.header.setText(T.get(38));
			bgDlg.txt1.setText(T.get(39));
			bgDlg.closeButton.setText(T.get(40));
		}
	}
	
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
        public void handle(MouseEvent e) {
            Node source = (Node) e.getSource();
            String id = source.getId();
            switch(id) {              
            case "OK": 	
            	// These options reach G only here. The Dump button is hidden whenever dumping is
            	// automatic.
            	G.mark1sw = check1.isSelected();
            	G.soundsw = soundCheck.isSelected();
            	G.autoDump = check2.isSelected();
            	B.btnDump.setVisible(!G.autoDump);
            	// If none of the three radios is selected, the count falls back to 3.
            	if(radio1.isSelected()) G.nPrev = 1;
            	else if(radio2.isSelected()) G.nPrev = 2;
            	else G.nPrev = 3;
            	// The board is told to change language only when the choice differs from the one
            	// recorded at setup.
            	if(lang != slang) B.changeLang(lang);
            	stage.hide();
            	break;
            case "cancel": 
            	// Since there are only two languages, one more flip brings T and the labels back
            	// to slang.
            	if(lang != slang) langPressed();
            	stage.hide();
            	break;
            case "DECK": chooseDeck(); break;
            case "BACK": chooseBack(); break;
            case "BG": 	 chooseBg(); break;
            case "TEST": G.playSound(Game.S_TEST, false); break;
            	}
		}
	};
	
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();
			switch(id) {
			case "VOL" : setVolume(); break;
			} 
		}
	};

	EventHandler<ActionEvent> actionHandler = new EventHandler<ActionEvent>() {
		public void handle(ActionEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();
			switch(id) {
			case "LANG" : langPressed(); break;
			// Turning sound on or off enables or disables the slider and the Test button and sets
			// G.soundsw at once, before OK or Cancel is pressed.
			case "SOUND" : slider.setDisable(!soundCheck.isSelected());
						  testBtn.setDisable(!soundCheck.isSelected());
						  G.soundsw = soundCheck.isSelected();
						  break;
			}
		}
	};
}
