package application;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

import application.MainPane.SoundPlayer;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.util.Duration;

public class Game {
	// program-wide cards control
	MainPane M;
	BoardPane B;
	Texts T;
	final static String javaVersion = System.getProperty("java.version");
	final static String VERSION = "1.5.2";
	final static String DATE = "Feb 2024";	
	final static int NOT_STARTED = 0;
	final static int PLAYING = 1;
	final static int LOSS = 2;
	final static int WIN = 3;
	final static int QUIT = 4;
	final static int GAMEOVER = 9;
	final static char BLACK = 'B';
	final static char RED = 'R';
	/**
	 * WHITE in lastcc marks an empty column.
	 */
	final static char WHITE = 'W';
	int game_state = NOT_STARTED;	
	
	final static String cfgFileName = "CanfieldFX.cfg";	
// config data
	final static String gameFileName = "CanfieldFX.game";
	ArrayList<Card> origdeck = new ArrayList<>();
	ArrayList<Card> deck = new ArrayList<>();
	ArrayList<Card> bank = new ArrayList<>();
	ArrayList<Card> preview = new ArrayList<>();
	ArrayList<ArrayList<Card>> dump = new ArrayList<>();
	ArrayList<ArrayList<Card>> cols = new ArrayList<>();
	ArrayList<Card> reserv = new ArrayList<>();
	ArrayList<Card> draglist = new ArrayList<>();
	// these are set and or changed in init and from config file
	public String deckName = "deck_01";
	public String backName = "B00";
	ArrayList<Image> fronts = new ArrayList<>();
	Image backside;
	char [] cardsuit = {							// character codes for card suits
		'H', 'S', 'C', 'D'
	};						
	String [] cardvalue = {							// two-digit numbers for card values
		"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13"
	};
	/**
	 * Indexed by card value; entry 0 is not a card.
	 */
	String [] cardname = {
		"-", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	// timers
	Timeline dealTimer;
	Timeline restartTimer;
	Timeline prevTimer;
	Timeline reservTimer;
	Timeline dumpTimer;
	Timeline eTimer;
	Timeline goTimer;
	Timeline mTimer;
	Timeline moveCollTimer;
	
	Random rand = new Random();
	Boolean javaShuffle = false;
	int gamenr;
	File gameFile;
	boolean restart = false;
	int save_s;
	int save_et;
	int cardnr;
	int dealcount;
	int dealcol;
	int bgnr = -1;
	int newbgnr = 7;
	int lang = 0;
	boolean soundsw = true;
	boolean mark1sw = true;
	boolean autoDump = true;
	int nPrev = 3;
	boolean config1 = true;
	/**
	 * Top card color and value per column, refreshed by checkAllColumns; WHITE and 0 for an empty
	 * column. Only indexes 0 to 3 are used.
	 */
	char [] lastcc = new char[8];
	int [] lastcv = new int[8];
	int dumpVal1;
	int dragCol;
	int dropCol;
	char dragHeap;
	/**
	 * Cards not yet on the dump: 52 at the start, and 0 means the game is won.
	 */
	int cardsLeft;
	boolean navigating = false;
	int lastScore = 0;
	int highScore = 0;
	int wins = 0;
	int losses = 0;
	int winStreak = 0;
	int lossStreak = 0;
	int currStreak = 0;
	String wlTrend = "";
	int startScore = 1000;
	int score;
	int elapsedTime;
	boolean newHigh;
	Card dCard;
	int dCount;
	Point dP;
	ArrayList<Card> cardsToDeal = new ArrayList<>();
	char [] dumpSuit = {							// character codes for dump card suits
		'H', 'S', 'C', 'D'
	};                        					
	/**
	 * The next value each dump pile accepts, indexed like cardsuit; 0 before a deal. It counts up
	 * from the dealt base value and wraps from 13 to 1. With a base of 5, a pile takes 5 to 13 and
	 * then 1 to 4.
	 */
	int [] dumpValue = new int[4];
	ArrayList<Card> toDump = new ArrayList<>();
	int stepCount = 0;
	int stepMax = 5;
	int ddistX;
	int ddistY;
	Boolean checkSw = false;
	Card rCard;
	int rCount;
	Point rP;
	Card mCard;
	/**
	 * mCard and mCount are shared by prevTiming, moveTiming, restartTiming and moveCollTiming, so
	 * only one of these may run at a time.
	 */
	int mCount;
	Point mP;
	ArrayList<Card> cardsToMove = new ArrayList<>();
	boolean spreadSw = false;
	SoundPlayer sound;
	Thread sthread;
	float volume = -16.5f;
	// sound types - corresponding to sound files in directory res/sounds
	final static int S_TEST = 0;	
	final static int S_SHUFFLE = 1;
	final static int S_DEAL = 2;
	final static int S_CARD = 3;
	final static int S_DUMP = 4;
	final static int S_ATTENTION = 5;
	final static int S_WIN = 6;
	final static int S_LOSS = 7;
	final static int S_LOSSMORE = 8;
	final static int S_LOAD = 9;
	/**
	 * Indexed by the S_ constants above, so the order must match.
	 */
	final String [] sTypes = 
	{ "T", "S", "D", "C", "dump", "A", "W", "L0", "LM", "load" };
	// arrays of class Move used for UnDo/ReDo function
	ArrayList<Move> moveList = new ArrayList<>();
	int moveNr;
	Move lastMove;
	int markNr;
	
	Boolean testsw = false;
	// ======================= methods =======================
	
	public Game(MainPane m) {		                       // constructor
		M = m;
		T = M.T;
		testsw = M.testSw;
		// Settings are written on every JVM exit, including a normal close.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				endCleanup();
		    }
		});
		// create empty dump and card columns
		for (int i=0; i<4; i++) { 
			ArrayList<Card> cards = new ArrayList<>();
			dump.add(cards);
			cards = new ArrayList<>();
			cols.add(cards);
		}
	    // create timelines
		dealTimer = new Timeline(new KeyFrame(
				Duration.millis(15), dealTiming));
		dealTimer.setCycleCount(Timeline.INDEFINITE);
		
		restartTimer = new Timeline(new KeyFrame(
				Duration.millis(60), restartTiming));
		restartTimer.setCycleCount(Timeline.INDEFINITE);
		restartTimer.setDelay(Duration.millis(700));
		
		reservTimer = new Timeline(new KeyFrame(
				Duration.millis(50), reservTiming));
		reservTimer.setCycleCount(Timeline.INDEFINITE);
		reservTimer.setDelay(Duration.millis(300));
		
		prevTimer = new Timeline(new KeyFrame(
				Duration.millis(50), prevTiming));
		prevTimer.setCycleCount(Timeline.INDEFINITE);
		prevTimer.setDelay(Duration.millis(100));
		
		dumpTimer = new Timeline(new KeyFrame(
				Duration.millis(20), dumpTiming));
		dumpTimer.setCycleCount(Timeline.INDEFINITE);
		
		eTimer = new Timeline(new KeyFrame(
			    Duration.millis(1000), elapsedTiming));
		eTimer.setCycleCount(Timeline.INDEFINITE);
		
		goTimer = new Timeline(new KeyFrame(
			    Duration.millis(300), gameoverTiming));
		goTimer.setCycleCount(Timeline.INDEFINITE);
		
		mTimer = new Timeline(new KeyFrame(
				Duration.millis(20), moveTiming));
		mTimer.setCycleCount(Timeline.INDEFINITE);
		
		moveCollTimer = new Timeline(new KeyFrame(
				Duration.millis(60), moveCollTiming));
		moveCollTimer.setCycleCount(Timeline.INDEFINITE);
		// read config
		readConfig();
		T.setLang(lang);
		// load card and back images
		loadCardImages();
		loadBackImage();
		// create sound player based in directory mentioned
		sound = M.new SoundPlayer(M.slib, sTypes);
	}
	
	public void loadCardImages() {                      // load card images
		fronts.clear();
		for (int i=0; i<4; i++) {
			for (int j=0; j<13; j++) {
				// fronts is filled suit by suit in cardsuit order, so a card's image sits at suit
				// * 13 + value - 1; S05 is at 1*13 + 4 = 17.
				String filename = "file:res/" + deckName + "/" +
						cardsuit[i] + cardvalue[j] + ".png";
				Image icon = new Image(filename);
				fronts.add(icon);
			}
		}
	}
	
	public void loadBackImage() {                       // load card back image
		String filename = "file:res/backs/" + backName + ".png";
		backside = new Image(filename);
	}
	
	public void readConfig() {                          // read config file data
		BufferedReader in;		
		// A missing file keeps all defaults. Lines are read in the order writeConfig writes them.
		// Any read or parse error stops reading, keeps the fields already read and resets high
		// score, wins, losses and streaks.
		try {
			in = new BufferedReader(new FileReader(cfgFileName));		
		} catch (FileNotFoundException ex) {
			return;
		}
		try {
			// At end of file readLine gives null; parseInt then throws and the catch below runs.
			lang = Integer.parseInt(in.readLine());             // language
			String line = in.readLine();
			String [] parts = line.split(";");       // high & current score data
			// The statistics line is used only with exactly 7 fields; otherwise the current values
			// stay.
			if (parts.length == 7) {
			lastScore = Integer.parseInt(parts[0]);
			highScore = Integer.parseInt(parts[1]);
			wins = Integer.parseInt(parts[2]);
			losses = Integer.parseInt(parts[3]);
			winStreak = Integer.parseInt(parts[4]);
			lossStreak = Integer.parseInt(parts[5]);
			currStreak = Integer.parseInt(parts[6]);
			}
			if (Integer.parseInt(in.readLine()) == 0) {         // sound switch
				soundsw = false;
			}
			volume = Float.parseFloat(in.readLine());           // sound volume
			// writeConfig stores bgnr on this line; it is read back into newbgnr.
			newbgnr = Integer.parseInt(in.readLine());
			if (Integer.parseInt(in.readLine()) == 0) {         // show markers
				mark1sw = false;
			} 
			nPrev = Integer.parseInt(in.readLine());            // no of preview cards
			if (Integer.parseInt(in.readLine()) == 0) {
				config1 = false;
			}
			if (Integer.parseInt(in.readLine()) == 0) {         // auto dump switch
				autoDump = false;
			}
			deckName = Objects.requireNonNull(in.readLine());  // a missing line leaves the default deck and back
			backName = Objects.requireNonNull(in.readLine());
			line = in.readLine();                               // stage position on desktop
			parts = line.split(",");
			// The position is applied only for an "x,y" line.
			if (parts.length == 2) {
				M.wPos.x = Integer.parseInt(parts[0]);
				M.wPos.y = Integer.parseInt(parts[1]);
			}
			wlTrend = in.readLine();
			in.close();                         // close input data stream
		} catch (IOException | RuntimeException ex) {
			try {
				in.close();                     // the file is not held open after a failed read
			} catch (IOException cex) {
			}
			System.out.println("Cannot read config file");
			M.showMessage("Cannot read config file!");
			highScore = 0;
			wins = 0;
			losses = 0;
			winStreak = 0;
			lossStreak = 0;
			currStreak = 0;
		}
	}
	
	public void writeConfig() {                         // write config file
		// Also runs from the shutdown hook through endCleanup. The stage position is taken at
		// write time.
		File file = new File (cfgFileName);
		M.wPos.x = (int)M.stage.getX();
		M.wPos.y = (int)M.stage.getY();
		try {
			PrintWriter out = new PrintWriter(file);
			out.println(Integer.toString(lang));
			out.println(String.format("%d;%d;%d;%d;%d;%d;%d", lastScore, 
					highScore, wins, losses, winStreak, lossStreak, currStreak));
			if (soundsw) {
				out.println("1");
			} else {
				out.println("0");
			}
			out.println(Float.toString(volume));
			out.println(Integer.toString(bgnr));
			if (mark1sw) {
				out.println("1");
			} else {
				out.println("0");
			}
			out.println(Integer.toString(nPrev));
			if (config1) {
				out.println("1");
			} else {
				out.println("0");
			}
			if (autoDump) {
				out.println("1");
			} else {
				out.println("0");
			}
			out.println(deckName);
			out.println(backName);
			out.println("" + M.wPos.x + "," + M.wPos.y);
			out.println(wlTrend);
			out.close();
		} catch (IOException ex) {
			M.showMessage("Cannot write saved settings file!");
		}
	}
	
	public void checkSaved() {                          // check for saved game file
		gameFile = new File(gameFileName);
		if (gameFile.exists()) {
			restart = true;
		}
	}
	
	public void loadGame() {
	    BufferedReader in = null;
	    M.showMessage(T.get(20));
	    
		// Reads what saveGame wrote. Every heap line starts with a tag field (B, P, R, a column or
		// a suit index), so card numbers start at index 1: "B;12;40" holds two cards and a bare
		// "B" none. Card numbers index origdeck. initGame must have set cardsLeft to 52 and moveNr
		// to -1.
		try {
		    in = new BufferedReader(new FileReader(gameFile));
		    gamenr = Integer.parseInt(in.readLine());
		    save_s = Integer.parseInt(in.readLine());
		    save_et = Integer.parseInt(in.readLine());
		    dumpVal1 = Integer.parseInt(in.readLine());
			String line = in.readLine();
			String [] parts = line.split(";");
			// set cards for bank
			for (int i=1; i<parts.length; i++) {
				int nr = Integer.parseInt(parts[i]);
				Card card = origdeck.get(nr);
				bank.add(card);
				card.heap = 'B';
				card.moveable = false;
				card.pto.x = B.bankX;
				card.pto.y = B.bankY;
				card.toFront();
				card.setCursor(M.hand);
				cardsToMove.add(card);
			}
		    // set cards for preview
			line = in.readLine();
			parts = line.split(";");
			for (int i=1; i<parts.length; i++) {
				int nr = Integer.parseInt(parts[i]);
				Card card = origdeck.get(nr);
				preview.add(card);
				card.heap = 'P';
				card.moveable = false;
				card.pto.x = B.prevX;
				card.pto.y = B.bankY;
				card.toFront();
				card.turn(true, true);
				cardsToMove.add(card);
			}
		    // set cards for reservoir
			line = in.readLine();
			parts = line.split(";");
			for (int i=1; i<parts.length; i++) {
				int nr = Integer.parseInt(parts[i]);
				Card card = origdeck.get(nr);
				reserv.add(card);
				card.heap = 'R';
				card.moveable = false;
				int row = i - 1;
				card.pto.x = B.resX;
				card.pto.y = B.resdY * row + B.colY;
				card.toFront();
				cardsToMove.add(card);
			}
			// set cards for the card columns
			for (int col=0; col<4; col++) {
				ArrayList<Card> cards = cols.get(col);
				line = in.readLine();
				parts = line.split(";");
				for (int i=1; i<parts.length; i++) {
					int nr = Integer.parseInt(parts[i]);
					Card card = origdeck.get(nr);
					cards.add(card);
					card.heap = 'C';
					card.col = col;
					card.turn(true, true);
					int row = i - 1;
					card.pto.x = B.dX * col + B.colX;
					card.pto.y = B.dY * row + B.colY;
					card.toFront();
					cardsToMove.add(card);
				}
				B.checkColSpace(col, false);
			}
			// set cards in dump
			for (int suit=0; suit<4; suit++) {
				ArrayList<Card> cards = dump.get(suit);
				// An empty pile wants the base value from the deal.
				dumpValue[suit] = dumpVal1;
				line = in.readLine();
				parts = line.split(";");
				for (int i=1; i<parts.length; i++) {
					int nr = Integer.parseInt(parts[i]);
					Card card = origdeck.get(nr);
					cards.add(card);
					card.heap = 'D';
					// Each card already on the dump lowers cardsLeft from the 52 set by initGame.
					cardsLeft--;
					if (card.value == 13) {
						dumpValue[suit] = 1;
					} else {
						dumpValue[suit] = card.value + 1;
					}
					card.turn(true, true);
					card.pto.x = B.dumpdX * suit + B.dumpX;
					card.pto.y = B.bankY;
					card.toFront();
					cardsToMove.add(card);
				}
			}
			// UNDO/REDO function working lists
			line = in.readLine();
			parts = line.split(";");
			int n = Integer.parseInt(parts[0]);
			int savedMoveNr = Integer.parseInt(parts[1]);
			// Replaying addMove rebuilds the chain links, since each level 2 move links itself to
			// lastMove.
			for (int i=0; i<n; i++) {
				line = in.readLine();
				// Fields are split on ':' because cnr itself uses ';'.
				parts = line.split(":");
				char fromHeap = parts[0].charAt(0);
				char toHeap = parts[1].charAt(0);
				int fromCol = Integer.parseInt(parts[2]);
				int toCol = Integer.parseInt(parts[3]);
				int level = Integer.parseInt(parts[5]);
				lastMove = addMove(fromHeap, toHeap, fromCol, toCol, parts[4], level);
			}
			// moveNr is set back afterwards, so moves that had been undone stay available for
			// redo.
			moveNr = savedMoveNr;
			if (moveNr > -1) {
				lastMove = moveList.get(moveNr);
			}
			
			in.close();
			// The save is deleted after a successful load, so it is resumed only once.
			if (!gameFile.delete()) {
				System.out.println("Delete failed");
			}
			for (int i=0; i<4; i++) {
				B.dValues[i].setText(cardname[dumpVal1]);
			}
			score = save_s;
			elapsedTime = save_et;
			M.scorePanel.gamenr.setText(Integer.toString(gamenr));
			M.scorePanel.setAll();                      // saved cards left, score and time
			// restartTiming moves all cards together over 20 ticks and then calls restoreFix.
			mCount = 20;
			restartTimer.play();

		} catch (IOException | RuntimeException ex) {
			ex.printStackTrace();
			M.showMessage(T.get(21));
			try {
				if (in != null) in.close();
			} catch (IOException cex) {
			}
			gameFile.delete();                          // a save that cannot be read is not tried at every start
		}
	}
	
	public void saveGame() {                            // save game
		// The format loadGame reads: game number, score, elapsed seconds, base dump value. Then
		// one line each for bank, preview, reservoir, 4 columns and 4 dump piles, bottom card
		// first. Then "count;moveNr" and one line per move.
		try {
			File gameFile = new File(gameFileName);
			PrintWriter out = new PrintWriter(gameFile);
			out.println(gamenr);
			out.println(score);
			out.println(elapsedTime);
			out.println(dumpVal1);
		    String line = "B";
		    for (int i=0; i<bank.size(); i++) {
		    	Card card = bank.get(i);
		    	line += ";" + card.nr;
		    }
		    out.println(line);
		    line = "P";
		    for (int i=0; i<preview.size(); i++) {
		    	Card card = preview.get(i);
		    	line += ";" + card.nr;
		    }
		    out.println(line);
		    line = "R";
		    for (int i=0; i<reserv.size(); i++) {
		    	Card card = reserv.get(i);
		    	line += ";" + card.nr;
		    }
		    out.println(line);
		    for (int col=0; col<4; col++) {
		    	line = "" + col;
		    	ArrayList<Card> cards = cols.get(col);
		    	for (int row=0; row<cards.size(); row++) {
		    		Card card = cards.get(row);
		    		line += ";" + card.nr;
		    	}
		    	out.println(line);
		    }
		    for (int suit=0; suit<4; suit++) {
		    	line = "" + suit;
		    	ArrayList<Card> cards = dump.get(suit);
		    	for (int i=0; i<cards.size(); i++) {
		    		Card card = cards.get(i);
		    		line += ";" + card.nr;
		    	}
		    	out.println(line);
		    }
            // UNDO/REDO function workng lists
		    line = String.format("%d;%d",  moveList.size(), moveNr);
		    out.println(line);
		    // Writing removes the moves from moveList, so the in-memory undo list is empty after a
		    // save.
		    while (moveList.size() > 0) {
		    	Move m = moveList.remove(0);
		    	int level;
		    	// prev is stored as level 2 so that loading chains the move again.
		    	if (m.prev) {
		    		level = 2;
		    	} else {
		    		level = 1;
		    	}
		    	line = String.format("%c:%c:%d:%d:%s:%d",  m.fromHeap, m.toHeap,
		    			m.fromCol, m.toCol, m.cnr, level);
		    	out.println(line);
		    }
		    out.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			M.showMessage("Cannot write saved game file!");
		}
	}
	
	public void initGame() {                            // init game
		// The deck must be shuffled before boardInit fills the bank from it.
		shuffleDeck();
		// Set before loadGame, which subtracts the cards already on the dump.
		cardsLeft = 52;
		score = startScore;
		elapsedTime = 0;                                // a new game's clock starts at zero
		M.scorePanel.setTime();
		// loadGame replays the saved moves starting from -1.
		moveNr = -1;
		lastMove = null;
		moveList.clear();                               // no moves of an earlier game
		boardInit();
		game_state = NOT_STARTED;
		M.showMessage("");
		dealcount = 0;
		dealcol = 0;
		if (restart) {
			loadGame();
		} else {
			dealCards();
		}
	}
	
	public void shuffleDeck() {                         // shuffle deck
		deck.clear();
		if (!restart) {                                 // restart equals save game file existed
			rand.setSeed(System.currentTimeMillis());   // shuffle based on current millisecs
			// gamenr lies in 0 to 99999998.
			gamenr = rand.nextInt(99999999);
		}
		// Seeding with gamenr makes a game number always give the same deal for the same shuffle
		// branch.
		rand.setSeed(gamenr);                           // shuffle based on generated or read gamenr
		if (javaShuffle) {							    // example java way to shuffle deck
			cardnr = 0;
			while (cardnr < 52) {
				deck.add(origdeck.get(cardnr));
				cardnr++;
			}
			Collections.shuffle(deck, rand);

		} else {									    // example other way to shuffle deck
			ArrayList<Card> myDeck = new ArrayList<>();	
			cardnr = 0;
			while (cardnr < 52) {
				myDeck.add(origdeck.get(cardnr));
				cardnr++;
			}
			// Each step draws a random remaining card. For the same seed this gives a different
			// order than Collections.shuffle.
			while (myDeck.size() > 0) {
				int n = rand.nextInt(myDeck.size());
				deck.add(myDeck.remove(n));
			}
		}
		M.scorePanel.gamenr.setText(Integer.toString(gamenr));
	}

	public void boardInit() {
		for (int i=0; i<4; i++) {
			ArrayList<Card> cards = cols.get(i);			// empty card columns
			cards.clear();
			lastcc[i] = WHITE;								// set last card color in columns
			lastcv[i] = 0;									// set last card value in columns
			cards = dump.get(i);                            // empty dump
			cards.clear();
			dumpValue[i] = 0; 								// reset dump Values array
		    B.dValues[i].setVisible(true);
		}
		B.btnDump.setVisible(!autoDump);
		updateScore();
		if (mark1sw) {
			B.clearMarkers();
		}
		// empty cardlists
		bank.clear();
		preview.clear();
		reserv.clear();
			
		// For a restored game the bank stays empty; loadGame places each card from the save.
		if (!restart) {
			for (int i=0; i<52; i++) {
				Card c = deck.get(i);
				cardToBank(c);                           // add eacn card to bank
			}
		}
	}
	
	public void dealCards() {

		// Cards come off the end of the bank list, its top: 4 to the columns, 13 to the reservoir
		// and 1 to the dump, leaving 34 in the bank.
		for (int i=0; i<4; i++) {                       // deal 4 cards into columns
		    
			Card c = bank.remove(bank.size()-1);        // remove card from bank
			c.pto.x = B.dX * i + B.colX;
			c.pto.y = B.colY;
			c.col = i;
			c.heap = 'C';
			cardsToDeal.add(c);
		}
		
		for (int i=0; i<13; i++) {                      // deal 13 cards into reservoir
		    
			Card c = bank.remove(bank.size()-1);
			c.pto.x = B.resX;
			c.pto.y = B.resdY * i + B.colY;
			c.heap = 'R';
			cardsToDeal.add(c);
		}
		
		Card c = bank.remove(bank.size()-1);            // 1 more card to set dumpValue
		for (int i=0; i<4; i++) {
			// All four piles start at the value of this card, whatever its suit.
			dumpValue[i] = c.value;						// dump initialized
		}
		c.heap = 'D';
		c.pto.x = B.dumpdX * c.si + B.dumpX;
		c.pto.y = B.bankY;
		cardsToDeal.add(c);
		
		dealTimer.play();                               // deal timer moves and turns cards
	}
	
	public void restoreFix() {
		restart = false;
		game_state = PLAYING;
		M.newBtn.setVisible(false);
		M.quitBtn.setVisible(true);
		M.navPanel.setButtons();
		M.navPanel.setVisible(true);
		eTimer.play();
		B.adjustPreview('A');
		// loadGame does not turn the reservoir cards; the top one is turned face up here.
		int n = reserv.size();
		if (n > 0) {
			Card c = reserv.get(n-1);
			c.turn(true, false);
		}
		checkAll();
	}
	
	
	// card movement support functions; called as needed from timers and elsewhere
	public void cardToBank(Card c) {                    // sets all needed parameters for card c
		bank.add(c);
		c.heap = 'B';
		c.turn(false, false);
		c.moveable = false;
		c.setCursor(M.hand);
		c.pcc.x = B.bankX;
		c.pcc.y = B.bankY;
		c.relocate(c.pcc.x, c.pcc.y);
		c.toFront();
	}
	
	public void cardToPreview(Card c) {
		preview.add(c);
		c.heap = 'P';
		// col 99 marks a card outside the columns.
		c.col = 99;
		c.turn(true, false);
		c.moveable = false;
		c.setCursor(M.nohand);
		c.pcc.x = B.prevX;
		c.pcc.y = B.bankY;
		c.relocate(c.pcc.x, c.pcc.y);
		c.toFront();
		if (preview.size() > 1) {                       // the card below is covered again
			Card c1 = preview.get(preview.size()-2);
			c1.moveable = false;
			c1.setCursor(M.nohand);
		}
	}
	
	public void cardFromPreview(Card c) {
		preview.remove(c);
	}
	
	public void cardToDump(Card c) {
		ArrayList<Card> cards = dump.get(c.si);
		cards.add(c);
		// After a King the pile continues with the Ace.
		if (c.value == 13) {
			dumpValue[c.si] = 1;
		} else {
		    dumpValue[c.si] = c.value + 1;
		}
		c.turn(true, false);
		c.moveable = false;
		c.setCursor(M.nohand);
		c.pcc.x = c.si * B.dumpdX + B.dumpX;
		c.pcc.y = B.bankY;
		c.relocate(c.pcc.x, c.pcc.y);
		c.heap = 'D';
		c.toFront();
		cardsLeft--;
		updateScore();
	}
	
	public void cardFromDump(Card c) {
		ArrayList<Card> cards = dump.get(c.si);
		cards.remove(c);
		// Taking back a King leaves the pile wanting 13 again instead of 1. Otherwise the wanted
		// value drops by one, for example from 8 to 7 when a 7 is taken back.
		if (c.value == 13) {
			dumpValue[c.si] = 13;
		} else {
		    dumpValue[c.si]--;
		}
		cardsLeft++;
		updateScore();
	}
	
	public void cardToColumn(Card c) {
		// card.col must be set before the call. The card goes one row below the current top: y =
		// size * dYmod[col] + colY, computed before it is added.
		ArrayList<Card> cards = cols.get(c.col);
		c.heap = 'C';
		c.pcc.x = B.mx[c.col];
		c.pcc.y = cards.size() * B.dYmod[c.col] + B.colY;
		c.relocate(c.pcc.x, c.pcc.y);
		c.turn(true, false);
		c.toFront();
		cards.add(c);
	}
	
	public void cardFromColumn(Card c) {
		// card is not removed here; column cards are removed in sendToDump
	}
	
	public void cardToReserv(Card c) {
		reserv.add(c);
		c.heap = 'R';
		c.toFront();
		c.moveable = false;
		c.setCursor(M.nohand);
		c.turn(true, false);
		// Only the top reservoir card shows its face.
		if (reserv.size() > 1) {
			Card c1 = reserv.get(reserv.size()-2);
			c1.turn(false, false);
			c1.moveable = false;
			c1.setCursor(M.nohand);
		}
	}
	
	public void cardFromReserv(Card c) {
		reserv.remove(c);
		// The new top is turned face up.
		if (reserv.size() > 0) {
			Card c1 = reserv.get(reserv.size()-1);
			c1.turn(true, false);
		}
	}
	
    // support for preview card flipping
	public void flipPreview() {
		// Moves up to nPrev cards from the top of the bank, fewer when the bank runs low. The move
		// stores the card count as fromCol and the card numbers joined by ';'.
		int n = nPrev;
		String cnr = "";
		B.adjustPreview('1');
		while (bank.size() > 0 && n > 0) {
			Card card = bank.remove(bank.size()-1);
			card.pto.x = B.prevX;
			card.pto.y = B.bankY;
			cardsToMove.add(card);
			if (cnr != "") {
				cnr = cnr + ";";
			}
			cnr = cnr + card.nr;
			n--;
		}
		if (cardsToMove.size() > 0) {
			if (!navigating) {
				lastMove = addMove('B', 'P', cardsToMove.size(), 0, cnr, 1);
			}
			// Cleared so prevTiming starts with the first queued card.
			mCard = null;
			prevTimer.play();
		}
	}
	
	public void flipBank() {                            // flip preview cards back to bank
		Card c = null;
		if (game_state != PLAYING) {                    // not allowed at rest or after restore
			return;
		}
		if (bank.size() <= 0) {                         // allowed only when no more cards in bank
			if (preview.size() == 0) {                  // check for preview empty
				return;
			}
			if (!navigating) {
				lastMove = addMove('P', 'B', preview.size(), 66, "0", 1);   // toCol 66: redo leaves the preview to flipBank
			}
			// Popping the preview top first reverses the pile: the first card flipped ends on top
			// of the bank, so the next pass deals the cards in the same order.
			while (preview.size() > 0) {                // flip all preview cards back to bank
				c = preview.remove(preview.size()-1);
				cardToBank(c);
			}
			updateScore();                              // update number of cards left in game
			return;
		}
	}
	
	// fill from reservoir allowed only when one of the card columns empties
	// finds the first empty column and moves the top reservoir card there
	// fills only one column per call
	public boolean fillFromReserv() {                        
	    // The move is level 2, so it is chained to the move that emptied the column and is undone
	    // with it. Other empty columns are filled by the checkAll that reservTiming runs when this
	    // card lands.
	    boolean rc = false;
	    
		for (int i=0; i<4; i++) {
			ArrayList<Card> cards = cols.get(i);
			if (cards.size() == 0 && reserv.size() > 0) {
				rCard = reserv.get(reserv.size()-1);
				rCard.col = i;
				cardFromReserv(rCard);
				if (!navigating) {
					lastMove = addMove('R', 'C', 0, i, Integer.toString(rCard.nr), 2);
				}
				rCount = 5;
				reservTimer.play();
				rc = true;
				break;
			}
		}
		return rc;
	}
	
	// first tries fillFromReserv(), then dumps cards and checks all heaps for moves
	public void checkAll() {
		// While a column is being refilled the checks wait. reservTiming calls checkAll again when
		// the card lands.
		if (fillFromReserv()) {
		    return;
		}
		B.clearMarkers();
		// sendToDump may start dumpTimer, and its end calls checkAll again.
		if (autoDump) {
		    sendToDump();
		}
		if (cardsLeft == 0) {
			return;
		}
		if (testsw) {
			if (bank.size() > 0) {
				Card c = bank.get(bank.size() - 1);
				System.out.println(String.format("Bank size=%d top=%s\n", bank.size(), c.cval));
			} else {
				System.out.println("Bank empty\n");
			}
		}
		// Columns come first because checkPreview and checkReserv read the lastcc and lastcv they
		// set.
		checkAllColumns();
		checkPreview();
		checkReserv();
		checkDump();
	}
	
	public Boolean checkDump() {
		boolean rc = false;
		Card c = null;
		// check top card of each dump pile
		for (int i=0; i<4; i++) {
			ArrayList<Card> cards = dump.get(i);
			if (testsw) {
				System.out.println(String.format("dump%d size=%d dumpValue=%d", i, cards.size(), dumpValue[i]));
			}
			if (cards.size() == 0) {
				continue;
			}
			c = cards.get(cards.size()-1);		// last card in dump
			rc = findMove(c, 0, false);         // check if c has a move
			if (rc) {
				c.moveable = true;
				c.setCursor(M.hand);
			} else {
				c.moveable = false;
				c.setCursor(M.nohand);
			}
		}
		if (testsw) {
			System.out.println("Dump checked\n");
		}
		return rc;
	}
			
	public Boolean checkPreview() {                     // find if card on top of preview has a move
		boolean rc = false;
		if (preview.size() == 0) {                      // if none to check, exit with failue signal
			return false;
		}
		Card c = preview.get(preview.size()-1);         // set c to top card in preview
		if (testsw) {
			System.out.println(String.format("Preview size=%d top=%s\n", preview.size(), c.cval));
		}
		// An empty column takes any preview card.
		for (int i=0; i<4; i++) {                       // find if c can be moved to a card column
			ArrayList<Card> cards = cols.get(i);
			if (cards.size() == 0) {                    // empty card column
				rc = true;	    	
				
			} else if (c.value == 13) {
				if (lastcv[i] == 1 && c.color != lastcc[i]) {
					rc = true;
				}
			} else if (c.value == lastcv[i] - 1 && c.color != lastcc[i]) {
                rc = true;				
			}
		}
		if (c.value == dumpValue[c.si]) {               // check if c can be moved to dump
			rc = true;
		}
		if (rc) {                                       // if able to move
			c.moveable = true;
			c.setCursor(M.hand);
			if (mark1sw) {
				B.pMarker.setVisible(true);
			}
		}
		return rc;	
	}
	
	public Boolean checkReserv() {                      // find if card on top of reservoir has a move
		boolean rc = false;
		if (reserv.size() == 0) {                       // if none to check, exit with failure signal
			return false;
		}
		Card c = reserv.get(reserv.size()-1);
		if (testsw) {
			System.out.println(String.format("Reserv size=%d top=%s\n", reserv.size(), c.cval));
		}
		
		// Empty columns are not counted here, since fillFromReserv fills them before these checks
		// run.
		for (int i=0; i<4; i++) {                       // find if c can be moved to a card column
			if (c.value == 13) {
				if (lastcv[i] == 1 && c.color != lastcc[i]) {
					rc = true;
				}
			} else if (c.value == lastcv[i] - 1 && c.color != lastcc[i]) {
                rc = true;				
			}
		}
		if (c.value == dumpValue[c.si]) {               // check if c can be moved to dump
			rc = true;
		}
		
		if (rc) {                                       // if able to move
			c.moveable = true;
			c.setCursor(M.hand);
			if (mark1sw) {
				B.rMarker.setVisible(true);
			}
		}
		return rc;	
	}

	public boolean checkAllColumns() {
	    boolean gotMoves = false;

		// All four tops are recorded before any column is checked, because findMove for one column
		// reads the tops of the others.
		for (int i=0; i<4; i++) {
			ArrayList<Card> cards = cols.get(i);
			int n = cards.size();   		// number of cards in column
			if (n == 0) {           		// empty card column
				lastcc[i] = WHITE;    		// color reset to 'W', value to zero
				lastcv[i] = 0;			
			} else {
				Card card = cards.get(n-1); // pick top card 
				lastcc[i] = card.color;     // record last card color
				lastcv[i] = card.value;     // and last card value
			}
			if (testsw) {
				System.out.println(String.format("col=%d size=%d lastcc=%c lastcv=%02d", i, n, lastcc[i], lastcv[i]));
			}
		}
		for (int col=0; col<4; col++) {
			// Empty columns have no cards to check.
			if (lastcv[col] != 0) {
				boolean rc = checkColumn(col);
				gotMoves |= rc;
			}
		}
		if (testsw) {
			System.out.println("Columns checked\n");
		}
		return gotMoves;
	}
		
	// function still called just once for each column - not once for each card
	public Boolean checkColumn(int col) {               // check column for available moves
		// Marks every card findMove accepts as draggable, from the top of the column down. A
		// dragged card takes every card above it along (see createDragList).
		int row;
		ArrayList<Card> cards = cols.get(col);
		row = cards.size() - 1;                         // set row to nr of last row
		Boolean rc = false;
		while (row >= 0) {
			Card card = cards.get(row);
			if (findMove(card, row, false)) {
				card.moveable = true;
				card.setCursor(M.hand);
				rc = true;
			} else {
				card.moveable = false;
				card.setCursor(M.nohand);
			}
			row--;
		}
		while (row >= 0) {
			Card card = cards.get(row);
			card.moveable = false;
			card.setCursor(M.nohand);
			row--;
		}
		if (mark1sw && rc) {
			B.cMarkers[col].setVisible(true);
		}
		return rc;
	}
	
	// checks one card for a move: 
	// can it be moved to a card column except for the column it comes from
	// can it go directly to the dump
	public boolean findMove(Card card, int row, boolean mark) {
		// Reports whether the card could go to another column or to its dump pile. Columns are
		// judged by lastcc and lastcv, so checkAllColumns must refresh them first. The dump test
		// reads lastcv[card.col], so card.col must be 0 to 3 for any card not on the dump.
		boolean hasMove = false;
		boolean found;
		for (int col=0; col<4; col++) {
			if (card.heap == 'C' && card.col == col) {  // do not check the card's own column
				continue;
			}
			found = false;
			if (lastcc[col] == WHITE) {                   // process empty card column
			    found = true;
			} else if (card.value == lastcv[col] - 1 && card.color != lastcc[col]) {
			    found = true;
			} else if (card.value == 13  &&  lastcv[col] == 1 && card.color != lastcc[col]) {
			    found = true;
			}				
			if (found) {
				hasMove = true;
				if (mark1sw && mark) {
					B.dMarkers[col].setVisible(true);
				}
			}			    
		}
        if (card.heap != 'D') {
        	int col = card.col;
			// The dump is offered only if the card's value equals both its column's top value and
			// the value its pile wants next.
			if (card.value == (lastcv[col]) && card.value == dumpValue[card.si]) {
				hasMove = true;
			}
        }
		return hasMove;
	}
	
	//--------------------------------
	public void dcDump(Card card) {                     // send a single card to the dump
		Boolean success = false;
		draglist.clear();                               // nothing left from a refused double-click
		draglist.add(card);
		success = dropInDump();
		if (!success) {
			M.showMessage(T.get(22));
		}
	}
	
	public void sendToDump() {                          // finds  and moves cards to dump
		if (game_state != PLAYING) {                    // no action allowed if NOT playing
			return;
		}
		boolean found;
	    // Repeats until a whole pass finds nothing, since each dumped card can make room for
	    // another.
	    do {
	    	found = false;
			for (int col=0; col<4; col++) {
				ArrayList<Card> cards = cols.get(col);
				int row = cards.size();
				if (row == 0) {                         // no cards in column
					continue;
				}
				Card card = cards.get(row-1);
				// dumpValue advances when a card is queued, not when it lands. This lets the same
				// pass queue the next card of that suit, for example the 6 right after the 5.
				if (card.value == dumpValue[card.si]) { // check if move possible
					found = true;
					dumpValue[card.si] ++;              // adjust dumpValue in dump
					if (dumpValue[card.si] == 14) {
						dumpValue[card.si] = 1;
					}
					toDump.add(card);                   // add card to toDump list
					cards.remove(card);                 // remove card from its current column
					lastMove = addMove('C', 'D', col, card.si, Integer.toString(card.nr), 1);
				}
			}
			// check if top of preview can go to dump
			if (preview.size() > 0) {                   
				Card card = preview.get(preview.size()-1);
				if (card == null) {
					continue;
				}
				if (card.value == dumpValue[card.si]) { // check if move possible
					found = true;
					cardFromPreview(card);
					dumpValue[card.si]++;               // adjust dumpValue in dump
					if (dumpValue[card.si] == 14) {
						dumpValue[card.si] = 1;
					}
					toDump.add(card);
					// Preview and reservoir cards dumped before any move exists are not recorded;
					// column cards always are.
					if (moveNr >= 0) {
						lastMove = addMove('P', 'D', 0, card.si, Integer.toString(card.nr), 1);
					}
				}
			}
			// check if top of reservoir can go to dump
			if (reserv.size() > 0) {
				Card card = reserv.get(reserv.size()-1);
				if (card == null) {
					continue;
				}
				if (card.value == dumpValue[card.si]) { // check if move possible
					found = true;
					cardFromReserv(card);
					dumpValue[card.si]++;               // adjust dump value
					if (dumpValue[card.si] == 14) {
						dumpValue[card.si] = 1;
					}
					toDump.add(card);
					if (moveNr >= 0) {
						lastMove = addMove('R', 'D', 0, card.si, Integer.toString(card.nr), 1);
					}
				}
			}
	    } while (found);                                // until no more moves found go loop again
		if (toDump.size() > 0) {                        // start timer to transfer cards to dump
			// Cleared so dumpTiming starts with the first queued card.
			dCard = null;
		    dumpTimer.play();
		}
	}
	
	//-----------------------------------------
	// builds the list of cards being dragged
	public void createDragList(Card card) {
		// A column drag takes the card and every card above it; other heaps drag one card. pcs
		// keeps each start position so a refused drop can put the cards back.
		draglist.clear();
		if (dragHeap == 'C') {                      // get list of cards up to end if column or to drag card
			ArrayList<Card> cards = cols.get(dragCol);
			int i = cards.indexOf(card);
			// A card no longer in the column drags nothing.
			if (i < 0) {
				return;
			}
			while (i < cards.size()) {
				Card dc = cards.get(i);
			    dc.pcs.x = (int) dc.getLayoutX();       // current point start for dragging card
			    dc.pcs.y = (int) dc.getLayoutY();
				draglist.add(dc);
				dc.toFront();
				i++;
			}
		} else {
			card.pcs.x = (int) card.getLayoutX();
			card.pcs.y = (int) card.getLayoutY();
			draglist.add(card);
			card.toFront();
		}
	}
	
	//------------------------------------------------------
	public void dropCards(Point p) {                    // drop dragged cards at point p
		// p is in board pixels. The dump area is y 21 to 119, x 561 to 999; the column area is y
		// 191 to 679, x 546 to 998.
		Boolean success = false;
		if  (p.y > 20 && p.y < 120) {                   // check if at least dropped in dump area
			if (p.x > 560 && p.x < 1000) {
				success = dropInDump();
			}
		} else if (p.y > 190 && p.y < 680) {
			if (p.x > 545 && p.x < 999) {
				dropCol = Math.min((p.x - 545) / B.dX, 3);   // find column dropped, the last one up to its edge
				// The column is taken on B.droppable alone; no card rule is checked here.
				if (B.droppable[dropCol]) {
				    success = true;
                    dropInColumn();
                    checkAll();
				}
			}
				
		}
		if (!success) {
			while (draglist.size() > 0) {
				Card card = draglist.remove(0);
				card.pcc.x = card.pcs.x;                // move card back one by one
				card.pcc.y = card.pcs.y;
				card.relocate(card.pcc.x, card.pcc.y);
			}
			M.showMessage(T.get(22));
			checkAll();
		}
	}
	
	// called dropCards() and dcDump() to check and drop cards into dump
	// returns true if dumping succeeded
	private boolean dropInDump() {
		boolean rc = false;
		if (draglist.size() > 1) {                      // list must be single card - else bail out
			return rc;
		}
		Card c = draglist.get(0);
		// dumpValue advances at once, so a further drop or double-click made during the animation
		// is checked against the next value.
		if (c.value == dumpValue[c.si]) {               // possible to dump?
			// if yes 
			dumpValue[c.si]++;
			if (dumpValue[c.si] == 14) {
				dumpValue[c.si] = 1;
			}
			toDump.add(c);
			draglist.clear();
			// While the timer runs it takes this card from toDump after the current one. Clearing
			// dCard then would drop the card in flight before cardToDump.
			if (dumpTimer.getStatus() != Animation.Status.RUNNING) {
				dCard = null;
				dumpTimer.play();
			}
			switch (c.heap) {
			case 'C':                       // card from column
				ArrayList<Card> cards = cols.get(c.col);
				cards.remove(c);
				// set flag to check column space again when dumping ends
				checkSw = true;

				break;
			case 'P':
				preview.remove(c);
				break;
			case 'R':
				cardFromReserv(c);
				break;
			}
			// c.heap and c.col still name where the card came from, because cardToDump sets the
			// heap only when the card lands.
			lastMove = addMove(c.heap, 'D', c.col, c.si, Integer.toString(c.nr), 1);
			rc = true;            		
		}
		return rc;
	}
	
	// processes list of walked cards and drops those in the dropCol column
	// also updates card column positions as needed from dragging routine
	private void dropInColumn() {
		// A column drag removes the whole list from its column; from the dump, preview or
		// reservoir only one card moves. The move is recorded with dragHeap and dragCol as origin.
		String cnr = "";
		Card card = draglist.get(0);
		switch (card.heap) {
		case 'C':
			ArrayList<Card> cards = cols.get(dragCol);
			for (int i=0; i<draglist.size(); i++) {
				card = draglist.get(i);
				cards.remove(card);
			}
			B.checkColSpace(dragCol, true);
			break;
		case 'D':
			cardFromDump(card);
			break;
		case 'P':
			cardFromPreview(card);
			break;
		case 'R':
			cardFromReserv(card);
			break;
		}
		playSound(S_CARD, false);
		ArrayList<Card> cards = cols.get(dropCol);
		for (int i=0; i<draglist.size(); i++) {
			card = draglist.get(i);
			card.col = dropCol;
			cardToColumn(card);
			if (cnr != "") {
				cnr = cnr + ";";
			}
			cnr = cnr + card.nr;
		}
		B.checkColSpace(dropCol, true);
		lastMove = addMove(dragHeap, 'C', dragCol, dropCol, cnr, 1);
		draglist.clear();
        M.showMessage("");		
	}
	
	// score is based on mainly on cards moved and elapsed seconds
	// call after score relevant move
	public void updateScore() {
		// Integer math. With 10 cards dumped after 100 seconds: 1000 + 10*20 - 100/5 = 1180. Each
		// started 5 seconds costs one point only when completed.
		score = startScore
				+ (52 - cardsLeft)*20 - elapsedTime / 5;
		M.scorePanel.setScore();
	}
	
	// records the result of a finished game in the statistics
	public void recordState() {
	    // currStreak is positive during a run of wins and negative during a run of losses. A win
	    // after losses restarts it at 1, and a loss after wins at -1. lossStreak keeps the longest
	    // loss run as a positive number.
	    if (game_state == WIN) {
	    	wins++;
			wlTrend = wlTrend + "1";
			newHigh = false;
			if (score > highScore) {
				// No new-high flag when the earlier high score was 0.
				if (highScore > 0) {
				    newHigh = true;
				}
				highScore = score;
			}
			if (currStreak >= 0) {
				currStreak++;
			} else {
				currStreak = 1;
			}
			// check for new winning streak
			if (currStreak > winStreak) {
				winStreak = currStreak; 
			}
		} else {
			// A lost game enters the statistics with a score of 0.
			score = 0;
			losses++;
		    wlTrend = wlTrend + "0";
			if (currStreak <= 0) {
				currStreak--;
			} else {
				currStreak = -1;
			}
			// check for new losing streak
			if (0 - currStreak > lossStreak) {
				lossStreak = 0 - currStreak;
			}
		}
		// wlTrend keeps the last 100 results, one character each, oldest first.
		if (wlTrend.length() > 100) {
			wlTrend = wlTrend.substring(1);
		}
		lastScore = score;
	}
	
	public void playSound(int type, boolean wait) {
		if (soundsw) {
		    sthread = sound.play(type, wait, volume);
		}
	}
	
	public void collectCards() {                        // prepares movement of cards to bank
		for (int i=0; i<origdeck.size(); i++) {
			Card card = origdeck.get(i);
			card.pto.x = B.bankX;
			card.pto.y = B.bankY;
			card.turn(false, false);
			cardsToMove.add(card);
		}
		M.newBtn.setVisible(true);
		M.quitBtn.setVisible(false);
		mCount = 20;
		moveCollTimer.setDelay(Duration.millis(70));
		moveCollTimer.play();
   }

	public void listPiles() {
		String line = "\nBank size: " + bank.size();
		System.out.println(line);
		for (int i=0; i<bank.size(); i++) {
			Card c = bank.get(i);
			line = String.format("%s %c %d %b", c.cval, c.heap, c.col, c.moveable);
			System.out.println(line);
		}
		line = "\nPreview size: " + preview.size();
		System.out.println(line);
		for (int i=0; i<preview.size(); i++) {
			Card c = preview.get(i);
			line = String.format("%s %c %d %b", c.cval, c.heap, c.col, c.moveable);
			System.out.println(line);
		}
		line = "\nReserv size: " + reserv.size();
		System.out.println(line);
		for (int i=0; i<reserv.size(); i++) {
			Card c = reserv.get(i);
			line = String.format("%s %c %d %b", c.cval, c.heap, c.col, c.moveable);
			System.out.println(line);
		}
		System.out.println("\nColumns:");
		if (cols.size() > 0) {
			for (int col=0; col<4; col++) {
				line = String.format("  %d: lastcc=%c lastcv=%02d",
				col, lastcc[col], lastcv[col]);
				System.out.println(line);
				ArrayList<Card> cards = cols.get(col);
				if (cards.size() > 0) {
					for (int i=0; i<cards.size(); i++) {
						Card c = cards.get(i);
						if (c.turned) {
							line = String.format("     %s %c %b", c.cval, c.heap, c.moveable);
							System.out.println(line);
						}
					}
				} else {
					System.out.println("     empty");
				}
			}
		}
		line = String.format("\nDump values: %d %d %d %d", dumpValue[0], dumpValue[1],
				dumpValue[2], dumpValue[3]);
		System.out.println(line);
		for (int i=0; i<4; i++) {
			ArrayList<Card> cards = dump.get(i);
			if (cards.size() > 0) {
				Card c = cards.get(cards.size()-1);
				line = String.format("   %s %c %d %b", c.cval, c.heap, c.col, c.moveable);
				System.out.println(line);
			} else {
				System.out.println("   empty");
			}
		}
		System.out.println("-------------------------------\n");
	}
	
	public void testFunc2() {
	}
	
	public void endCleanup() {                          // call from program shutdown
		writeConfig();
	}

	// ------------- timers ----------
	EventHandler<ActionEvent> dealTiming = new EventHandler<ActionEvent>() {
		// Each tick moves the card 1/dCount of the remaining distance while dCount counts down
		// from 5 to 1. The card lands exactly on the fifth tick in equal steps: 100 px go as 20,
		// 20, 20, 20, 20.
		@Override
		public void handle(ActionEvent e) {        	 	// pick cards up in bank and dealt into piles
			if (dCard == null) {
				dCard = cardsToDeal.remove(0);
			    dCard.turn(true, false);
				dCard.toFront();
				dCount = 5;
				dP = dCard.pto;
			}
			dCard.pcc.x = dCard.pcc.x - (dCard.pcc.x - dP.x) / dCount;
			dCard.pcc.y = dCard.pcc.y - (dCard.pcc.y - dP.y) / dCount;
			dCard.relocate(dCard.pcc.x, dCard.pcc.y);
			dCount--;
			if (dCount == 0) {
				switch (dCard.heap) {
				case 'C':
					cardToColumn(dCard);
					playSound(S_CARD, false);
					break;
				case 'D':
					// The dealt dump card sets the base value shown over all four piles and saved
					// as dumpVal1.
					dumpVal1 = dCard.value;
					for (int i=0; i<4; i++) {
						B.dValues[i].setText(cardname[dumpVal1]);
					}
					cardToDump(dCard);
					playSound(S_CARD, false);
					break;
				case 'P':
					cardToPreview(dCard);
					playSound(S_CARD, false);
					break;
				case 'R':
					cardToReserv(dCard);
					playSound(S_CARD, false);
					break;
				}
				dCard = null;
				// The game counts as playing only once the last card is dealt.
				if (cardsToDeal.size() == 0) {
					dealTimer.stop();
					game_state = PLAYING;
					M.navPanel.setButtons();
					M.navPanel.setVisible(true);
					eTimer.play();                      // set timer going for elapsed time
					checkAll();
				}
			}
		}
	};
	
