package application;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Optional;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

public class MainPane extends Pane {
	
	Stage stage;
	Pane root; 						// Root node of the scene
	final String imgDir = "file:res/images/"; 	// root directory for images
	final String vlib = "res/video/"; 				// root directory for videos
	final String bglib = "res/bg/"; 	// root directory for background pictures
	final String slib = "res/sounds/"; 	// root directory for sounds
	Game G; 						// main game class
	BoardPane B; 				// game panel
	Texts T = new Texts(); 		// texts for the user interface
	Point wPos = new Point(100,100);// position of window
	Dimension pSize = new Dimension(1225,835); // size of the main panel
	Dimension wSize = new Dimension(1241,874); // size of the window
	Point scorePos = new Point(490,675); // position of the score panel
	int iconsHeight = 74; 	// height of the iconPanel  
	int boardHeight = 725; 	// height of the game board
	Pane iconPanel; 		// main icon panel
	// main menu buttons
	ImageView newBtn;
	Image[] quitImg = new Image[2];
	ImageView quitBtn;
	ImageView statBtn;
	ImageView settingsBtn;
	ImageView aboutBtn;
	ImageView exitBtn;

	Navigator navPanel;
	ScorePanel scorePanel;
	Label message = new Label();	// message text, there before Game reads the config
	ImageView logo;			// logo
	DialogStat statDlg = null;
	DialogSettings settingsDlg = null;
	DialogAbout aboutDlg = null;
	Cursor hand = Cursor.HAND;
	Cursor nohand = Cursor.DEFAULT;
	String loss_choice = " ";
	// style variables
	Color bgColor = Color.web("#c0c0c0");
	Color toolColor = Color.web("#e0e0e0");
	Color textColor = Color.web("#505050");
	Color textBgColor = Color.web("#f0f0f0");
	Font textFont = Font.font("Trebuchet MS", FontWeight.NORMAL, 14);
	// Background manipulations
	Image bgi; 						// active bg
	ImageView bgImage = new ImageView();
	String[] bgThumbs; 				// Current background thumbnails
	ArrayList<Image> bgList = new ArrayList<Image>(); 

	HelpWindow help; 	// help window
	// videos sections
	Boolean videoSw = false;
	MediaPlayer mediaPlayer;
	MediaView mediaView;
	Media video;
	String[] winClips;
	String[] loseClips;
	int viw=0, vil=0; // to keep track of the current indexes
	int vt=1; // last shown video type: 0 is W, 1 is L
	int verr;
	boolean testSw = false; // debug
	
