/*
 * Shows a background image with four caption and value label pairs for cards left, score, elapsed
 * time and game number. The values are read from the Game taken from mainPane.G. Callers refresh
 * the display through setAll or the single setters. clearAll blanks only the value labels and
 * leaves the captions in place.
 */
package application;

import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ScorePanel extends Pane {
	
	MainPane mainPane;
	Game game;
	ImageView panel;
	Label txt1 = new Label(); Label cleft = new Label("0"); 
	Label txt2 = new Label(); Label score = new Label("0"); 
	Label txt3 = new Label(); Label etime = new Label("0:00"); 
	Label txt4 = new Label(); Label gamenr = new Label(" ");
	Font font10 = Font.font("Comic Sans MS", FontWeight.NORMAL, 10);
	Font font14 = Font.font("Comic Sans MS", FontWeight.NORMAL, 14);
	Color colTxt = Color.web("#404040");
	Color colVal = Color.BLUE;
	
	public ScorePanel(MainPane m) {
		mainPane = m;
		game = mainPane.G;
		// Any exception from loading the image or the texts is printed and swallowed. The panel is
		// still built, but it lacks every child that would have been added after the failure.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() throws Exception {
		panel = new ImageView(new Image(mainPane.imgDir + "scorepanel.png"));
		this.getChildren().add(panel);
		
		txt1.setText(mainPane.T.get(64));
		txt1.setFont(font14); txt1.setTextFill(colTxt); txt1.relocate(55,20);
		this.getChildren().add(txt1);
		cleft.setFont(font14); cleft.setTextFill(colVal); cleft.relocate(140,20);
		this.getChildren().add(cleft);
		
		txt2.setText(mainPane.T.get(65));
		txt2.setFont(font14); txt2.setTextFill(colTxt); txt2.relocate(70,40);
		this.getChildren().add(txt2);
		score.setFont(font14); score.setTextFill(colVal); score.relocate(140,40);
		this.getChildren().add(score);
		
		txt3.setText(mainPane.T.get(66));
		txt3.setFont(font14); txt3.setTextFill(colTxt); txt3.relocate(70,60);
		this.getChildren().add(txt3);
		etime.setFont(font14); etime.setTextFill(colVal); etime.relocate(140,60);
		this.getChildren().add(etime);
		
		txt4.setText(mainPane.T.get(67));
		txt4.setFont(font10); txt4.setTextFill(colTxt); txt4.relocate(72,82);
		this.getChildren().add(txt4);
		gamenr.setFont(font10); gamenr.setTextFill(colVal); gamenr.relocate(140,82);
		this.getChildren().add(gamenr);
	}
	
	public void clearAll() {
		cleft.setText("");
		score.setText("");
		etime.setText("");
		gamenr.setText("");
	}
	
	public void setAll() {
		setCleft();
		setScore();
		setTime();
		gamenr.setText(Integer.toString(game.gamenr));
	}
	
	/**
	 * Also refreshes the cards-left value, so a score update keeps both numbers in step.
	 */
	public void setScore() {
		score.setText(Integer.toString(game.score));
		cleft.setText(Integer.toString(game.cardsLeft));
    }
	
    public void setCleft() {
    	cleft.setText(Integer.toString(game.cardsLeft));
    }
    
    /**
     * elapsedTime is read as seconds and shown as minutes, a colon and two-digit seconds. For
     * example, 125 gives 2 minutes and 5 seconds, shown as 2:05, and 59 gives 0:59.
     */
    public void setTime() {
    	int secs = game.elapsedTime;
    	int mins = secs / 60;
        secs = secs % 60;
        etime.setText(String.format("%d:%02d", mins, secs));
    }
}