// restartTimer - timer used to move all cards of a loaded game to their positions
	EventHandler<ActionEvent> restartTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			// Paused while handling and replayed with a new delay so ticks never overlap. After
			// the first tick the delay is 80 ms.
			restartTimer.pause();
			// mCount 20 marks the first tick.
			if (mCount == 20) {
				playSound(S_SHUFFLE, false);
			}
			for (int i=0; i<cardsToMove.size(); i++) {
				mCard = cardsToMove.get(i);
			    mCard.pcc.x = mCard.pcc.x - (mCard.pcc.x - mCard.pto.x) / mCount;
			    mCard.pcc.y = mCard.pcc.y - (mCard.pcc.y - mCard.pto.y) / mCount;
			    mCard.relocate(mCard.pcc.x, mCard.pcc.y);
			}
			mCount--;
			if (mCount == 0) {
				restartTimer.stop();
				mCard = null;
				cardsToMove.clear();
				restoreFix();
			} else {
				restartTimer.setDelay(Duration.millis(80));
				restartTimer.play();
			}			
		}
	};
	// prevTimer to move cards up to preview
	EventHandler<ActionEvent> prevTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			if (mCard == null) {
				mCard = cardsToMove.remove(0);
				mCard.turn(true, false);
				mCard.moveable = false;
				mCard.setCursor(M.nohand);
				mCard.toFront();
				mCount = 5;
				mP = mCard.pto;
			}
			mCard.pcc.x = mCard.pcc.x - (mCard.pcc.x - mP.x) / mCount;
			mCard.pcc.y = mCard.pcc.y - (mCard.pcc.y - mP.y) / mCount;
			mCard.relocate(mCard.pcc.x, mCard.pcc.y);
			mCount--;
			if (mCount == 0) {
				mCard.heap = 'P';
				// Added to preview directly, not through cardToPreview. adjustPreview and checkAll
				// set movability once all cards are in.
				preview.add(mCard);
				playSound(S_CARD, false);
			    mCard = null;
				if (cardsToMove.size() == 0) {
					prevTimer.stop();
					B.adjustPreview('2');
					checkAll();
				}
			}
		}
	};
	