	public MainPane(String arg,Stage primaryStage) {
		if (arg.equals("TEST")) {
			testSw = true;
			System.out.println("arg[0]: "+arg);
		}
		stage = primaryStage;

		try {		
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// Initialise components
	void init() throws Exception{
		root = this;
		setStyle("-fx-background-color: #808080;");
		// create game logic class
		G = new Game(this);
		stage.setX(wPos.x);
		stage.setY(wPos.y);
		getBackgrounds();
		bgImage = new ImageView();
		bgImage.relocate(0,0);
		bgImage.setId("BG");
		bgImage.addEventFilter(MouseEvent.MOUSE_PRESSED,pressedHandler);
		bgImage.addEventFilter(MouseEvent.MOUSE_RELEASED,releasedHandler);
		// Added first, so the background lies behind everything added later.
		getChildren().add(bgImage);
		setBgImage();
		// create the icons panel
		iconPanel = new Pane(); 
		iconPanel.setPrefSize(pSize.width,iconsHeight);
		iconPanel.relocate(0,0);
		getChildren().add(iconPanel);
		// main menu buttons
		// New game
		newBtn = new ImageView(new Image(imgDir+"btnnew.png"));
		newBtn.relocate(15,11);
		newBtn.setId("NEW");
		Tooltip.install(newBtn,new Tooltip(T.get(0)));
		newBtn.setCursor(hand);
		newBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		newBtn.setVisible(false);
		iconPanel.getChildren().add(newBtn);
		// Quit game
		quitImg[0] = new Image(imgDir+"btnquitE.png");
		quitImg[1] = new Image(imgDir+"btnquitS.png");
		quitBtn = new ImageView(quitImg[G.lang]);
		quitBtn.relocate(90,13);
		quitBtn.setId("QUIT");
		Tooltip.install(quitBtn,new Tooltip(T.get(1)));
		quitBtn.setCursor(hand);
		quitBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		quitBtn.setVisible(false);
		iconPanel.getChildren().add(quitBtn);
		// Statistics
		statBtn = new ImageView(new Image(imgDir+"btnstat.png"));
		// Offsets from the panel width; with 1225 this gives 885, and settings, help and exit sit
		// at 950, 1015 and 1145.
		statBtn.relocate(pSize.width-340,14);
		statBtn.setId("STAT");
		Tooltip.install(statBtn,new Tooltip(T.get(2)));
		statBtn.setCursor(hand);
		statBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(statBtn);
		// Settings
		settingsBtn = new ImageView(new Image(imgDir+"btnsettings.png"));
		settingsBtn.relocate(pSize.width-275,13);
		settingsBtn.setId("SETTINGS");
		Tooltip.install(settingsBtn,new Tooltip(T.get(3)));
		settingsBtn.setCursor(hand);
		settingsBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(settingsBtn);
		//Help
		aboutBtn = new ImageView(new Image(imgDir+"btnhelp.png"));
		aboutBtn.relocate(pSize.width-210,13);
		aboutBtn.setId("ABOUT");
		Tooltip.install(aboutBtn,new Tooltip(T.get(4)));
		aboutBtn.setCursor(hand);
		aboutBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(aboutBtn);
		// Exit
		exitBtn = new ImageView(new Image(imgDir+"btnexit.png"));
		exitBtn.relocate(pSize.width-80,13);
		exitBtn.setId("EXIT");
		Tooltip.install(exitBtn,new Tooltip(T.get(5)));
		exitBtn.setCursor(hand);
		exitBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		iconPanel.getChildren().add(exitBtn);
		// navigation panel
		navPanel = new Navigator(this, G);
		navPanel.relocate(465,20);
		navPanel.setVisible(false);
		iconPanel.getChildren().add(navPanel);
		// info label
		message.setPrefSize(pSize.width-260,25);
		message.relocate(10, pSize.height-35);
		message.setStyle("-fx-border-color: black");
		message.setStyle(message.getStyle() + "; -fx-background-color: white");
		message.setFont(textFont);
		message.setPadding(new Insets(0,0,0,10));
		getChildren().add(message);
		// add board
		B = new BoardPane(this); 		
		B.relocate(0, iconsHeight);
		getChildren().add(B);
		// The board must be handed to Game before checkSaved and spreadCards run.
		G.B = B; // pass the board back to the game
		// score panel
		scorePanel = new ScorePanel(this);
		scorePanel.relocate(scorePos.x, scorePos.y);
		scorePanel.setId("SCORE");
		scorePanel.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(scorePanel);
		// logo
		logo = new ImageView(new Image(imgDir+"name.png"));
		logo.relocate(995, 715);		
		getChildren().add(logo);
		// video
		mediaView = new MediaView();
		// Added after the score panel, so the video lies over it, 22 by 15 pixels in from its
		// corner.
		mediaView.relocate(scorePos.x+22, scorePos.y+15);
		mediaView.setVisible(false);
		mediaView.setId("VIDEO");
		mediaView.setCursor(hand);
		mediaView.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		getChildren().add(mediaView);
		// builds an array of all video clips for win and lose 
		// to choose from
		File f = new File(vlib);
		winClips = f.list(new WinFilter());
		// f.list returns null if the directory cannot be listed; both the null and the empty case
		// leave the index at 0.
		if (winClips != null && winClips.length > 0) // select random video as first
			viw = G.rand.nextInt(winClips.length);
		loseClips = f.list(new LoseFilter());
		if (loseClips != null && loseClips.length > 0) // same
			vil = G.rand.nextInt(loseClips.length);
		// if there is a saved game, load it and carry on over
		G.checkSaved();
		// spread the cards
		B.spreadCards();
		// prompt for help
		if (!G.restart) {
			showMessage(T.get(7));
		}
	}
	 // load background thumbnails, stopping at the first that fails to load
	public void getBackgrounds() {
		File f = new File(bglib);
		// Thumbnails start with "t" and names end with numbers
		bgThumbs = f.list(new BgFilter());
		// Loading stops at the first thumbnail that fails, so bgList may be shorter than bgThumbs.
		// File.list gives no guaranteed order, so the entry numbers follow the listing order.
		for (int i=0; i < bgThumbs.length; i++) {
			String tbName =  "file:"+bglib+bgThumbs[i];
			Image ibgt = new Image(tbName);
			if (ibgt.isError()) break;
			bgList.add(ibgt);
		}
	}
	// set background image
   	public void setBgImage() {
   		// check if new bg is selected 
   		if (G.newbgnr == G.bgnr) return;
   		// going round
   		if (G.newbgnr > (bgThumbs.length-1)) 
   				G.newbgnr = 0;
   		// full picture name is the thumbnail name without the leading "t"
   		String sbg = bgThumbs[G.newbgnr].substring(1);
   		bgi = new Image("file:"+bglib+sbg);
   		
   		bgImage.setImage(bgi);
   		bgImage.setVisible(true);
   		G.bgnr = G.newbgnr;
   	}
    // no moves left, play a sound
    public void noMoves() {
    	G.playSound(Game.S_ATTENTION,false);
    }
    
    // Check the end state and present a dialog window 
    // calls back game class
    public void gameOver() { 
    	// Stays empty if the state is neither LOSS nor WIN; fadeComplete then shows no finish
    	// message.
    	String id = "";
    	// update time played and score
    	G.updateScore();
    	// check the game result
    	switch (G.game_state) {
    		case Game.LOSS: // lost
    			id = "L"; // Lose
    			// nextInt(100)+1 gives 1 to 100, so values 1 to 80 choose the ordinary loss sound.
    			if ((G.rand.nextInt(100)+1)<=80) { // 80% of time    				
    				G.playSound(Game.S_LOSS,false);
    				showMessage(T.get(9));
    			} else {
    				G.playSound(Game.S_LOSSMORE,false);
    				showMessage(T.get(10));
    			}
    			break;
    		case Game.WIN: // won
    			id = "W"; // Win
    			G.playSound(Game.S_WIN,false);
   				showMessage(T.get(8));
    			break;
    	}
    	// game_state still holds WIN or LOSS while recordState runs; it becomes GAMEOVER only
    	// afterwards.
    	G.recordState();
    	G.game_state = Game.GAMEOVER;
    	navPanel.setVisible(false);
    	// Clears the four dValues labels of the board.
    	for (int i=0; i < 4; i++) {
    		B.dValues[i].setVisible(false);
    		B.dValues[i].setText("");
    	}
    	fadeComplete(id);
    }
    // id=W Win, id=L Lose
    public void fadeComplete(String id) {
    	showVideo(id);
   		// show the stat window
    	showStat(true,id);
    	switch (id) {
    	case "W": 
    		showMessage(T.get(11)); // finish message
    		break;
    	case "L":
    		showMessage(T.get(12));
    		break;
    	}
    }
    // show help window
    public void showHelp() {
    	if (help == null) {
    		help = new HelpWindow(this);
    	}
    	// Set up on each show so the window follows the current language.
    	help.setup(G.lang);
    	help.show();
    }
    public void showMessage(String s) {
    	message.setText(s);
    }
	// new game
	public void newGame() {
		newBtn.setVisible(false);
		quitBtn.setVisible(true);
		G.initGame();
	}
	// possible progress will be lost
	// Confirm from the user
	public void quitGame() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setContentText(T.get(13));
		alert.setX(stage.getX()+475);
		alert.setY(stage.getY()+335);
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent() && result.get() == ButtonType.OK) {
			// The clock is stopped and the state set to LOSS before goTimer plays, so quitting
			// counts as a loss.
			G.eTimer.stop();
			G.game_state = Game.LOSS;
			G.goTimer.play();
		}
	}

