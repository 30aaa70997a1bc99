/*
 * Shows a modal utility window that lists every PNG in res/backs as a clickable thumbnail, four to
 * a row, with a frame marker over the chosen one. The constructor takes its references from the
 * settings dialog and builds the window once. setup must run before each showing: it places the
 * window relative to the parent and moves the marker to the back the game currently names.
 * Pressing a thumbnail only moves the marker and the index. OK applies a changed choice to the
 * settings preview and the board, and Cancel only hides the window.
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

public class BackChooser extends Stage {

	MainPane M;					// Reference to objects in MainPane
	Game G;						// Reference to Game objects
	BoardPane B;				// BoardPane objects
	Texts T;					// Text resources

	String backLib = "res/backs/";

	Stage stage;
	Pane pane = new Pane();
	Dimension wSize = new Dimension(400,210);	// window sizes

	DialogSettings settdlg;		// parent window

	Text header;

	Button OKBtn = new Button("OK");
	Button cancelBtn = new Button();

	ImageView marker;

	Font comic26 = Font.font("Comic Sans MS", FontWeight.NORMAL, 26);

	Cursor hand = Cursor.HAND;

	String[] backnames;			// back names without ".png"
	ArrayList<Image> backs = new ArrayList<>();
	/**
	 * Index of the marked back; backnames and backs share one order because getBacks fills both in
	 * the same loop.
	 */
	int backix;

	public BackChooser(DialogSettings dlg) {
		super(StageStyle.UTILITY);
		settdlg = dlg;
		M = dlg.M;
		G = dlg.G;
		B = dlg.B;
		T = M.T;
		stage = this;
		// A failure in init is only printed, so the window may be left partly built.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		setTitle(T.get(36));
		header = new Text(T.get(37));
		header.setFont(comic26);
		header.relocate(80,5);
		pane.getChildren().add(header);

		marker = new ImageView(new Image(M.imgDir + "frame.png"));
		pane.getChildren().add(marker);

		getBacks(); // all backs displayed on this dialog
		// getBacks has to run first because it fills backnames. With 5 backs, (5 - 1) / 4 * 95 =
		// 95 px, one extra row; with 1 to 4 backs the extra height is 0.
		int below = (backnames.length - 1) / 4 * 95;	// the rows below the first, four backs a row

		Scene scene = new Scene(pane,wSize.width,wSize.height + below);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);

		OKBtn.setPrefWidth(55);
		OKBtn.relocate(125,170 + below);
		OKBtn.setCursor(hand);
		OKBtn.setId("OK");
		OKBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(OKBtn);

		cancelBtn.setText(T.get(19));
		cancelBtn.setPrefWidth(55);
		cancelBtn.relocate(195,170 + below);
		cancelBtn.setCursor(hand);
		cancelBtn.setId("CANCEL");
		cancelBtn.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(cancelBtn);
	}

	// called from the parent dialog: the marker goes on the back in use
	public void setup() {
		setX(settdlg.getX()+85);
		setY(settdlg.getY()+165);
		// If no name matches G.backName, backix keeps its previous value, which is 0 on first use.
		for (int i=0; i < backnames.length; ++i) {
			if (backnames[i].equals(G.backName))
				backix = i;
		}
		// The marker sits 5 px left of and 6 px above the thumbnail at column backix % 4 and row
		// backix / 4; for example, backix 5 puts the marker at (80, 149) and that thumbnail at
		// (85, 155).
		marker.relocate(backix % 4 * 70 + 5 + 5, backix / 4 * 95 + 54);
	}

	// get all backs in res/backs
	private void getBacks() {
		File dir = new File(backLib);
		backnames = dir.list(new BackFilter());
		for (int i=0; i < backnames.length; ++i) {
			// The image is loaded from the full file name before ".png" is stripped from
			// backnames[i].
			Image image = new Image("file:" + backLib + backnames[i]);
			backnames[i] = backnames[i].replace(".png", "");
			ImageView view = new ImageView();
			view.setPreserveRatio(true);
			view.setFitHeight(82);
			view.setImage(image);
			view.setCursor(hand);
			// The id is the thumbnail's index, which the default branch of pressedHandler parses
			// back into backix.
			view.setId(Integer.toString(i));
			view.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
			view.relocate(i % 4 * 70 + 5 + 10, i / 4 * 95 + 60);
			pane.getChildren().add(view);
			backs.add(image);
		}
	}

	public class BackFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(".png");
		}
	}

	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();
			switch (id) {
			case "OK":
				// OK changes nothing unless the marked back differs from the one in use.
				if (!backnames[backix].equals(G.backName)) {
					// display and set new back
					settdlg.backImg.setImage(backs.get(backix));
					B.changeBack(backnames[backix]);
				}
				stage.hide();
				break;
			case "CANCEL":
				stage.hide();
				break;
			default:
				backix = Integer.parseInt(id); // picture clicked
				marker.relocate(backix % 4 * 70 + 5 + 5, backix / 4 * 95 + 54);
			}
		}
	};
}
