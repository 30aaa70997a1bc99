package application;

import java.awt.Point;
import java.util.ArrayList;

import javafx.scene.Cursor;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Board area that lays out the placers, markers, dumping places and the 52 cards, and moves cards
 * within the fixed layout coordinates below.
 */
public class BoardPane extends Pane {

	MainPane M;					// Reference to objects in MainPane
	
	Game G;

	Texts T;

	ImageView bankPlacer;					// Empty placer for the bank
  ImageView bankFlip;						// Icon for turning the bank
  ImageView resPlacer;					// Empty placer for reserve heap
	ImageView btnDump;						// Clicking this dumps the card

	Text[] dValues = new Text[4];	// Dumping place card numbers
  
	ImageView[] cMarkers = new ImageView[4];	// Markers for columns
  ImageView[] dMarkers = new ImageView[4];	// Markers for dumping places
  ImageView pMarker = new ImageView();			// Marker for bank
  ImageView rMarker = new ImageView();			// Marker for reserve heap
	
  Image picon1, picon2;
  Image micon1, micon2;

  /**
   * The offsets in init() are measured from these values, so changing one moves its placer, marker
   * and cards together.
   */
  int bankX = 229, bankY = 70;	// 'floor' location of the bank cards
  int prevX = 345, prevdX = 17;	// Preview card location
  int dumpX = 600, dumpdX = 110;// Dumping place card locations
  int resX = 345, resdY = 18;		// Reserve MainHeap location
  int colX = 600, colY = 224;		// Columns location
  int dX = 110, dY = 25;				// Column spacing and max offset
  int mindY = 6;								// Minimum offset

  
  int[] mx = new int[4];				// markers X position (column)
	/**
	 * Per column spacing, kept by checkColSpace; the drag handler in Card reads it to space the
	 * cards carried along.
	 */
	int[] dYmod = new int[4];			// Spacing between cards in a column

	Point spreadPos = new Point(325,475);	// location for intial card 'spread'
	boolean[] droppable = new boolean[4];		// True if the column accepts the dragged card
	
	int repaint_flag = 0;
	
  ArrayList<Card> dealHeap;
  
  boolean faceup;
  int dealcol;
  boolean dealing;
	
	Font font32 = Font.font ("Bookman Old Style", FontWeight.BOLD, 32);
	Cursor hand = Cursor.HAND;