	// stat window
	public void showStat(boolean gameOver, String id) {
		// Dialogs are built once and reused; setup runs on every show to refresh their content.
		if (statDlg == null) {
			statDlg = new DialogStat(this);
		}
		statDlg.setup(gameOver, id);
		statDlg.show();
	}
	// show settings dialog
	private void showSettings() { 
		if (settingsDlg == null) {
			settingsDlg = new DialogSettings(this);
		}
		settingsDlg.setup();
		settingsDlg.show();
	}
	// about window
	private void showAbout() { 
		if (aboutDlg == null) {
			aboutDlg = new DialogAbout(this);
		}
		aboutDlg.setup();
		aboutDlg.show();
	}	
	// exit, offering to save a game in progress
	public void gameExit() {
		// System.exit never returns, so a game that is not being played skips the save prompt.
		if (G.game_state != Game.PLAYING) { // sneak out if no game in progress
				G.writeConfig();
				System.exit(0);
		}
		// The score is updated before the dialog so a saved game includes the time played so far.
		G.updateScore();
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setHeaderText(T.get(14));
	    alert.setTitle(T.get(15));
	    alert.setContentText(T.get(16));
	    
	    alert.setX(stage.getX()+475);
		alert.setY(stage.getY()+335);
	    ButtonType yesButton = new ButtonType(T.get(17), ButtonBar.ButtonData.YES);
	    ButtonType noButton = new ButtonType(T.get(18), ButtonBar.ButtonData.NO);
	    ButtonType cancelButton = new ButtonType(T.get(19), ButtonBar.ButtonData.CANCEL_CLOSE);

	    alert.getButtonTypes().setAll(yesButton, noButton, cancelButton);
	    Optional<ButtonType> result = alert.showAndWait();
		// Cancel or closing the dialog leaves the game running.
		if (result.isPresent()) {
	        // Process result
	        if (result.get() == yesButton) {
	    		G.eTimer.stop();
	        	G.saveGame();
	        	G.writeConfig();
	        	System.exit(0);
	        } else 
	        	if (result.get() == noButton) {
	        		G.writeConfig();
	        		System.exit(0);
	            }
	    }
	}	
	
