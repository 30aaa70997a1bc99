/*
 * A modal utility window, opened from the settings dialog, that shows the background thumbnails
 * held in M.bgList three to a row above a close button. The constructor takes MainPane, Game and
 * Texts from the parent dialog and builds the whole layout once in init. setup places the window
 * next to the parent dialog. All thumbnails and the button share one mouse-press filter that tells
 * them apart by node id: a thumbnail id selects a background through Game and MainPane, and the
 * parent dialog's preview is then refreshed.
 */
package application;

import java.awt.Dimension;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class BgChooser extends Stage {

	MainPane M;					// Reference to objects in MainPane
	Game G;						// Reference to Game objects
	Texts T;					// Text resources

	Stage stage;
	Pane pane = new Pane();
	Dimension wSize = new Dimension(450,260);	// window sizes

	DialogSettings settdlg;		// parent window

	Text header;
	Text txt1;
	Button closeButton = new Button();

	Font comic12 = Font.font("Comic Sans MS", FontWeight.NORMAL, 12);
	Font comic26 = Font.font("Comic Sans MS", FontWeight.NORMAL, 26);

	Cursor hand = Cursor.HAND;

	public BgChooser(DialogSettings dlg) {
		super(StageStyle.UTILITY);
		settdlg = dlg;
		M = dlg.M;
		G = dlg.G;
		T = M.T;
		stage = this;
		// Any exception from init, such as a missing stylesheet resource, is only printed, which
		// can leave the window partly built.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		setTitle(T.get(34));
		Scene scene = new Scene(pane,wSize.width,wSize.height);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		setScene(scene);
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);

		header = new Text(T.get(38));
		header.setFont(comic26);
		header.relocate(20,5);
		pane.getChildren().add(header);
		txt1 = new Text(T.get(39));
		txt1.setFont(comic12);
		txt1.relocate(20,45);
		pane.getChildren().add(txt1);

		// the thumbnails MainPane loaded, three in a row
		for (int i=0; i < M.bgList.size(); ++i) {
			ImageView view = new ImageView(M.bgList.get(i));
			view.setCursor(hand);
			// The id holds the list index as text so that the shared handler can parse it back
			// into the index.
			view.setId(Integer.toString(i));
			view.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
			// Column i%3 is 140 px wide and row i/3 is 99 px high, below the header text; for
			// example, index 4 lands at x 4%3*140+15 = 155 and y 4/3*99+70 = 169.
			view.relocate(i % 3 * 140 + 15, i / 3 * 99 + 70);
			pane.getChildren().add(view);
		}

		closeButton.setText(T.get(40));
		closeButton.setPrefWidth(65);
		closeButton.relocate(190,220);
		closeButton.setCursor(hand);
		closeButton.setId("CLOSE");
		closeButton.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		pane.getChildren().add(closeButton);
	}

	// called from the parent dialog
	public void setup() {
		// Offsets the window 10 px right of and 40 px below the settings dialog's top-left corner.
		setX(settdlg.getX()+10);
		setY(settdlg.getY()+40);
	}

	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent e) {
			Node source = (Node) e.getSource();
			String id = source.getId();
			switch (id) {
			case "CLOSE":
				stage.hide();
				break;
			default:
				// Only the thumbnails carry numeric ids, so parseInt succeeds for every case
				// except CLOSE, which is matched first.
				G.newbgnr = Integer.parseInt(id); // thumbnail clicked
				M.setBgImage();
				// The preview reads G.bgnr rather than newbgnr, so it shows whatever setBgImage
				// left in G.bgnr.
				settdlg.bgImg.setImage(M.bgList.get(G.bgnr));
			}
		}
	};
}
