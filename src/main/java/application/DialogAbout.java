/*
 * Builds an undecorated, application-modal About window with a logo, translated labels from T, a
 * Help and an OK button, and a panel in which three card images drift and bounce. The constructor
 * builds the scene once through init. setup places the window relative to the main stage and
 * starts a 25 ms Timeline whose handler calls moveCards on each tick. OK and Help both stop that
 * Timeline and hide the window. So setup must run before either button is pressed, and each later
 * showing needs setup again to get a new Timeline.
 */
package application;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Random;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class DialogAbout extends Stage {
	
	MainPane M;
	Texts T;
	Stage stage;
	Pane pane = new Pane();
	Dimension wSize = new Dimension(277, 425);
	Pane cardPanel = new Pane();
	Pane cPanel = new Pane();
	ImageView logo;
	Label label2a = new Label();
	Label label2b = new Label();
	Label label3 = new Label("Programmer: J. Sample");	
	Label label4 = new Label("Version " + Game.VERSION);
	Label label5 = new Label(Game.DATE);
	Button helpBtn = new Button();
    Button OKBtn = new Button("OK");
	Font comic11 = Font.font("Comic Sans MS", FontWeight.NORMAL, 11);
	Font comic12 = Font.font("Comic Sans MS", FontWeight.NORMAL, 12);
	Font comic15b = Font.font("Comic Sans MS", FontWeight.BOLD, 15);
	Cursor hand = Cursor.HAND;
	Color bgcolor = Color.web("#B0C0E8");
	Timeline cardLine;
	Image icon;
	ImageView[] cards = new ImageView[3];
	Random generator = new Random(System.currentTimeMillis());
	/**
	 * Current top-left position of each card inside cardPanel, matched to cards by index and
	 * changed in place by moveCards.
	 */
	Point[] p = new Point[3];
	String[] cardnames = {"MC05","MH01","MS12"};
	/**
	 * Per-tick step in pixels for each card, dx on x and dy on y; init and moveCards keep each
	 * step nonzero and within -2..2.
	 */
	int[] dx = new int[3];
	int[] dy = new int[3];
	/**
	 * Largest x and y a card's top-left may reach before it bounces back; set at the end of init.
	 */
	int maxx, maxy;
	
// Set up the About dialogbox
	
	public DialogAbout(MainPane m) {
		super(StageStyle.UNDECORATED);
		M = m;
		T = M.T;
		stage = this;
		// Field initializers, including both handlers, run before this body, so init can register
		// them. Any exception from init is only printed, and the window stays as far as init got.
		try {
			init();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void init() throws Exception {
		setTitle("About CanfieldFX");
		pane.setStyle("-fx-border-color: black");
		Scene scene = new Scene(pane, wSize.width, wSize.height);		
		scene.getStylesheets().add(this.getClass().
				getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);

// Logos
		
		logo = new ImageView(new Image(M.imgDir + "names.png"));
		logo.relocate(15,15);
		pane.getChildren().add(logo);
		label2a.setText(T.get(41));
		label2a.relocate(110, 75);
		label2a.setFont(comic12);
		pane.getChildren().add(label2a);		
		label2b.setText(T.get(42));
		label2b.relocate(110, 90);
		label2b.setFont(comic12);
		pane.getChildren().add(label2b);
		label3.relocate(65,330);
		label3.setFont(comic12);
		pane.getChildren().add(label3);
		label4.relocate(65,350);
		label4.setFont(comic12);
		pane.getChildren().add(label4);
		label5.relocate(160,350);
		label5.setFont(comic12);
		pane.getChildren().add(label5);

		helpBtn.setText(T.get(43));
		helpBtn.setPrefWidth(61);
		helpBtn.relocate(72, 390);
		helpBtn.setCursor(hand);
		helpBtn.setFont(comic11);
		helpBtn.setId("HELP");
		helpBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(helpBtn);

		OKBtn.setPrefWidth(50);
		OKBtn.relocate(152, 390);
		OKBtn.setCursor(hand);
		OKBtn.setFont(comic11);
		OKBtn.setId("OK");
		OKBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(OKBtn);

// Animaterade kort
		
		cardPanel.setPrefSize(250,200);
		cardPanel.relocate(13,120);
		cardPanel.setStyle("-fx-border-color: black; -fx-background-color: #B0C0E8");
		pane.getChildren().add(cardPanel);
		for(int i = 0; i < 3; ++i) {
			icon = new Image(M.imgDir + cardnames[i] + ".jpg");
			cards[i] = new ImageView(icon);
			cardPanel.getChildren().add(cards[i]);
			// Each card starts somewhere in 0..149 on both axes, inside the maxx/maxy bounds.
			p[i] = new Point(generator.nextInt(150), generator.nextInt(150));
			cards[i].relocate(p[i].x, p[i].y);
			// nextInt(5) - 2 gives -2..2. A zero step is replaced, x by 1 and y by -1, so no card
			// stands still on an axis.
			dx[i] = generator.nextInt(5) - 2;
			if(dx[i] == 0) dx[i] = 1;
			dy[i] = generator.nextInt(5) - 2;
			if(dy[i] == 0) dy[i] = -1;
		}
		maxx = 214;
		maxy = 152;
	}
	
	public void setup() {
		setX(M.stage.getX() + 485.0);
		setY(M.stage.getY() + 245.0);
		// One frame every 25 ms, about 40 moves per second. A new Timeline is made on each call,
		// and the press handler stops the current one.
		cardLine = new Timeline(new KeyFrame(Duration.millis(25), cardHandler));
		cardLine.setCycleCount(Timeline.INDEFINITE);
		cardLine.play();
	}
	
	/**
	 * Moves each card one step and bounces it off the walls. Past the left or top edge, the card
	 * is put back at 1 and sent forward at speed 1 or 2, with a one-in-four chance of reversing
	 * the other axis. Past maxx or maxy, it is put at the limit minus one and sent back at speed
	 * -2 or -1. Example: x = 213 with dx = 2 becomes 215 > 214, so x is set to 213 and dx to -2 or
	 * -1.
	 */
	public void moveCards() {
		for(int i = 0; i < 3; ++i) {
			p[i].x += dx[i];
			if(p[i].x < 0) {
				p[i].x = 1;
				dx[i] = generator.nextInt(2) + 1;
				if(generator.nextInt(4) < 1) dy[i] *= -1;
			}
			else if(p[i].x > maxx) {
				p[i].x = maxx - 1;
				dx[i] = generator.nextInt(2) - 2;
			}
			p[i].y += dy[i];
			if(p[i].y < 0) {
				p[i].y = 1;
				dy[i] = generator.nextInt(2) + 1;
				if(generator.nextInt(4) < 1) dx[i] *= -1;
			}
			else if(p[i].y > maxy) {
				p[i].y = maxy - 1;
				dy[i] = generator.nextInt(2) - 2;
			}
			cards[i].relocate(p[i].x, p[i].y);
		}
	}
	
	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
        public void handle(MouseEvent e) {
            Node source = (Node) e.getSource();
            String id = source.getId();
            // The ids set in init pick the action; both cases stop the Timeline first so it does
            // not keep ticking while the window is hidden.
            switch(id) {            
            case "OK":
				cardLine.stop();
				stage.hide();
				break;
            case "HELP": 
            	cardLine.stop();
				stage.hide();
				// Help opens only after this window is hidden.
				M.showHelp();
				break;
            }              
		}
	};
	
	EventHandler<ActionEvent> cardHandler = new EventHandler<ActionEvent>(){
		public void handle(ActionEvent e) {
			moveCards();
		}
	};
}
