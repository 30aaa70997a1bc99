/*
 * Lets the user pick a card deck from the folders under deckLib whose names start with "deck_", in
 * a modal window that shows one preview image per deck, four to a row. Init builds the grid and
 * buttons once, and setup must be called before each showing to place the window and move the
 * frame marker onto the deck in use. Clicking a preview only moves the marker and records its
 * index in cardix. OK applies that index through BoardPane.changeDeck and the parent dialog's
 * image, while Cancel just hides the window.
 */
package application;

import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DeckChooser extends Stage {

	MainPane M;					// Reference to objects in MainPane
	Game G;							// Reference to Game objects
	BoardPane B;				// BoardPane objects
  Texts T;						// Text resources
  
	/**
	 * Relative path, resolved by File against the working directory and also turned into "file:"
	 * image URLs.
	 */
	String deckLib = "res/";
	
	Stage stage;
  Pane pane = new Pane();
  /**
   * Base size for one row of decks; Init adds 95 pixels of height for each further row.
   */
  Dimension wSize = new Dimension(400,210);		// window sizes
	
	DialogSettings settdlg;		// parent window
	
	Text header;
	
	Button OKBtn = new Button("OK");
  Button cancelBtn = new Button();
	
	ImageView marker;
 
  Font comic12 = Font.font ("Comic Sans MS", FontWeight.NORMAL, 12);
  Font comic16 = Font.font ("Comic Sans MS", FontWeight.NORMAL, 16);
  Font comic26 = Font.font ("Comic Sans MS", FontWeight.NORMAL, 26);

	Cursor hand = Cursor.HAND;
  
	String[] dirnames;					// sub directories
	String[] filenames;
  ArrayList<Image> cards = new ArrayList<>();
	/**
	 * Index shared by dirnames and cards, which are filled in the same loop order and so stay
	 * aligned.
	 */
	int cardix;
	
	public DeckChooser (DialogSettings dlg) {
		super (StageStyle.UTILITY);
		settdlg = dlg;
		M = dlg.M;
		G = dlg.G;
		B = dlg.B;
		T = M.T;
    stage = this;
    try {
      Init();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  ////////////////////////////
  // Initialisations:
  ////////////////////////////
  
	private void Init() {
    setTitle (T.get(33));
		header = new Text(T.get(35));
		header.setFont (comic26);
		header.relocate (80,5);
		pane.getChildren().add (header);
    
		marker = new ImageView (new Image (M.imgDir + "frame.png"));
    pane.getChildren().add (marker);
    
		getDecks(); // all decks displayed on this dialog
		// Integer division gives the extra rows, for example 9 decks give (9-1)/4 = 2 rows, so 190
		// pixels, and 4 decks give none.
		int below = (dirnames.length - 1) / 4 * 95;	// the rows below the first, four decks a row
		
    Scene scene = new Scene (pane,wSize.width,wSize.height + below);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable (false);
		initModality (Modality.APPLICATION_MODAL);

    OKBtn.setPrefWidth (55);
    OKBtn.relocate (125,170 + below);
    OKBtn.setCursor(hand);
    OKBtn.setId ("OK");
    OKBtn.addEventFilter (MouseEvent.MOUSE_PRESSED, pressedHandler);
    pane.getChildren().add (OKBtn);
		
    cancelBtn.setText (T.get(19));
    cancelBtn.setPrefWidth (55);
    cancelBtn.relocate (195,170 + below);
    cancelBtn.setCursor(hand);
    cancelBtn.setId ("CANCEL");
    cancelBtn.addEventFilter (MouseEvent.MOUSE_PRESSED, pressedHandler);
    pane.getChildren().add (cancelBtn);
	}
  
  ////////////////////////////
  // Called from the parent dialog
  ////////////////////////////
	
	public void setup() {
		setX (settdlg.getX()+85);
		setY (settdlg.getY()+165);
		// The last matching name wins, and if none matches, cardix keeps its earlier value.
		for (int i=0; i < dirnames.length; ++i) {	// the marker goes on the deck in use
			if (dirnames[i].compareTo(G.deckName)==0)
				cardix = i;
		}
		// The frame sits 5 pixels left of and 6 pixels above its preview, so deck 5 gives x =
		// 1*70+10 = 80 and y = 95+54 = 149.
		int x = cardix % 4 * 70 + 5 + 5;
		int y = cardix / 4 * 95 + 54;
		marker.relocate (x,y);
	}
	
  ////////////////////////////
  // Get all decks while creating the deck frame
  ////////////////////////////
  
  private void getDecks() {
  
    File dir = new File (deckLib);
    dirnames = dir.list (new DeckFilter());
    for (int i=0; i < dirnames.length; ++i) {
      // Each deck folder is expected to hold an S12.png, used as its preview.
      Image image = new Image ("file:" + deckLib + dirnames[i] + "/S12.png");
      ImageView view = new ImageView();
			view.setPreserveRatio (true);
			view.setFitHeight (82);
			view.setImage(image);
      view.setCursor(hand);
			// The index is stored as the node id so that the handler's default branch can parse it
			// back.
			view.setId (Integer.toString(i));
      view.addEventFilter (MouseEvent.MOUSE_PRESSED, pressedHandler);
			int x = i % 4 * 70 + 5 + 10;
			view.relocate (x,i / 4 * 95 + 60);
      pane.getChildren().add (view);
      cards.add (image);
    }
  }
  
  ////////////////////////////
  // Filter for deck directory names starting with "deck_":
  ////////////////////////////

  public class DeckFilter implements FilenameFilter {
    @Override
    public boolean accept (File dir, String name) {
      // matches needs the whole name to fit the pattern, so this tests for the "deck_" prefix.
      return name.matches ("deck_.*") && new File (dir,name).isDirectory();
    }
  }

  ////////////////////////////
  // PressedHandler:
  ////////////////////////////

	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		
    @Override 
    public void handle (MouseEvent e) {
			
      Node source = (Node) e.getSource();
      String id = source.getId();
			switch (id) {
        case "OK":
					// The deck is reloaded only when the marked deck differs from the one in use.
					if (dirnames[cardix].compareTo(G.deckName) != 0) {
						// display and set new deck
						settdlg.deckImg.setImage (cards.get(cardix));
						B.changeDeck (dirnames[cardix]);
					}
          stage.hide();
          break;
				case "CANCEL":
          stage.hide();
          break;
				default:
					cardix = Integer.parseInt(id); // picture clicked
          marker.relocate (cardix % 4 * 70 + 5 + 5, cardix / 4 * 95 + 54);
					// Returning without hiding keeps the window open until OK or Cancel is
					// pressed.
					return;
      }
    }
  };
}