	// need to use MediaPlayer to be able to trap end of media
	// if no video -- do nothing
	public void showVideo(String id) {
		// choose the next W or L video clip
		String name = vlib;
		if (winClips == null || loseClips == null || winClips.length == 0 || loseClips.length == 0) {
			System.out.println("No videos");
			return;
		}
		// A click on the score panel while a clip is playing only stops it; the stop then reaches
		// videoHandler, which hides and disposes the player.
		if (mediaPlayer != null) {
			if (mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING) {
				mediaPlayer.stop();
				return;
			}
		}
		// no result given: alternate between win and lose clips
		if (id.equals(" ")) {
			// Only the score panel's " " request flips vt; explicit W or L results leave it
			// unchanged.
			if (vt == 0) { // show Ws if Ls are on, and vice versa
				vt = 1;
				id = "L";
			} else {
				vt = 0;
				id = "W";
			}
		}
		// The index moves before use, so the random start index is skipped. With 3 clips and viw=2
		// the next clip is index 0. Any id other than "W", including "" from gameOver, picks a
		// lose clip.
		if (id.equals("W")) {
			viw++;
			if (viw >= winClips.length)
				viw=0;
			name = name+winClips[viw];
		}
		else {
			vil++;
			if (vil >= loseClips.length)
				vil=0;
			name = name+loseClips[vil];
		}
		try {
			File vfile = new File(name);
			String url = vfile.toURI().toURL().toString();
			video = new Media(url);
		} catch (Exception e) {
			System.err.println(e.toString());
			return;
		}
		
		// set mediaPlayer
		mediaPlayer = new MediaPlayer(video);				
		mediaPlayer.setAutoPlay(true);
		mediaPlayer.setCycleCount(5);
		mediaPlayer.setOnError(videoError);
		mediaPlayer.setOnStopped(videoHandler);
		mediaPlayer.setOnEndOfMedia(videoHandler);
		mediaView.setVisible(true);
		mediaView.setMediaPlayer(mediaPlayer);
		mediaView.toFront();
	}
	// report a media player error
	Runnable videoError = new Runnable() {
        @Override
        public void run() {
    		MediaException mex = mediaPlayer.getError();
    		System.out.println(String.format("%d Video error: %s ",verr,mex.getType().toString()));
        }
    };

