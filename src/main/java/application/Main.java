/*
 * Launches the JavaFX application, which builds MainPane with the first raw argument and the
 * primary stage, sizes the scene from MainPane's pSize and shows it.
 */
package application;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

// starts CanfieldFX; the first argument TEST turns on test mode
public class Main extends Application {

	@Override
	public void start(Stage primaryStage) {
		// With no arguments an empty string is passed, so MainPane never receives null.
		String arg = getParameters().getRaw().isEmpty() ? "" : getParameters().getRaw().get(0);
		MainPane root = new MainPane(arg, primaryStage);
		Scene scene = new Scene(root, root.pSize.width, root.pSize.height);
		scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
		primaryStage.setTitle("CanfieldFX");
		primaryStage.setScene(scene);
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
