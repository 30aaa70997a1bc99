package application;

import java.awt.Point;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

////////////////////////////
// The Card class extends ImageView:
////////////////////////////

public class Card extends ImageView {
	
	Image icon;			// card image
	MainPane M;			// reference to objects in MainPane
	Game G;					// reference to game objects
	BoardPane B;		// board parts

	Card card = this;	// reference to self, for event handlers
	
	String filename;
	
	int nr;					// card ID
	char suit;			// suit letter
	int si;					// suit index: 0-3
	char color=Game.BLACK;	// 'R' for red cards (diamond's or hearts), 'B' for black
	int value;			// card value: 1-13
	String cval;		// suit letter followed by the value
	int col;				// column index
	char heap;			// 'C' for column, 'B' for bank

	boolean turned;	// true when card image is turned up
	boolean moveable = true;
	
	boolean dragging = false;
	boolean sneaking = false;

  Point pcd = new Point();
	Point pcc = new Point();		// current display position
  Point pcs = new Point();		// saved previous position
  Point pmo = new Point();		// mouse position inside the card
  Point pto = new Point();		// target position for animation
		
  // Constructor:
  public Card (BoardPane b, int nr, char cs, String cv) {
		B = b;
		G = B.G;
		M = B.M;
    this.nr = nr;
    suit = cs;
    si = 0;
    // si is the card's position in G.cardsuit; setFront and the dumping-place lookups index by it.
    while (si<4 && suit!=G.cardsuit[si])
      ++si;
    if (suit=='H' || suit=='D')
      color = Game.RED;
    value = Integer.parseInt (cv);
    cval = cs + cv;
    heap = '_';
    setFront();
    addEventFilter (MouseEvent.MOUSE_PRESSED, pressedHandler);
    addEventFilter (MouseEvent.MOUSE_DRAGGED, draggedHandler);
    addEventFilter (MouseEvent.MOUSE_RELEASED, releasedHandler);
  }
  
  public void setFront () {
    // The fronts are ordered suit by suit, 13 per suit: si=2 and value 5 give index 30.
    icon = G.fronts.get(si*13+value-1);
  }
  
	public void turn (boolean up, boolean always) {
		// always=true re-sets the image even when the side is unchanged, as needed after new
		// images are loaded.
		if (up==turned && !always)
			return;
		if (up) {
			setImage (icon);
			turned = true;
		} else {
			setImage (G.backside);
			turned = false;
		}
	}

	////////////////////////////
	// PressedHandler
	////////////////////////////
  
  EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		
    @Override 
    public void handle(MouseEvent e) {
			
      if (G.game_state != Game.PLAYING)
        return;
      
      // A right press shows the card details and peeks at a face-down card. sneaking makes the
      // release turn back only cards this press turned up.
      if (e.getButton() == MouseButton.SECONDARY) {
				if (e.getClickCount() > 1 && !e.isConsumed()) {
					e.consume();
					return;
				}
        // show card ID, heap index and moveable flag in message text panel
				String s = String.format ("card=%s heap=%c moveable=%b",
					cval, heap, moveable);
        M.message.setText (s);
        if (!turned) {
          sneaking = true;
          turn (true, true);
        }
        return;
      } else
    
    	if (e.getClickCount() > 1 && !e.isConsumed()) {
				e.consume();
				if (turned)
					G.dcDump(card);
                return;
        }
            
      // Pressing a bank card flips the preview instead of starting a drag.
      if (heap=='B') {
      	G.flipPreview();
      	return;
      }
                        
      if (!moveable)
        return;
      
      // The start position and grab offset are saved for the drag handler.
      pcc.x = (int)card.getLayoutX();
      pcc.y = (int)card.getLayoutY();
      pcs.x = pcc.x;		// save card position
      pcs.y = pcc.y;
      pmo.x = (int)e.getX();
      pmo.y = (int)e.getY();		// mouse position inside the card
    }
  };
	
	////////////////////////////
	// DraggedHandler
	////////////////////////////
  
  EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {
          
		@Override 
		public void handle (MouseEvent e) {
			
			if (e.getButton() == MouseButton.SECONDARY)
				return;
			
      if (G.game_state != Game.PLAYING)
        return;
                        
      if (!moveable)
        return;
      
      // The drag list is built only once per drag. Targets are shown only when something can be
      // moved.
      if (!dragging) {
        dragging = true;
        G.dragHeap = heap;
        G.dragCol = col;
        G.createDragList (card);
        if (G.draglist.size() > 0)
          B.setTargets (card);
      }
                   
      if (G.draglist.size() == 0)
        return;
      
      // getX is in the card's own coordinates, so the distance from the grab point is the move
      // since the last event.
      pcc.x += e.getX()-pmo.x;		// new X locations
      pcc.y += e.getY()-pmo.y;		// new Y locations
      card.relocate (pcc.x, pcc.y);
      for (int i=1;i < G.draglist.size();++i) {
				Card dc = G.draglist.get(i);
        // The cards carried along keep the source column's current spacing under the dragged card.
        dc.relocate (pcc.x, pcc.y + i*B.dYmod[G.dragCol]);
			}
    }
  };

	////////////////////////////
	// ReleasedHandler
	////////////////////////////
  
  EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
          
		@Override 
		public void handle(MouseEvent e) {
			
			if (G.game_state != Game.PLAYING)
				return;
			
			if (e.getButton() == MouseButton.SECONDARY) {
        if (sneaking) {
          sneaking = false;
          turn (false, true);
        }
        return;
      }
                        
      if (!moveable)
        return;
      
      if (dragging) {
        if (G.draglist.size() > 0) {
          G.dropCards(pcc);
					dragging = false;
        }
      }
    }
  };
}