	// close the stopped media player
	Runnable videoHandler = new Runnable() {
        @Override
        public void run() {
        	// Only a stop or the fifth cycle, matching setCycleCount(5), disposes the player; ends
        	// of earlier cycles leave it running.
        	if (mediaPlayer.getStatus() == MediaPlayer.Status.STOPPED || 
        			mediaPlayer.getCurrentCount() == 5) {
        		mediaView.setVisible(false);
        		mediaPlayer.dispose();
        		mediaPlayer = null;
        	}
        }
    };
	// catches mouse pressed events for all objects
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {

		@Override
		public void handle(MouseEvent e) {
			Node source = (Node)e.getSource();
			String id = source.getId();
			// Right clicks are handled before the test-mode check, so the pile and move listings
			// still work in test mode.
			if (e.getButton() == MouseButton.SECONDARY) {
				switch (id) {
				case "BG": bgImage.toBack();
						break;
				case "STAT":	// game testing
						G.listPiles();
						break;
				// A right press on EXIT lifts the background over every node; a right press or
				// release on it sends it back.
				case "EXIT": bgImage.toFront();
						break;
				case "ABOUT":
						G.listMoves();
					break;
				}
			} else {
				if (G.testsw) return; // ignore clicks in test mode
				switch (id) {
					case "DUMP": G.sendToDump();
						break;
					case "FLIP": G.flipBank();
						break;
					case "VIDEO": mediaPlayer.stop();
						break;
					case "NEW": newGame();
						break;
					case "QUIT": quitGame();
						break;
					case "EXIT": 
						gameExit();
						break;
					case "STAT": showStat(false," ");
						break;
					case "ABOUT":
						showAbout(); // about page
						break;
					case "SETTINGS":
						showSettings();
						break;
					case "SCORE":
						showVideo(" ");
						break;
				}
			}					
		}		
	};
	// the released event helps to detect right clicks
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e){
			Node source = (Node)e.getSource();
			String id = source.getId();
			if (e.getButton() == MouseButton.SECONDARY) {
				switch (id) {
				case "BG": bgImage.toBack();
						break;
				}
			}
		}
	};
	// plays the sound files of one directory, each on a thread of its own
	public class SoundPlayer {
		String dir;			// directory of the sound files
		String[] types;		// file names without ".wav", by sound type

		public SoundPlayer(String dir, String[] types) {
			this.dir = dir;
			this.types = types;
		}
		// volume is the gain in decibels; wait joins the thread
		public Thread play(int type, boolean wait, float volume) {
			Thread t = new Thread() {
				@Override
				public void run() {
					// Try-with-resources closes the clip when the block ends, so the thread sleeps
					// for the clip's length first. 2,500,000 microseconds gives 2500 ms.
					try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(dir+types[type]+".wav"));
							Clip clip = AudioSystem.getClip()) {
						clip.open(in);
						FloatControl gain = (FloatControl)clip.getControl(FloatControl.Type.MASTER_GAIN);
						// The gain is clamped to the control's range; a volume of 10 against a
						// maximum of 6 is set to 6. A line without master gain throws, which ends
						// up in the catch with no sound.
						gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), volume)));
						clip.start();
						Thread.sleep(clip.getMicrosecondLength()/1000);
					} catch (Exception ex) {
						System.out.println("Sound error: "+ex);
					}
				}
			};
			t.start();
			if (wait) {
				try {
					// An interrupt only ends the wait early; the sound thread keeps playing.
					t.join();
				} catch (InterruptedException ex) {
				}
			}
			return t;
		}
	}
	// some filters for files
	public class BgFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// Thumbnail names such as tbg3.jpg.
			return name.matches("tbg[0-9]*.jpg");
		}
	}
	
	public class WinFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// Exactly two digits, e.g. win07.mp4.
			return name.matches("win[0-9]{2}.mp4");
		}
	}
	
	public class LoseFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			// Exactly two digits, e.g. lose07.mp4.
			return name.matches("lose[0-9]{2}.mp4");
		}
	}
}