// reservTimer (timer for moving cards from reservoir into cardcolumn for a 2'ble case)
	EventHandler<ActionEvent> reservTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			// rCount 5 marks the first tick. The target is the top row of the card's column.
			if (rCount == 5) {
				rCard.toFront();
				rCard.pto.x = B.dX * rCard.col + B.colX; 
				rCard.pto.y = B.colY; 
				rP = rCard.pto;
			}
			rCard.pcc.x = rCard.pcc.x - (rCard.pcc.x - rP.x) / rCount;
			rCard.pcc.y = rCard.pcc.y - (rCard.pcc.y - rP.y) / rCount;
			rCard.relocate(rCard.pcc.x, rCard.pcc.y);
			rCount--;
			if (rCount == 0) {
				reservTimer.stop();
				playSound(S_CARD, false);
				cardToColumn(rCard);
				rCard = null;
				checkAll();
			}
		}
	};
	// dumpTimer - used to move cards from the card columns, the preview
	//         and the reservoir to the dump area
	EventHandler<ActionEvent> dumpTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			if (dCard == null) {
				playSound(S_DUMP, false);
				dCard = toDump.remove(0);
				dCard.pto.x = dCard.si * B.dumpdX + B.dumpX;
				dCard.toFront();
				// With more than 5 cards queued, each card takes 3 ticks instead of 5.
				if (toDump.size() > 5) {
					stepMax = 3;
				} else {
					stepMax = 5;
				}
				stepCount = stepMax;
			}
			dCard.pcc.x = dCard.pcc.x - (dCard.pcc.x - dCard.pto.x) / stepCount;
			// The dump row shares its y with the bank.
			dCard.pcc.y = dCard.pcc.y - (dCard.pcc.y - B.bankY) / stepCount;
			dCard.relocate(dCard.pcc.x, dCard.pcc.y);
			stepCount--;
			if (stepCount == 0) {
				cardToDump(dCard);
				dCard = null;
				if (toDump.size() == 0) {
					dumpTimer.stop();
					// All cards are on the dump: the game is won.
					if (cardsLeft == 0) {
						game_state = WIN;
						goTimer.play();
					} else {
						// checkSw is set when a column card was dumped by drag or double-click;
						// the column spacing is then recomputed.
						if (checkSw) {
							for (int col=0; col<4; col++) {
								B.checkColSpace(col, true);
							}
							checkSw = false;
						}
						checkAll();
					}
				}
			}
		}
	};
	// mTimer - moves cards one at a time to their target heap
	EventHandler<ActionEvent> moveTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			if (mCard == null) {                        // if no card moving, start up one
				mCard = cardsToMove.remove(0);          // mCard target in all loops here
				mCard.turn(true, true);
				mCard.toFront();
				mCount = 5;                             // cycles running
				mP = mCard.pto;
			}
			mCard.pcc.x = mCard.pcc.x - (mCard.pcc.x - mP.x) / mCount;
			mCard.pcc.y = mCard.pcc.y - (mCard.pcc.y - mP.y) / mCount;
			mCard.relocate(mCard.pcc.x, mCard.pcc.y);
			mCount--;
			if (mCount == 0) {
				switch (mCard.heap) {
				case 'B':
					cardToBank(mCard);
					playSound(S_CARD, false);
					break;
				case 'C':
					cardToColumn(mCard);
					playSound(S_CARD, false);
					break;
				case 'P':
					cardToPreview(mCard);
					playSound(S_CARD, false);
					break;
				}
			    mCard = null;
				if (cardsToMove.size() == 0) {
					mTimer.stop();
					checkAll();
				}
			}			
		}
	};
	// moveCollTimer - timer used for simultaneously collecting all cards
	EventHandler<ActionEvent> moveCollTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			moveCollTimer.pause();
			if (mCount == 20) {
				playSound(S_SHUFFLE, false);
			}
			for (int i=0; i<cardsToMove.size(); i++) {
				mCard = cardsToMove.get(i);
			    mCard.pcc.x = mCard.pcc.x - (mCard.pcc.x - mCard.pto.x) / mCount;
			    mCard.pcc.y = mCard.pcc.y - (mCard.pcc.y - mCard.pto.y) / mCount;
			    mCard.relocate(mCard.pcc.x, mCard.pcc.y);
			}
			mCount--;
			if (mCount == 0) {
				moveCollTimer.stop();
				cardsToMove.clear();
				if (spreadSw) {
					spreadSw = false;
					if (restart) {
						M.newGame();
					} else {
						M.newBtn.setVisible(true);
						M.showMessage(T.get(7));
					}
				} else if (game_state == WIN) {
					M.gameOver();
				}
			} else {
				moveCollTimer.setDelay(Duration.millis(80));
				moveCollTimer.play();
			}
		}
	};
	// eTimer - elapsed time timer
	EventHandler<ActionEvent> elapsedTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			elapsedTime++;
			M.scorePanel.setTime();
		}
	};
	
	// goTimer - timer handling end of game (win, loss or no more moves)
	// started by dumpTiming when all cards are dumped
	EventHandler<ActionEvent> gameoverTiming = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent e) {
			goTimer.stop();
			eTimer.stop();
			M.navPanel.setVisible(false);
			switch (game_state) {
			case PLAYING:
				// a 'no moves' state displayed here
				M.noMoves();
				break;
			case LOSS:
				M.gameOver();
				break;
			case WIN:
				M.gameOver();
				break;
			}	
		}
	};

	// addMove - called form dropping card and flipping preview pile
	//           class Move is used in working lists for UNDO/REDO function
	public Move addMove(char fromHeap, char toHeap, int fromCol, int toCol,
			String cnr, int level) {
		Move move;
		// moveNr points at the last applied move. Adding a move drops every move after it, so
		// after an undo a new move ends all redo.
		moveNr++;
		while (moveList.size() > moveNr) {
			move = moveList.remove(moveList.size()-1);
		}
		if (testsw) {
			System.out.println(String.format("adding move nr %d: %c %c %d %d '%s' %d",
				moveNr, fromHeap, toHeap, fromCol, toCol, cnr, level));
		}
		move = new Move(fromHeap, toHeap, fromCol, toCol, cnr, level);
		moveList.add(move);
		if (moveList.size() == 1) {
			M.navPanel.setButtons();
		}
		return move;
	}
	
	// undoAllMoves - undoes every move in the list
	public void undoAllMoves() {
		while (moveNr >= 0) {
		    undoMove();
		}
		lastMove = null;
	}
	
	// undoMove - called through loop from undoAllMoves
	public void undoMove() {
		ArrayList<Move> undoList = new ArrayList<>();
		Move move;
		String [] parts;
		int cnr;
		int fromCol;
		Card card = null;
		Boolean adjustP = false;

		if (moveNr < 0) {
			return;
		}
	    // Collects the current move and every move chained before it. undoList then holds them
	    // newest first, which is the order they are taken back.
	    do {
			move = moveList.get(moveNr);
			undoList.add(move);	
			moveNr --;
		} while (move.prev);
	    updateScore();
		while (undoList.size() > 0) {
			move = undoList.remove(0);
			parts = move.cnr.split(";");
			for (int j=0; j<parts.length; j++) {
				cnr = Integer.parseInt(parts[j]);
				card = origdeck.get(cnr);
				switch (move.toHeap) {
				case 'B':
					// Moving the bank top onto the preview one card at a time reverses flipBank,
					// so the preview gets its earlier order back.
					while (bank.size() > 0) {
						card = bank.remove(bank.size()-1);
						cardToPreview(card);
					}
					break;
				case 'C':
					ArrayList<Card> cards = cols.get(move.toCol);
					cards.remove(card);
					B.checkColSpace(move.toCol, true);
					break;
				case 'D':
					cardFromDump(card);
					break;
				case 'P':
					// The flipped cards lie on top of the preview. Each card number in cnr sends
					// one card from the preview top back to the bank.
					card = preview.remove(preview.size()-1);
					cardToBank(card);
					adjustP = true;
					break;
				}
				switch (move.fromHeap) {
				case 'C':
					fromCol = move.fromCol;
					// A fromCol of 10 or more names column fromCol - 10. It also turns face down
					// the card that will lie under the returned card.
					if (fromCol >= 10) {
						fromCol -= 10;
					}
					ArrayList<Card> cards = cols.get(fromCol);
					if (move.fromCol >= 10) {
						if (cards.size() > 0) {
							Card c = cards.get(cards.size()-1);
		                    c.turn(false, false);
		                    c.moveable = false;
		                    c.setCursor(M.nohand);
						}
					}
				    card.col = fromCol;
                    cardToColumn(card);
  					B.checkColSpace(fromCol, true);
                    break;
				case 'D':
					dumpValue[card.si]++; 
					if (dumpValue[card.si] == 14) {
						dumpValue[card.si] = 1;
					}
					cardToDump(card);
					break;
				case 'P':
                    if (move.toHeap != 'B') {
					    cardToPreview(card);
                    }
					B.adjustPreview('A');
                    break;
				case 'R':
					// cardToReserv does not position the card, so it is first placed at the next
					// reservoir row; with 3 cards left it goes to row 3.
					card.pcc.x = B.resX;
					card.pcc.y = B.resdY * reserv.size() + B.colY;
					card.relocate(card.pcc.x, card.pcc.y);
					cardToReserv(card);
					break;
				}
			}
		}
		if (adjustP) {
			B.adjustPreview('A');
		}
	}
	
	// redoAllMoves - redoes every undone move in the list
	public void redoAllMoves() {
		while (moveNr < moveList.size() - 1) {
		    redoMove();
		}
		lastMove = null;
	}
	
	// redoMove - called from redoAllMoves
	// works from the next move in list up and processes chained moves as well
	public void redoMove() {
		ArrayList<Move> redoList = new ArrayList<>();

		Move move;
		String [] parts;
		int cnr;
		int col;
		Card card = null;
		Boolean adjustP = false;
	
		if (moveNr == moveList.size() - 1) {
			return;
		}
		// Collects the next move and every move chained after it, oldest first.
		do {
			moveNr ++;	
			move = moveList.get(moveNr);
			redoList.add(move);	
		} while (move.next);
		while (redoList.size() > 0) {
			move = redoList.remove(0);
			parts = move.cnr.split(";");
			for (int j=0; j<parts.length; j++) {
				cnr = Integer.parseInt(parts[j]);
				card = origdeck.get(cnr);
				col = move.fromCol;
				switch (move.fromHeap) {
				case 'B':
					// Redoing a preview flip takes whatever is on top of the bank. This matches
					// the recorded cards because undo put the bank back in its earlier order.
					card = bank.remove(bank.size()-1);
					cardToPreview(card);
					adjustP = true;
					break;
				case 'C':
					ArrayList<Card> cards = cols.get(col);
					cards.remove(card);
					B.checkColSpace(col, true);
					break;
				case 'D':
					cardFromDump(card);
					break;
				case 'P':
					// toCol 66 marks a flipBank move. Those cards leave the preview through
					// flipBank below, not one by one here.
					if (move.toCol != 66) {
						preview.remove(card);
						adjustP = true;
					}
					break;
				case 'R':
					cardFromReserv(card);
					break;
				}
				col = move.toCol;
				switch (move.toHeap) {
				case 'B':
					navigating = true;                  // the move is in the list already
					flipBank();
					navigating = false;
					break;
				case 'C':
                    card.col = col;
					cardToColumn(card);
					B.checkColSpace(col, true);
					break;
				case 'D':
					card.col = col;
					dumpValue[card.si]++;
					if (dumpValue[card.si] == 14) {
						dumpValue[card.si] = 1;
					}
					cardToDump(card);
					break;
				}
				
			}
		}
		if (adjustP) {
			B.adjustPreview('A');
		}
		updateScore();
	}
	
	// returns to a selected move
	public void returnMark() {                          // return to marked move
		// markNr must name a move in the list; otherwise nothing changes.
		if (markNr < 0 || markNr >= moveList.size()) {
			return;
		}
		if (markNr < moveNr) {
			while (markNr < moveNr) {
				undoMove();
			}
			// Undoing can uncover cards the dump takes at once. sendToDump records those moves,
			// and each new move drops the moves after moveNr.
			sendToDump();                               // may have automatic moves left to do
		} else {
			while (moveNr < markNr) {
				redoMove();
			}
		}
	}

	public void listMoves() {                           // debug function
		for (int i=0; i<moveList.size(); i++) {
			Move m = moveList.get(i);
			System.out.println(String.format("Move nr %d: card=%s from=%c to=%c fCol=%d tCol=%d next=%b prev=%b",
					m.nr, m.cnr, m.fromHeap, m.toHeap, m.fromCol, m.toCol, m.next, m.prev));
		}
		System.out.println(String.format("moveList size=%d moveNr=%d", moveList.size(), moveNr));
	}
	
	// class Move definition
	public class Move {
		/**
		 * One recorded step for undo and redo. cnr holds one card number, or several joined by ';'
		 * in the order they moved. fromCol and toCol are column or suit indexes, or special
		 * values: a preview flip stores its card count as fromCol, and flipBank stores 66 as
		 * toCol.
		 */
		int nr;
		String cnr;
		char fromHeap;
		char toHeap;
		int fromCol;
		int toCol;
		boolean next;
		boolean prev;
		
		public Move(char fromHeap, char toHeap, int fromCol, int toCol,
				String cnr, int level) {
			
			this.nr = moveNr;
			this.cnr = cnr;
			this.fromHeap = fromHeap;
			this.toHeap = toHeap;
			this.fromCol = fromCol;
			this.toCol = toCol;
			// A level above 1 chains this move to lastMove. Undo keeps going back while prev is
			// set, and redo keeps going forward while next is set, so both moves are taken back or
			// replayed together. lastMove must be non-null whenever level is 2.
			if (level > 1) {
				this.prev = true;
			    lastMove.next = true;
			} else {
				this.prev = false;
			}
			this.next = false;
		}
	}
	
}