	// Constructor:
	public BoardPane (MainPane m) {
		M = m;
		G = M.G;
		T = M.T;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Here the cards are created and made visible:
	
	private void init () throws Exception {
		
		ImageView m;
    int i, col;
    
    picon1 = new Image (M.imgDir + "placer1.png");
    picon2 = new Image (M.imgDir + "placer2.png");
    micon1 = new Image (M.imgDir + "marker1.jpg");
    micon2 = new Image (M.imgDir + "marker2.jpg");

    // bank placer:
    bankPlacer = new ImageView (picon1);
    // Each placer sits 6 px left and 5 px above the card spot it frames.
    bankPlacer.relocate (bankX-6, bankY-5);
    getChildren().add (bankPlacer);

    // bank turner:
    bankFlip = new ImageView (new Image(M.imgDir + "bankflip.jpg"));
    bankFlip.relocate (bankX-2,bankY);
    bankFlip.setId ("FLIP");
    bankFlip.setCursor(hand);
    Tooltip.install(bankFlip, new Tooltip(T.get(94)));
    bankFlip.addEventFilter (MouseEvent.MOUSE_PRESSED, M.pressedHandler);
    getChildren().add (bankFlip);
    
    // preview piles:
    m = new ImageView (picon2);
    m.relocate (prevX-6,bankY-5);
    getChildren().add (m);
    
    // D U M P I N G  P L A C E   B U T T O N (top row)
    btnDump = new ImageView (new Image(M.imgDir + "btndump2.png"));
    btnDump.relocate (dumpX-75,bankY+35);
    btnDump.setId ("DUMP");
    btnDump.setCursor(hand);
    Tooltip.install(btnDump, new Tooltip(T.get(93)));
    btnDump.addEventFilter (MouseEvent.MOUSE_PRESSED, M.pressedHandler);
    // The dump button starts hidden.
    btnDump.setVisible (false);
    getChildren().add (btnDump);

    // D U M P I N G  P L A C E  placers:
    for (i=0;i<4;++i) {
      m = new ImageView (picon2);
      m.relocate (i*dumpdX+dumpX-7,bankY-5);
      getChildren().add(m);
    }

    // C O L U M N S'  bottom placers:
    for (col=0;col<4;++col) {
      mx[col] = col*dX+colX;
      dYmod[col] = dY;
      m = new ImageView (picon2);
      m.relocate (mx[col]-6,colY-5);
      getChildren().add (m);
    }

    // R E S E R V E  placer:
    resPlacer = new ImageView (picon2);
    resPlacer.relocate (resX-6,colY-5);
    getChildren().add (resPlacer);

    // M A R K E R S  for columns, dumping places, preview and reserve:
    for (col=0;col<4;++col) {
      m = new ImageView (micon1);
      // Markers sit 34 px right and 17 px above their card spot; they only become visible through
      // setTargets.
      m.relocate (mx[col]+34,colY-17);
      cMarkers[col] = m;
      getChildren().add (cMarkers[col]);
      m = new ImageView (micon1);
      m.relocate (mx[col]+34,bankY-17);
      dMarkers[col] = m;
      getChildren().add (dMarkers[col]);
    }
    pMarker.relocate (prevX+34,bankY-17);
    pMarker.setImage (micon1);
    getChildren().add (pMarker);
    rMarker.relocate (resX+34,colY-17);
    rMarker.setImage (micon1);
    getChildren().add (rMarker);


    // D U M P I N G  P L A C E  Cards:
    for (i=0;i<4;++i) {
      m = new ImageView();
      m.relocate (i*dumpdX+dumpX+2,bankY+65);
			// One image file per suit, named from the suit letter in G.cardsuit.
			String cs = String.format ("%sheap_%c.png", M.imgDir,G.cardsuit[i]);
      m.setImage (new Image(cs));
      getChildren().add(m);
      dValues[i] = new Text();
      dValues[i].relocate(i*dumpdX+dumpX+34,bankY+78);
      dValues[i].setFont (font32);
      // Red on indices 0 and 3 has to follow the order of G.cardsuit, since Card makes only 'H'
      // and 'D' red.
      if (i==0 || i==3)
        dValues[i].setFill (Color.RED);
      else
        dValues[i].setFill (Color.BLACK);
      getChildren().add(dValues[i]);
    }

    // Create 52 cards with suit, value and an ID.
    int nr = 0;
    // IDs run 0..51 in suit order: nr = i*13 + j.
    for (i=0;i<4;++i) {
      for (int j=0;j<13;++j) {
				Card card = new Card (this, nr, G.cardsuit[i], G.cardvalue[j]);
        G.origdeck.add (card);
        ++nr;
      }
    }

    // Show the unshuffled deck of cards on the table
    for (i=0;i<52;++i) {
      Card card = G.origdeck.get(i);
			card.pcc.x = bankX;
			card.pcc.y = bankY;
      card.relocate (bankX,bankY);      
			// always=true is needed because turned starts false, so an unforced turn(false) would
			// return without setting the back image.
			card.turn (false, true);
      getChildren().add (card);
    }
	}

	////////////////////////////
	// Spread out the deck of cards on the screen in the beginning:
	////////////////////////////

	public void spreadCards () {
		// Each card is 10 px right of the previous one, from x=325 to x=835.
		int x = spreadPos.x;
		int y = spreadPos.y;
		int dy = -2;
		for (int i=0;i<52;++i) {
			Card card = G.origdeck.get(i);
			card.turn(false, false);
			card.pto.x = x;
			card.pto.y = y;
			card.toFront ();
			G.cardsToMove.add (card);
			// y climbs by 2 up to card 26 (y=423) and then falls by 2 to card 51 (y=473), giving a
			// shallow arch.
			if (i == 26) dy = 2;
			x += 10;
			y += dy;
		}
		G.mCard = null;		// no card to ignore
		G.mCount = 20;
		G.spreadSw = true;
		G.moveCollTimer.setDelay (new Duration(70));
		G.moveCollTimer.play();
	}

	////////////////////////////
	// Check if card can be dropped somewhere: 
	////////////////////////////
      
  public boolean setTargets (Card card) {
		boolean candrop = false;
    // This also resets droppable, so flags from a previous drag can't carry over.
    clearMarkers();
    for (int dcol=0;dcol<4;++dcol) {
      // A card dragged from a column is never offered its own column.
      if (card.heap=='C' && dcol==card.col)
        continue;
      // A column whose last colour is WHITE accepts any card.
      if (G.lastcc[dcol] == Game.WHITE) {
        if (G.mark1sw) {
          cMarkers[dcol].setImage (micon2);
          cMarkers[dcol].setVisible(true);
        }
        droppable[dcol] = true;
				candrop = true;
        continue;
      }
      // A king may go on an ace; otherwise the value must be one below the last card, e.g. a red 7
      // on a black 8. The colours must always differ.
      if (card.value==13 ? 
        G.lastcv[dcol]==1 && card.color!=G.lastcc[dcol] :
        card.value==G.lastcv[dcol]-1 && card.color!=G.lastcc[dcol]) {
          if (G.mark1sw) {
            cMarkers[dcol].setImage (micon2);
            cMarkers[dcol].setVisible(true);
          }
          droppable[dcol] = true;
					candrop = true;
      }
    }
    // The dumping place of the card's own suit accepts it when its value equals dumpValue. This
    // marks only the marker, not droppable, and it is shown regardless of mark1sw.
    if (G.dumpValue[card.si]==card.value) {
      dMarkers[card.si].setImage (micon2);
      dMarkers[card.si].setVisible (true);
			candrop = true;
    }
		return candrop;
  }

	public void clearMarkers () {
		for (int col=0;col<4;++col) {
			dMarkers[col].setVisible (false);
			cMarkers[col].setVisible (false);
			droppable[col] = false;
		}
		pMarker.setVisible (false);
		rMarker.setVisible (false);
	}

	////////////////////////////
	// Adjust the location of the available preview card(s):
	////////////////////////////

  public void adjustPreview (char sw) {
    int i, n;
		Card c;
    if (sw=='A' || sw=='1') {
      n = G.nPrev-1;
      for (i=G.preview.size()-1; i>=0; --i) {
        c = G.preview.get(i);
        c.pcc.x = prevX;
        c.relocate (c.pcc.x,c.pcc.y);
        if (--n==0) break;
      }
    }
    if (sw=='A' || sw=='2') {
      n = G.nPrev-1;
      for (i=G.preview.size()-1; i>=0; --i) {
        c = G.preview.get(i);
        c.pcc.x = prevX + n*prevdX;
        c.relocate (c.pcc.x,c.pcc.y);
        if (--n==0) break;
      }
    }
  }

	////////////////////////////
	// Check if the full column stack still fits in the display, else adjust the y offsets of the cards:
	////////////////////////////
  
  public void checkColSpace (int col, boolean move) {
    ArrayList<Card> al = G.cols.get(col);
    int i;
    int noc = al.size();
    int newdY;
    if (noc < 21)
      newdY = dY;
    else {
      newdY = 400/noc;
      if (newdY < mindY)
        newdY = mindY;
    }
    // Nothing is repositioned when the spacing is unchanged.
    if (newdY == dYmod[col])
      return;
    for (i=0;i<noc;++i) {
			Card card = al.get(i);
      if (move) {
        card.pcc.x = col*dX+colX;
        card.pcc.y = i*newdY+colY;
        card.relocate (card.pcc.x,card.pcc.y);
      } else {
        al.get(i).pto.x = col*dX+colX;
        al.get(i).pto.y = i*newdY+colY;
      }
    }
    dYmod[col] = newdY;
		return;
  }
        
	////////////////////////////
	// Change the deck on the spot:
	////////////////////////////

  public void changeDeck (String newDeck) {
    G.deckName = newDeck;
    // Must run before setFront, which reads the reloaded G.fronts.
    G.loadCardImages ();
    for (int i=0;i<52;++i) {
			Card card = G.origdeck.get(i);
      card.setFront();
      // always=true forces face-up cards to show the new front even though their state does not
      // change.
      if (card.turned)
        card.turn (true, true);
    }
  }

	////////////////////////////
	// Change the deck back side on the spot:
	////////////////////////////

  public void changeBack (String newBack) {
    G.backName = newBack;
    G.loadBackImage ();
    for (int i=0;i<52;++i) {
			Card card = G.origdeck.get(i);
      // Only face-down cards show the back. always=true is needed because their state is
      // unchanged.
      if (!card.turned)
        card.turn (false, true);
    }
  }
  
	////////////////////////////
	// Change language on the spot:
	////////////////////////////

  public void changeLang (int l) {
    // Must come first; every T.get below reads the new language.
    T.setLang (l);
		// Remember the language:
		G.lang = l;
		// Action buttons in the panel:
		M.quitBtn.setImage (M.quitImg[l]);
    // New Tooltip objects are installed so they carry the new text.
    Tooltip.install(M.newBtn, new Tooltip(T.get(0)));
    Tooltip.install(M.quitBtn, new Tooltip(T.get(1)));
    Tooltip.install(M.statBtn, new Tooltip(T.get(2)));
    Tooltip.install(M.settingsBtn, new Tooltip(T.get(3)));
    Tooltip.install(M.aboutBtn,new Tooltip(T.get(4)));
    Tooltip.install(M.exitBtn,new Tooltip(T.get(5)));
		// Navigation buttons in NavPanel:
    Tooltip.install(M.navPanel.resetBtn,new Tooltip(T.get(58)));
    Tooltip.install(M.navPanel.backBtn,new Tooltip(T.get(59)));
    Tooltip.install(M.navPanel.markBtn,new Tooltip(T.get(60)));
    Tooltip.install(M.navPanel.gomarkBtn,new Tooltip(T.get(61)));
    Tooltip.install(M.navPanel.forwardBtn,new Tooltip(T.get(62)));
    Tooltip.install(M.navPanel.resumeBtn,new Tooltip(T.get(63)));
		// Scores and results in ScorePanel
    M.scorePanel.txt1.setText(T.get(64));
		M.scorePanel.txt2.setText(T.get(65));
		M.scorePanel.txt3.setText(T.get(66));
		M.scorePanel.txt4.setText(T.get(67));
		// Bank flip
    Tooltip.install (bankFlip, new Tooltip(T.get(94)));
		// Dumping place button tooltip
    Tooltip.install (btnDump, new Tooltip(T.get(93)));
		// Popup dialogs if they are active:
		if (M.statDlg != null) {
			M.statDlg.setTitle (T.get(2));
			M.statDlg.lblA.setText(T.get(44));
			M.statDlg.lblS.setText(T.get(47));
			M.statDlg.lblH.setText(T.get(51));
			M.statDlg.lblT.setText(T.get(55));
			M.statDlg.a1Label.setText(T.get(45));
			M.statDlg.a2Label.setText(T.get(46));
			M.statDlg.s1Label.setText(T.get(48));
			M.statDlg.s2Label.setText(T.get(49));
			M.statDlg.s3Label.setText(T.get(50));
			M.statDlg.h1Label.setText(T.get(52));
			M.statDlg.h2Label.setText(T.get(53));
			M.statDlg.h3Label.setText(T.get(54));
			M.statDlg.resetBtn.setText(T.get(56));
		}
		if (M.aboutDlg != null) {
			M.aboutDlg.label2a.setText(T.get(41));
			M.aboutDlg.label2b.setText(T.get(42));
			M.aboutDlg.helpBtn.setText(T.get(43));
		}
		if (M.help != null) {
			M.help.setTitle ("CanfieldFX " + T.get(43));
		}
	}
}
