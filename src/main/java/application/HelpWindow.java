/*
 * A separate window that shows a read-only, word-wrapped help text. setup positions it relative to
 * the main stage and reads the help file for a language index from a path relative to the working
 * directory. Any read failure shows the exception text in place of the help.
 */
package application;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

public class HelpWindow extends Stage {

	MainPane M;
	Texts T;
	TextArea text = new TextArea();
	String[] helpFiles = {"res/help_en.txt", "res/help_sv.txt"};	// by language
	Font comic13 = Font.font("Comic Sans MS", FontWeight.NORMAL, 13);

	public HelpWindow(MainPane m) {
		M = m;
		T = M.T;
		setTitle("CanfieldFX " + T.get(43));
		text.setEditable(false);
		text.setWrapText(true);
		text.setFont(comic13);
		setScene(new Scene(text, 520, 560));
	}

	// load the help text of the language: 0 English, 1 Swedish
	public void setup(int lang) {
		setX(M.stage.getX() + 350);
		setY(M.stage.getY() + 100);
		try {
			// An index outside 0 to 1 throws inside the try, so it is shown as text like a missing
			// file.
			text.setText(Files.readString(Path.of(helpFiles[lang])));
		} catch (Exception ex) {
			text.setText(ex.toString());
		}
	}
}
